/*
 * Reads the server-assigned plan id and UTC update time from an upload-plan response, using the
 * first output_data element.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadPlanResult extends BaseResult {
    
    private final String resultTag = "TripUploadPlanResult";
    private int updateTime;
    private String planId;
    /**
     * 建構子
     * */
    public UploadPlanResult(String rawData) {
        super(rawData);
    }
    /** 取得錯誤碼 (1:SUCCESS) */  
    public int getErrorCode(){
        return mErrorCode;
    }   
    /** 取得更新時間 */
    public int getUpdateTime(){
        return updateTime;
    }    
    /** 取得伺服器內的plan id */
    public String getPlanId(){
        return planId;
    }
    /**
     * 接收資料後開始解析資料
     * */
	@Override
	public void parsingData(JSONArray jsonOutput) {
		try {
            if(jsonOutput != null) {
                if(jsonOutput.getJSONObject(0) != null) { 
                	// Missing or null keys leave planId null and updateTime 0; an empty array
                	// throws from getJSONObject(0) and is caught below.
                	if(!jsonOutput.getJSONObject(0).isNull("planid")){
                		planId	= jsonOutput.getJSONObject(0).getString("planid");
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
