/*
 * Holds transit details (average cost, coming time, stop hours and a recommendation) read as
 * strings from the first object of a result array. The same four strings move through a Parcel,
 * after whatever BaseResult reads in super(in). hasNoData tells whether any of them carries text.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitInfo extends BaseResult implements Parcelable{

	String avgCost;
	String comingTime;
	String stopHr;
	String recommend;
	
	public TransitInfo(String rawData) {
		super(rawData);
	}
	
	public TransitInfo(JSONObject objJson) {
		super(objJson);
	}

	public String getAvgCost() {
		return avgCost;
	}

	public String getComingTime() {
		return comingTime;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getStopHr() {
		return stopHr;
	}

	@Override
	public void parsingData(JSONArray arrayJson) {
		try {
			// An empty array returns early, leaving all four fields null.
			if (arrayJson.length() == 0) {
				return;
			}
			JSONObject infoItem = arrayJson.getJSONObject(0);
			// Keys are read in order and the first missing one throws, leaving that field and the
			// later ones null; without avg_cost all four stay null.
			this.avgCost = infoItem.getString("avg_cost");
			this.comingTime = infoItem.getString("coming_time");
			this.stopHr = infoItem.getString("stop_hr");
			this.recommend = infoItem.getString("recommend");

			// strip surrounding whitespace
			if (this.comingTime != null) {
				this.comingTime = this.comingTime.trim();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor below, since values are read back by
		// position.
		dest.writeString(this.avgCost);
		dest.writeString(this.comingTime);
		dest.writeString(this.stopHr);
		dest.writeString(this.recommend);
	}
	
	
    public static final Parcelable.Creator<TransitInfo> CREATOR
    = new Parcelable.Creator<TransitInfo>() {
        @Override
        public TransitInfo createFromParcel(Parcel in) {
            return new TransitInfo(in);
        }

        @Override
        public TransitInfo[] newArray(int size) {
            return new TransitInfo[size];
        }
    };	
	
    public TransitInfo(Parcel in){
    	super(in);
    	
    	this.avgCost = in.readString();
    	this.comingTime = in.readString();
    	this.stopHr = in.readString();
    	this.recommend = in.readString();
    }
	
	// true only when every field is missing or empty
	public boolean hasNoData() {
		// A coming_time made only of spaces is trimmed to empty during parsing and so counts as
		// missing here.
		boolean hasData = (this.avgCost == null || this.avgCost.length() == 0)
				&& (this.comingTime == null || this.comingTime.length() == 0)
				&& (this.stopHr == null || this.stopHr.length() == 0)
				&& (this.recommend == null || this.recommend.length() == 0);

		return hasData;
	}
}
