/*
 * Reads the logout flag from the first object of the response array.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class LogoutResult extends BaseResult {
    private boolean loggedOut;

    public LogoutResult(String data) {
        super(data);
    }

    public final boolean isLoggedOut() {
        return loggedOut;
    }

    @Override
    public void parsingData(JSONArray array) {
        // A null or empty array, or a logoutFlag that is missing or not a boolean, leaves
        // loggedOut false.
        if (array != null && array.length() != 0)
            try {
                JSONObject jsonObject = array.getJSONObject(0);
                if (jsonObject != null) {
                    loggedOut = jsonObject.optBoolean("logoutFlag");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
}
