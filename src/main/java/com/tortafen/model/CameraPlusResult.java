/*
 * Reads one camera record from the nested GetCameraPlusJSON array inside the first response
 * element and exposes its URL.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlusResult extends BaseResult{
	String recordTime;
	int type;
	String url;
	String image;
	
	public String getUrl(){
		return url;
	}

	public CameraPlusResult(String rawData) {
		super(rawData);
	}
	
	@Override
	protected void init() {
		// These defaults stay in place when parsing fails before the type or time keys are read.
		type = -1;
		recordTime = "";
	}

	@Override
	public void parsingData(JSONArray jsonArray) {
		try {
			
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			JSONArray jArray = jsonObject.getJSONArray("GetCameraPlusJSON");
			JSONObject jObj = jArray.getJSONObject(0);
			
			// Keys are read in this order and the first missing one throws, so a record lacking
			// DC_Type keeps its url and image while type and recordTime keep the values init()
			// gave them.
			url = jObj.getString("DC_Url");
			image = jObj.getString("DC_Image");
			type = jObj.getInt("DC_Type");
			recordTime = jObj.getString("DC_RecordTime");
			
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
	}

}
