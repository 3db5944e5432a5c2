/*
 * Holds the JSON array from a response, alongside the error code inherited from BaseResult.
 */
package com.tortafen.model;

import org.json.JSONArray;

public class BackupValuesResult extends BaseResult {
	
	private final String tag;
	
	private JSONArray values;
	
	public BackupValuesResult(String rawData) {
		super(rawData);
		tag = "BackupSettingValueResult";
	}

	public int getErrorCode() {
		return mErrorCode;
	}
	
	public JSONArray getValues() {
		return values;
	}
	
	@Override
	public void parsingData(JSONArray jsonArray) {
		
		// A null or empty array is ignored, leaving values as before, or null if it was never set.
		if (jsonArray != null && jsonArray.length() > 0) {
			values = jsonArray;
		}

        
	}
}
