/*
 * Builds a request whose input_datas array carries one object with an rnid key per id in rnIds,
 * wrapped with input_code from BaseRequest.
 */
package com.tortafen.model.reservation;

import app.json.request.BaseRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class RnIdListRequest extends BaseRequest {
    /**
     * Public raw list seeded by the constructor with one id; more can be added before buildJson,
     * and each element must be a String or the cast in the loop throws.
     */
    public ArrayList rnIds;
    public RnIdListRequest(String rnId) {
        rnIds = new ArrayList<>();
        rnIds.add(rnId);
    }

    @Override
    public String buildJson() {
        String ret = null;

        try {
            JSONStringer jsonStringer = new JSONStringer();

            jsonStringer.object();
            jsonStringer.key("input_code").value(inputCode);
            jsonStringer.key("input_datas").array();

            for (Object o : rnIds) {
                String item = (String) o;
                jsonStringer.object();
                jsonStringer.key("rnid").value(item);
                jsonStringer.endObject();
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
