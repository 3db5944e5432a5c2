/*
 * Turns a JSON content array into a list of StatusInfo entries, each with display texts, a color,
 * a congestion level and a road id. parsingData, an override of the BaseResult hook, rebuilds
 * mInfoList from the array, and getList returns that list, which is null until parsingData has
 * run.
 */
package com.tortafen.model.reservation;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortafen.model.BaseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GetReservationStatus extends BaseResult {

    /**
     * The fields carry Gson annotations, but parsingData fills them by hand with org.json; as a
     * non-static inner class, each entry is tied to its GetReservationStatus instance.
     */
    public class StatusInfo
    {

        @Expose
        @SerializedName("displayText")
        public String displayText;

        @Expose
        @SerializedName("color")
        public String color;

        @Expose
        @SerializedName("shortDisplayText")
        public String shortDisplayText;

        @Expose
        @SerializedName("congestionLevel")
        public int congestionLevel;

        @Expose
        @SerializedName("roadId")
        public int roadId;
    }

    ArrayList<StatusInfo> mInfoList;

    public GetReservationStatus(String jsonData) {
        super(jsonData);
    }

    public ArrayList<StatusInfo> getList() {
        return mInfoList;
    }

    @Override
    public void parsingData(JSONArray jsonContentArray) {

        // A fresh list replaces any earlier one, so a null or empty array leaves an empty list,
        // not null.
        mInfoList = new ArrayList<>();

        if ( null != jsonContentArray && 0 != jsonContentArray.length() )
        {
            for ( int i = 0; i < jsonContentArray.length(); ++i )
            {
                // The try sits inside the loop, so a bad element is dropped on its own: with three
                // objects where the second lacks color, the list ends with two entries and later
                // indexes shift down.
                try
                {
                    JSONObject jsonObject = jsonContentArray.getJSONObject( i );
                    StatusInfo info = new StatusInfo();
                    info.displayText = jsonObject.getString("displayText");
                    info.color = jsonObject.getString("color");
                    info.shortDisplayText = jsonObject.getString("shortDisplayText");
                    info.congestionLevel = jsonObject.getInt("congestionLevel");
                    // optInt gives 0 when roadId is absent, unlike the four getters above, which
                    // throw and skip the element.
                    info.roadId = jsonObject.optInt("roadId");
                    mInfoList.add(info);
                }
                catch ( JSONException e )
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
