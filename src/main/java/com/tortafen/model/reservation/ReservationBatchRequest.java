/*
 * Serializes a list of ReservationInput items into one JSON request: an object with input_code
 * from BaseRequest and an input_datas array holding one object per item, with its key, times,
 * address, coordinates and road id. buildJson returns the text, or null if the stringer throws.
 */
package com.tortafen.model.reservation;

import app.json.request.BaseRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class ReservationBatchRequest extends BaseRequest {
    /**
     * Raw list; every element must be a ReservationInput, since the loop casts each one and a
     * ClassCastException is not caught.
     */
    ArrayList items;

    public ReservationBatchRequest(ArrayList list) {
        items = list;
    }

    @Override
    public String buildJson() {
        String ret = null;

        try {
            JSONStringer jsonStringer = new JSONStringer();

            jsonStringer.object();
            jsonStringer.key("input_code").value(inputCode);
            jsonStringer.key("input_datas").array();

            // A null list yields an empty input_datas array rather than an error.
            if (items != null) {
                for (Object o : items) {
                    ReservationInput item = (ReservationInput) o;
                    jsonStringer.object();
                    jsonStringer.key("uk").value(item.uniqueKey);
                    jsonStringer.key("epoch").value(item.epoch);
                    jsonStringer.key("naviTime").value(item.naviTime);
                    jsonStringer.key("address").value(item.address);
                    // value rejects a NaN or infinite double with JSONException, which makes the
                    // whole method return null.
                    jsonStringer.key("lat").value(item.latitude);
                    jsonStringer.key("lon").value(item.longitude);
                    jsonStringer.key("roadId").value(item.roadId);
                    jsonStringer.endObject();
                }
            }
            jsonStringer.endArray();
            jsonStringer.endObject();

            ret = jsonStringer.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
