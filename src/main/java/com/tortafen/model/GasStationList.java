/*
 * Builds a map from station code to GasStationInfo out of a gas station response. For each
 * output_data element, parsingData joins the gasself and gasbusiness arrays into display strings
 * and stores a station under its ukcode.
 */
package com.tortafen.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Gas station list result */
public class GasStationList extends BaseResult {
		
	private HashMap stationsByCode;
	/** 建構子 */
	public GasStationList(String rawData) {
		super(rawData);
	}

    /** 取得站點資料 */
    public HashMap getStations(){
        return stationsByCode;
    }
    
    /**
     * 接收資料後開始解析資料
     * */
    @Override
    public void parsingData(JSONArray jsonOutput) {
        try { 
            	// The map is created before the loop. A null array, whose NullPointerException the
            	// BaseResult(String) constructor catches, or a failing element still leaves a map
            	// holding the stations read so far.
            	stationsByCode = new HashMap();
            	for (int i = 0; i < jsonOutput.length(); i++) {
            		JSONObject newGasStation = jsonOutput.getJSONObject(i);
            		// A missing ukcode becomes an empty string. Stations that share a code
            		// overwrite each other, and the last one is kept.
            		String ukCode	= newGasStation.optString("ukcode");
            		String oilpriceString = "";
    				JSONArray oilpriceArray = newGasStation.optJSONArray("gasself");
    				// A missing or empty array gives "", one item is used as is, and several items
    				// are joined with "、": ["92","95"] becomes "92、95".
    				if (oilpriceArray==null || oilpriceArray.length()==0)
    					;
    				else if (oilpriceArray.length() == 1)
    					oilpriceString = oilpriceArray.optString(0);
    				else {
    					for (int j = 0; j < oilpriceArray.length(); j++) {
    						if (j == oilpriceArray.length() - 1)
    							oilpriceString = oilpriceString
    									+ oilpriceArray.optString(j);
    						else
    							oilpriceString = oilpriceString
    									+ oilpriceArray.optString(j) + "、";
    					}
    				}
            		
            		String gasbusinesslistString = "";
    				JSONArray gasbusinesslistArray = newGasStation
    						.optJSONArray("gasbusiness");
    				// Uses the same joining rule as the price list above.
    				if (gasbusinesslistArray==null || gasbusinesslistArray.length()==0)
    					;
    				else if (gasbusinesslistArray.length() == 1)
    					gasbusinesslistString = gasbusinesslistArray.optString(0);
    				else {
    					for (int j = 0; j < gasbusinesslistArray.length(); j++) {
    						if (j == gasbusinesslistArray.length() - 1)
    							gasbusinesslistString = gasbusinesslistString
    									+ gasbusinesslistArray.optString(j);
    						else
    							gasbusinesslistString = gasbusinesslistString
    									+ gasbusinesslistArray.optString(j) + "、";
    					}
    				}
                    // Only the joined business text (second argument), the joined price text
                    // (sixth) and the code (last) are filled; the other arguments are null.
                    GasStationInfo newOne = new GasStationInfo(null, gasbusinesslistString, null, null, null, oilpriceString, ukCode);
                    stationsByCode.put(ukCode, newOne);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
