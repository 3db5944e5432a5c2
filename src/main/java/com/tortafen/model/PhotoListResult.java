/*
 * Parses a photo listing, a total count plus photo entries, into PhotoData objects that can travel
 * through an Android Parcel. parsingData reads max and photo_datas from the first array element
 * and builds one PhotoData per entry. PhotoData reads its six string fields either from JSON or,
 * through CREATOR, from a Parcel in the same order writeToParcel writes them.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoListResult extends BaseResult{

    int max;
    ArrayList photoDataList;

    public PhotoListResult(String rawData) {
        super(rawData);
    }
    
    /**
     * PoiResult builds instances from its GetPhotos object through this constructor.
     */
    public PhotoListResult(JSONObject jsonObject) {
		super(jsonObject);
	}

    public int getMax() {
        return max;
    }

    public ArrayList getPhotoDataList() {
        return photoDataList;
    }

    @Override
    public void parsingData(JSONArray jsonArray) {
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // If max is missing or not numeric, the exception fires before the list exists, so
            // photoDataList stays null rather than empty.
            max = jsonObject.getInt("max");
            JSONArray photoDatasArray = jsonObject.getJSONArray("photo_datas");
            photoDataList = new ArrayList();
            for (int i = 0; i < photoDatasArray.length(); i++) {
                // PhotoData catches its own key errors, so an entry with missing keys is still
                // added, with some fields null.
                JSONObject obj = (JSONObject) photoDatasArray.get(i);
                photoDataList.add(new PhotoData(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
    	return "Max : " + max + " , mPhotoDataList : " + photoDataList;
    }

    public static class PhotoData implements Parcelable {
        
        String username;
        String imgUrlSmall;
        String imgUrlLarge;
        String remarks; 
        String time;
        String photoId;

        public PhotoData(JSONObject jobj) {
        	if (jobj != null) {
        		try {
					// Keys are read in this order and the first missing one stops the rest; for
					// example, a missing remarks leaves remarks, username, time and photoId all
					// null.
					imgUrlSmall = jobj.getString("img_url_s");
					imgUrlLarge = jobj.getString("img_url_l");
					remarks = jobj.getString("remarks");
					username = jobj.getString("username");
					time = jobj.getString("time");
					photoId = jobj.getString("photo_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        }
        
        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other scrambles the fields.
         */
        private PhotoData(Parcel in) {
			imgUrlSmall = in.readString();
			imgUrlLarge = in.readString();
			remarks = in.readString();
			username = in.readString();
			time = in.readString();
			photoId = in.readString();
		}

		public String getImgUrlLarge() {
            return imgUrlLarge;
        }

        public String getImgUrlSmall() {
        	return imgUrlSmall;
        }
        
        public String getPhotoId() {
        	return photoId;
        }
        
        public String getRemarks() {
        	return remarks;
        }

		@Override
		public int describeContents() {
			return 0;
		}
		
	    public String getTime() {
	        return time;
	    }

	    public String getUsername() {
	        return username;
	    }
	    
	    @Override
	    public String toString() {
	        return "UserName:" + username + ",ImgUrl:" + imgUrlLarge + ",Time:" + time;
	    }
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(imgUrlSmall);
			dest.writeString(imgUrlLarge);
			dest.writeString(remarks);
			dest.writeString(username);
			dest.writeString(time);
			dest.writeString(photoId);
		}
	    
	    public static final Parcelable.Creator<PhotoData> CREATOR =
	    	new Parcelable.Creator<PhotoData>() {
	            public PhotoData createFromParcel(Parcel in) {
	                return new PhotoData(in);
	            }
	
	            public PhotoData[] newArray(int size) {
	                return new PhotoData[size];
	            }
	    };
    }
}
