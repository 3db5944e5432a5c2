/*
 * Collects each output_data element of a plan list response as a JSONObject in plans.
 */
package com.tortafen.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/** Plans list */
public class PlanListResult extends BaseResult {
	
	private final String resultTag = "GetPlanListResult";
	private ArrayList plans;
  /**
   * 建構子
   * */
  public PlanListResult(String rawData) {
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
            // plans is created only for a non-empty array, so getPlans returns null when there are
            // no plans. A non-object element throws and leaves a partly filled list.
            if(jsonOutput != null && jsonOutput.length()>0) {
            	plans = new ArrayList();
                for (int i = 0; i < jsonOutput.length(); i++) {
                    plans.add(jsonOutput.getJSONObject(i));
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
