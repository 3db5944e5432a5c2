/*
 * Holds one reservation entry and can serialize itself with the same envelope the batch request
 * uses, but with a single-element input_datas array. Instances are also the items
 * ReservationBatchRequest reads field by field when it builds its array.
 */
package com.tortafen.model.reservation;

import app.json.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReservationInput extends BaseRequest {
    public String uniqueKey;
    /**
     * label is stored but never written out; neither this buildJson nor the batch request puts it
     * in the JSON.
     */
    public String label;
    public String address;
    public double latitude;
    public double longitude;
    public int roadId;
    public long epoch;
    public long naviTime;

    public ReservationInput(String uk, String label, String address, double latitude, double longitude, int roadId, long epoch, long naviTime) {
        this.uniqueKey = uk;
        this.label = label;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.roadId = roadId;
        this.epoch = epoch;
        this.naviTime = naviTime;
    }

    @Override
    public String buildJson() {
        // Stays null if the stringer throws, for example on a NaN or infinite latitude or
        // longitude, so callers get null instead of JSON.
        String ret = null;

        try {
            JSONStringer jsonStringer = new JSONStringer();

            jsonStringer.object();
            jsonStringer.key("input_code").value(inputCode);
            jsonStringer.key("input_datas").array();
            jsonStringer.object();
            jsonStringer.key("uk").value(uniqueKey);
            jsonStringer.key("address").value(address);
            jsonStringer.key("lat").value(latitude);
            jsonStringer.key("lon").value(longitude);
            jsonStringer.key("roadId").value(roadId);
            jsonStringer.key("epoch").value(epoch);
            jsonStringer.key("naviTime").value(naviTime);
            jsonStringer.endObject();
            jsonStringer.endArray();
            jsonStringer.endObject();

            ret = jsonStringer.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
