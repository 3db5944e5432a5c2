/*
 * Parses a delete-plan response, keeping the del_error array of the first output_data element when
 * it is present.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;

public class DeletePlanResult extends BaseResult {
	
	private final String resultTag = "TripDeleetePlanResult";
	private JSONArray deleteErrors;

    /**
     * 建構子
     * */
    public DeletePlanResult(String rawData) {
        super(rawData);
    }
    /**
     * 取得錯誤碼
     * */
    public int getErrorCode(){
    	return mErrorCode;
    }  
    
    /**
     * 接收資料後開始解析資料
     * */
	@Override
	public void parsingData(JSONArray jsonOutput) {
		try {
            if(jsonOutput != null) {
                if(jsonOutput.getJSONObject(0) != null) { 
                	// A missing or null del_error leaves deleteErrors null; an empty output array
                	// throws here and is caught.
                	if(!jsonOutput.getJSONObject(0).isNull("del_error")){
                		deleteErrors = jsonOutput.getJSONObject(0).getJSONArray("del_error");
                	}
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
