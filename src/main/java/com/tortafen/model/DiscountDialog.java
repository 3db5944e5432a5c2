/*
 * Reads a single button URL from the first object of a result array.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;

public class DiscountDialog extends BaseResult{

	String buttonUrl;
	public DiscountDialog(String rawData) {
		super(rawData);
	}

	@Override
	public void parsingData(JSONArray arrayJson) {
		
		try {
			// An empty array or a missing key throws JSONException here, leaving buttonUrl null.
			buttonUrl = arrayJson.getJSONObject(0).getString("discountDialogButtonUrl");
			
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
	}
	
	public String getButtonUrl(){
		return buttonUrl;
	}

}
