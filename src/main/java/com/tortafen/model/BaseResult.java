/*
 * Base for server responses shaped as an object with an integer output_code and an output_data
 * that is either an array or a single object. A constructor calls init(), then getJSONOutputObject
 * to record the code and turn output_data into an array, then the subclass's parsingData with that
 * array. Parse failures are printed and swallowed, so callers check isSuccess or getResultCode
 * instead of catching exceptions.
 */
package com.tortafen.model;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResult {

    public static final String JSON_KEY_OUTPUT_CODE = "output_code";
    public static final String JSON_KEY_OUTPUT_DATA = "output_data";
    private String mRawData;
    /**
     * Stays -2 when the response could not be read as far as output_code; only 1 counts as
     * success.
     */
    protected int mErrorCode = -2;
    String mResultMessage = "";

    /** 建構子 */
    public BaseResult(Parcel source) {

    }

    /** 抽象建構子(呼叫init清除值, 解析接收到的資料) */
    public BaseResult(String rawData) {
        mRawData = rawData;
        init();
        try {
            // parsingData runs inside this superclass constructor, before subclass field
            // initializers run, so a subclass field given an initializer would overwrite what
            // parsingData stored.
            parsingData(getJSONOutputObject(rawData));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    /** like BaseResult(String), but json is known already */
    public BaseResult(JSONObject jsonObject) {
        // mRawData is not set on this path, so getRawData returns null for results built from a
        // JSONObject.
        init();
        try {
            parsingData(getJSONOutputObject(jsonObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 將收到的資料轉成JOSN ARRAY
     * @throws NullPointerException
     * */
    public JSONArray getJSONOutputObject(String jsonData) throws JSONException, NullPointerException {
        if (jsonData == null) {
            throw new NullPointerException("JSON data cant not be null");
        }
        JSONObject jsonObj = new JSONObject(jsonData);
        JSONArray jsonOutputArray = null;
        // getInt throws when output_code is missing, and in that case parsingData is never
        // reached.
        mErrorCode = jsonObj.getInt(JSON_KEY_OUTPUT_CODE);
        jsonOutputArray = jsonObj.optJSONArray(JSON_KEY_OUTPUT_DATA);
        if (jsonOutputArray == null) {
            // A single output_data object is wrapped so that subclasses can always read element 0.
            jsonOutputArray = createJsonArrayIfSpecailCase(jsonObj);
        }
        return jsonOutputArray;
    }

    public static boolean checkObjNotEmpty(JSONObject obj, String key) {
        // True only when the key exists and its value is not JSON null.
        if (obj.has(key) && !obj.isNull(key)) {
            return true;
        }
        return false;
    }

    /** Wrap a single output_data object into an array */
    JSONArray createJsonArrayIfSpecailCase(JSONObject jsonObj) {
        JSONArray retval = new JSONArray();
        retval.put(jsonObj.optJSONObject(JSON_KEY_OUTPUT_DATA));

        return retval;
    }

    /**
     * 將收到的資料轉成JOSN ARRAY
     * */
    public JSONArray getJSONOutputObject(JSONObject jsonData) throws JSONException {
        JSONArray jsonOutputArray = null;
        // A null object yields a null array, and that null array is passed straight to
        // parsingData.
        if (jsonData != null) {
            mErrorCode = jsonData.getInt(JSON_KEY_OUTPUT_CODE);
            jsonOutputArray = jsonData.optJSONArray(JSON_KEY_OUTPUT_DATA);

            if (jsonOutputArray == null) {
                jsonOutputArray = createJsonArrayIfSpecailCase(jsonData);
            }

        }
        return jsonOutputArray;
    }

    /**
     * 開始解析資料
     * */
    public abstract void parsingData(JSONArray jsonOutput);

    /**
     * 初始化
     * */
    protected void init() {
    }

    /** 是否有成功收到資料  */
    public boolean isSuccess() {
        if (mErrorCode == 1) {
            return true;
        } else {
            return false;
        }
    }

    /** 取得收到的資料  */
    public String getRawData() {
        return mRawData;
    }

    /** 取得錯誤碼  */
    public int getResultCode() {
        return mErrorCode;
    }
}
