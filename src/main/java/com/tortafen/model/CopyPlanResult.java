/*
 * Reads the server's plan id and UTC update time from a copy-plan response, taking both from the
 * first output_data element.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;

public class CopyPlanResult extends BaseResult {
    
    private final String resultTag = "TripCopyPlanResult";
    private String planId;
    private int updateTime;
    
    public CopyPlanResult(String rawData) {
        super(rawData);
    }
    /** 伺服器內的planId */
    public String getPlanId() {
        return planId;
    }
    /** 取得錯誤碼 (1:SUCCESS) */    
    public int getErrorCode(){
        return mErrorCode;
    } 
    /** 取得更新的時間 */    
    public int getUpdateTime(){
        return updateTime;
    }    
    /**
     * 解析接收之資料
     * */
	@Override
	public void parsingData(JSONArray jsonOutput) {
		try {
            if(jsonOutput != null) {
                if(jsonOutput.getJSONObject(0) != null) {
                    // isNull is true for a missing or null key, so either field can keep its
                    // default: planId null, updateTime 0. An empty array throws from
                    // getJSONObject(0) and is caught below.
                    if(!jsonOutput.getJSONObject(0).isNull("planid")){
                        planId = jsonOutput.getJSONObject(0).getString("planid");
                    }
                    if(!jsonOutput.getJSONObject(0).isNull("updatetime_utc")){
                        updateTime	= jsonOutput.getJSONObject(0).getInt("updatetime_utc");
                    }
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
