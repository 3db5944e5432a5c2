/*
 * Reads an integer "result" code from the first object of an NFC registration response. If the key
 * is absent or JSON null, the code is -99.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NfcRegisterResult extends BaseResult {

    int result;
    private final String typeName = "RegisterNfcResult";
    private final int defaultCode = -99;

    public NfcRegisterResult(String jsonString) {
        super(jsonString);
    }

    /**
     * Stays 0 when parsingData received a null or empty array, which tells that case apart from
     * the -99 given for a missing key.
     */
    public int getResult() {
        return this.result;
    }

    @Override
    public void parsingData(JSONArray results) {

        if (results == null) {
            return;
        }
        if (results.length() == 0) {
            return;
        }

        try {
            JSONObject jsonObject;
            jsonObject = results.getJSONObject(0);

            // A non-numeric "result" makes getInt throw, and the catch below then leaves the
            // previous value in place.
            if (!jsonObject.isNull("result")) {
                this.result = jsonObject.getInt("result");
            } else {
                this.result = defaultCode;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
