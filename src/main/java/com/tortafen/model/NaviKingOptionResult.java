/*
 * Pulls up to four optional arrays (last favorites, downloads, HAC downloads and the plan list)
 * out of the first object of a response array. Each key is read only when it is present and not
 * JSON null, so absent keys leave their field null and the matching getter returns null.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviKingOptionResult extends BaseResult {

    private final String tag;

    private JSONArray lastFavorites;
    private JSONArray download;
    private JSONArray hacDownload;
    private JSONArray planList;
    private JSONObject firstObject;

    public NaviKingOptionResult(String rawData) {
        super(rawData);
        tag = "BackupSettingValueResult";
    }

    public int getErrorCode() {
        return mErrorCode;
    }
    
    public JSONArray getHacDownload() {
    	return hacDownload;
    }
    
    public JSONArray getPlanList() {

    	return planList;
    }
    
    public JSONArray getDownload() {

    	return download;
    }

    @Override
    public void parsingData(JSONArray jsonArray) {

        try {

            // A null or empty array leaves every field untouched.
            if (jsonArray != null && jsonArray.length() > 0) {
            	firstObject = jsonArray.getJSONObject(0);
            	
            	if (firstObject != null) {
            		
            		if (!firstObject.isNull("CheckLastFavorites")) {
            			// getJSONArray throws if the value is not an array, and the catch then
            			// ends parsing, so later keys stay unread even when they are valid.
            			lastFavorites = firstObject.getJSONArray("CheckLastFavorites");
            		}
            		
            		if (!firstObject.isNull("NaviKingOption_Download")) {
            			download = firstObject.getJSONArray("NaviKingOption_Download");
            		}
            		
            		if (!firstObject.isNull("NaviKingOption_HAC_Download")) {
            			hacDownload = firstObject.getJSONArray("NaviKingOption_HAC_Download");
            		}
            		
            		if (!firstObject.isNull("GetPlanList")) {
            			planList = firstObject.getJSONArray("GetPlanList");
            		}
            	}

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
