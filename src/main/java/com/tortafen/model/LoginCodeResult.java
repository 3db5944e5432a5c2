/*
 * Turns a login-code response into one message string, chosen from the first array entry and the
 * error code that BaseResult sets.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugUtil;

@SuppressWarnings("unused")
public class LoginCodeResult extends BaseResult {
    private final String resultName = "LoginCodeResult";
    /**
     * Per instance, so each result keeps the message from its own parse.
     */
    String message;

    public LoginCodeResult(String data) {
        super(data);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void parsingData(JSONArray list) {
        // An empty array gives finished when the error code is 1, and otherwise a text such as
        // Error code is 3 for code 3.
        if (list.length() == 0) {
            DebugUtil.trace();
            if (mErrorCode == 1) {
                message = "finished";
            } else {
                message = "Error code is " + mErrorCode;
            }
            return;
        }

        try {
            JSONObject jo = list.getJSONObject(0);

            // msg takes precedence over register, and when neither is present, code 1 keeps the
            // whole first object as JSON text.
            if (!jo.isNull("msg")) {
                message = jo.getString("msg");
            } else if (!jo.isNull("register")) {
                message = jo.getString("register");
            } else {
                if (mErrorCode == 1) {
                    message = jo.toString();
                } else {
                    message = "Error code is " + mErrorCode;
                }
            }
        } catch (JSONException e) {
            // On a parse error, message is left unset.
            e.printStackTrace();
        }
    }
}
