/*
 * Copies user profile fields from the first object of a response array and also keeps that whole
 * object as JSON text.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebugUtil;

@SuppressWarnings("unused")
public class UserDataResult extends BaseResult {
    private final String resultName = "LKUserDataResult";

    String json;
    String username;
    String userImage;
    String birthday;
    String sex;
    String email;
    int score;
    String uid;

    public UserDataResult(String data) {
        super(data);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getUsername() {
        return username;
    }

    public String getUserImage() {
        return userImage;
    }

    public int getScore() {
        return score;
    }

    public String getUid() {
        return uid;
    }

    public String getJson() {
        return json;
    }

    @Override
    public void parsingData(JSONArray list) {
        // An empty array is only traced; getJSONObject(0) then throws JSONException, which is
        // caught, so every field stays unset.
        if (list.length() == 0) DebugUtil.trace();
        try {
            JSONObject jo = list.getJSONObject(0);
            
            json = jo.toString();
            // Each field is copied only when its key is present and not JSON null, so an absent
            // one stays null, or 0 for score.
            if (!jo.isNull("username")) username = jo.getString("username");
            if (!jo.isNull("userimage")) userImage = jo.getString("userimage");
            if (!jo.isNull("birthday")) birthday = jo.getString("birthday");
            if (!jo.isNull("sex")) sex = jo.getString("sex");
            if (!jo.isNull("email")) email = jo.getString("email");
            // A non-numeric score makes getInt throw, which stops parsing before uId is read.
            if (!jo.isNull("score")) score = jo.getInt("score");
            if (!jo.isNull("uId")) uid = jo.getString("uId");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
