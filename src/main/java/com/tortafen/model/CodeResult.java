/*
 * Holds the result of a login code request, keeping the first element's "result" string as
 * comma-separated text. parsingData fills resultValue, and splitParts later splits it and checks
 * the count against getFieldCount. Subclasses override getFieldCount to set a different expected
 * number of fields.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeResult extends BaseResult {

    private final String typeName = "LoginCodeResult";
    String resultValue;
    public int fieldCount;

    /**
     * The call succeeds only for a non-null result whose inherited result code is exactly 1.
     */
    public static boolean isSuccess2(CodeResult codeResult) {
        return (codeResult != null && codeResult.getResultCode() == 1);
    }

    public CodeResult(String jsonString) {
        super(jsonString);
    }

    public String[] splitParts() {
        String resultString = this.getResultValue();
        String[] parts = resultString.split(",");
        // String.split drops trailing empty strings, so "a,b," yields two parts and is rejected
        // here, just like "a,b"; "a,b,c" gives three parts and passes. A null resultValue fails
        // earlier, at the split call itself.
        if (parts == null || parts.length != this.getFieldCount()) {
            throw new NullPointerException();
        }

        return parts;
    }

    public String getResultValue() {
        return this.resultValue;
    }

    /**
     * Also stores the count in fieldCount, so subclasses can read it without calling this method
     * again.
     */
    public int getFieldCount() {
        this.fieldCount = 3;
        return 3;
    }

    /**
     * A null or empty array leaves resultValue unchanged, and so does a first object whose
     * "result" is missing or JSON null.
     */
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

            if (!jsonObject.isNull("result")) {
                this.resultValue = jsonObject.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
