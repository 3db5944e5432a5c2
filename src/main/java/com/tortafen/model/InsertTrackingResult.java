/*
 * Wraps the response to a tracking insert; the body is ignored, so only the error code parsed by
 * BaseResult is exposed.
 */
package com.tortafen.model;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class InsertTrackingResult extends BaseResult {
    private final String resultName = "InsertNaviKingTrackingResult";

    public InsertTrackingResult(String data) {
        super(data);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public void parsingData(JSONArray list) {
    }
}
