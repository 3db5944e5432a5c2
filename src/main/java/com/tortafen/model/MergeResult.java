/*
 * Reads the merge URL from the first object of the response array.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class MergeResult extends BaseResult {
    private String mergeUrl;

    public MergeResult(String data) {
        super(data);
    }

    public final String getMergeUrl() {
        return mergeUrl;
    }

    @Override
    public void parsingData(JSONArray array) {
        // A null or empty array leaves mergeUrl null, while a first object that lacks the key
        // gives the empty string from optString.
        if (array != null && array.length() != 0)
            try {
                JSONObject jsonObject = array.getJSONObject(0);
                if (jsonObject != null) {
                    mergeUrl = jsonObject.optString("mergeUrl");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
}
