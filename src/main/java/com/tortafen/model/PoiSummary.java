/*
 * Holds the summary of one place: id, name, categories, rating and review count as strings, phone,
 * address, coordinates as strings, content and description text, several codes, a registration int
 * and an opening-status code. parsingData fills the fields from the first object of the result
 * array, and the Parcel constructor and writeToParcel carry the same fields in the same order.
 * Numeric strings are converted only when read, by getRating and getReviewCount, which fall back
 * to 0 on bad input.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSummary extends BaseResult implements Parcelable {

	String poiId;
	String name;
	String mainCategoryName;
	String categoryName;
	String rating;
	String reviewsCount;
	String tel;
	String address;
	String lat;
	String lon;
	String cpContent;
	String description;
	String poiNo;
	String brdNo; // brd_no
	String uk;
	int localKingRegister;
	int openType;

	public PoiSummary(JSONObject obj) {
		super(obj);
	}
	
	/**
	 * Reads fifteen strings then two ints, matching writeToParcel field for field; both sides must
	 * change together.
	 */
	public PoiSummary(Parcel in) {
		super(in);
		poiId = in.readString();
		name = in.readString();
		mainCategoryName = in.readString();
		categoryName = in.readString();
		rating = in.readString();
		reviewsCount = in.readString();
		tel = in.readString();
		address = in.readString();
		lat = in.readString();
		lon = in.readString();
		cpContent = in.readString();
		description = in.readString();
		poiNo = in.readString();
		brdNo = in.readString();
		uk = in.readString();
		localKingRegister = in.readInt();
		openType = in.readInt();
	}
	
	/**
	 * Returns 0 for null, empty or non-numeric text: "4.5" gives 4.5f, while "abc" gives 0 after
	 * the error is logged.
	 */
	public static float parseRating( String string )
	{
		float ret = 0;
		
		if( string!= null && string.length() > 0 )
		{
			try {
				
				ret = Float.valueOf(string);
				
			}catch( NumberFormatException nfe ) {
				nfe.printStackTrace();
			}
		}
		
		return ret;
	}

	public String getCpContent() {
		return cpContent;
	}

	public int getOpenType() { 
		return openType;
	}

	/**
	 * Codes 1, 2, 3 and -1 each map to a fixed status label; 0 and every other value get the
	 * no-data label.
	 */
	public String getOpenStatusText() {
		String text;

		switch(openType) {
			case 1:
				text = "營業中";
				break;
			case 2:
				text = "休息中";
				break;
			case 3:
				text = "暫停營業";
				break;
			case -1:
				text = "歇業中";
				break;
			default:
				text = "無資料";
				break;
		}

		return text;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getPoiId() {
		return poiId;
	}

	public float getRating() {	
		return parseRating(rating);
	}
	
	/**
	 * Integer.valueOf throws NumberFormatException for null as well as for non-numeric text, so a
	 * missing or malformed count gives 0.
	 */
	public int getReviewCount() {
		int result;
		
		try {
			result = Integer.valueOf(reviewsCount);
		}
		catch( NumberFormatException ex) {
			result = 0;
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Never returns null; a missing phone becomes an empty string.
	 */
	public String getTel() {
		return tel != null ? tel : "";
	}
	
	/**
	 * Any nonzero openType is a status that getOpenStatusText names, including -1.
	 */
	public boolean hasOpenStatus() {
		return openType != 0;
	}

	public boolean hasTel() {
		return (tel != null && tel.length() > 0);
	}

	@Override
	public void parsingData(JSONArray result) {
		
		try {
			JSONObject obj = result.getJSONObject(0);

			// Each field is set only when checkObjNotEmpty passes for its key; otherwise it keeps
			// its current value. A failing getString or getInt throws, and the catch at the end
			// stops parsing, leaving later keys unread.
			if(checkObjNotEmpty(obj, "poiid"))
				poiId = obj.getString("poiid");

			if(checkObjNotEmpty(obj, "name"))
				name = obj.getString("name");
			
			if(checkObjNotEmpty(obj, "mcn"))
				mainCategoryName = obj.getString("mcn");
			
			if(checkObjNotEmpty(obj, "cn"))
				categoryName = obj.getString("cn");
			
			if(checkObjNotEmpty(obj, "rating")) {
				rating = obj.getString("rating");
			}
			
			if(checkObjNotEmpty(obj, "reviews_count"))
				reviewsCount = obj.getString("reviews_count");
			
			if(checkObjNotEmpty(obj, "tel"))
				tel = obj.getString("tel");
			
			if(checkObjNotEmpty(obj, "address"))
				address = obj.getString("address");
			
			if(checkObjNotEmpty(obj, "lat"))
				lat = obj.getString("lat");
			
			if(checkObjNotEmpty(obj, "lon"))
				lon = obj.getString("lon");
			
			if(checkObjNotEmpty(obj, "cp_content"))
				cpContent = obj.getString("cp_content");		
			
			if(checkObjNotEmpty(obj, "Description"))
				description = obj.getString("Description");
			
			if(checkObjNotEmpty(obj, "poi_no"))
				poiNo = obj.getString("poi_no");
			
			if(checkObjNotEmpty(obj, "brd_no"))
				brdNo = obj.getString("brd_no");
			
			if(checkObjNotEmpty(obj, "uk"))
				uk = obj.getString("uk");
			
			if(checkObjNotEmpty(obj, "LocalKingRegister"))
				localKingRegister = obj.getInt("LocalKingRegister");
			
			// optInt gives 0 when the value cannot be read as an int, which getOpenStatusText
			// reports as no data.
			if(checkObjNotEmpty(obj, "openType"))
				openType = obj.optInt("openType");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return "Lon:"+lon+",Lat:"+lat+",Address:"+address;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(poiId);
		dest.writeString(name);
		dest.writeString(mainCategoryName);
		dest.writeString(categoryName);
		dest.writeString(rating);
		dest.writeString(reviewsCount);
		dest.writeString(tel);
		dest.writeString(address);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(cpContent);
		dest.writeString(description);
		dest.writeString(poiNo);
		dest.writeString(brdNo);
		dest.writeString(uk);
		dest.writeInt(localKingRegister);
		dest.writeInt(openType);
	}
	
	public static final Parcelable.Creator<PoiSummary> CREATOR = new Parcelable.Creator<PoiSummary>() {
		@Override
		public PoiSummary createFromParcel(Parcel source) {
			return new PoiSummary(source);
		}

		@Override
		public PoiSummary[] newArray(int size) {
			return new PoiSummary[size];

		}
	};

}
