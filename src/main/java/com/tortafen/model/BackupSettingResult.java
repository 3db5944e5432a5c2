/*
 * Wraps a response whose parsed JSON array is kept unchanged and returned together with the error
 * code inherited from BaseResult.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupSettingResult extends BaseResult {

	private final String tag;

	private JSONArray values;
	private JSONObject firstObject;

	public BackupSettingResult(String rawData) {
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

		try {
			// Stored before the length check, so a null or empty array replaces any earlier
			// values.
			values = jsonArray;

			if (jsonArray != null && jsonArray.length() > 0) {
				firstObject = jsonArray.getJSONObject(0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
