/*
 * Collects the output_data elements of a trip plan list response into plans as JSONObjects.
 */
package com.tortafen.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** Trip plans list */
public class TripPlanListResult extends BaseResult {
    
    private final String resultTag = "TripCommonGetPlanListResult";
    private ArrayList tempList;
    private ArrayList plans;

    public TripPlanListResult(String rawData) {
        super(rawData);
    }
   /** 取得錯誤碼 (1:SUCCESS) */
    public int getErrorCode(){
        return mErrorCode;
    }     
    /** 取得行程列表  */
    public ArrayList getPlans(){        
        return plans;
    }
    
    /**
     * 接收資料後開始解析資料
     * */
    @Override
    public void parsingData(JSONArray jsonOutput) {
        try {
        	// Both lists are recreated on every parse, so getPlans returns an empty list rather
        	// than null for a null or empty array. An empty array throws from getJSONObject(0) and
        	// is caught.
        	tempList = new ArrayList();
            plans = new ArrayList();
            if(jsonOutput != null) {
                if(jsonOutput.getJSONObject(0) != null && !jsonOutput.getJSONObject(0).equals("[]")) {
                    for (int i = 0; i < jsonOutput.length(); i++) {
                        if (jsonOutput.getJSONObject(i) != null) {
                            plans.add(jsonOutput.getJSONObject(i));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
  
}
