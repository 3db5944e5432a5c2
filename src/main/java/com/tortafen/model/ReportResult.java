/*
 * Reads the boolean "officialContent" flag from the first response object into a static field. The
 * static field is shared by every instance, so the latest parse overwrites the value for all of
 * them. Gson skips static fields by default, so the @SerializedName annotations have no effect
 * when Gson serializes these fields.
 */
package com.tortafen.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportResult extends BaseResult {

    @SerializedName("output_code")
    private static String outputCode = "";

    @SerializedName("max")
    private static String maxValue = "";

    @SerializedName("officialContent")
    private static boolean officialContent = false;

    public ReportResult(String jsonString) {
        super(jsonString);
    }

    /**
     * A null array throws NullPointerException, which the JSONException catch does not handle. An
     * empty array throws JSONException, which is caught and leaves the flag unchanged.
     */
    @Override
    public void parsingData(JSONArray results) {
        try {
            JSONObject jsonObject = results.getJSONObject(0);

            if (BaseResult.checkObjNotEmpty(jsonObject, "officialContent")) {
                officialContent = jsonObject.getBoolean("officialContent");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
