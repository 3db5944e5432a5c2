/*
 * Turns a response array of place objects into PoiItem instances keyed by their ukcode. Each
 * element's fields are read with optString and optDouble, so missing keys become empty strings or
 * NaN rather than errors. getPoiMap returns the resulting map.
 */
package com.tortafen.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiListResult extends BaseResult {

    HashMap poiMap;

    public PoiListResult(String rawData) {
        super(rawData);
    }

    public HashMap getPoiMap() {
        return poiMap;
    }

    @Override
    public void parsingData(JSONArray jsonArray) {
        try {
            // A new map is made on every call, dropping earlier results; jsonArray must not be
            // null, since length() is called on it without a check.
            poiMap = new HashMap();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws when an element is not an object, and the catch ends the
                // loop while keeping the items added so far.
                JSONObject jobj = jsonArray.getJSONObject(i);
                
                String name             = jobj.optString("name");
                String address          = jobj.optString("address");
                String tel              = jobj.optString("tel");
                String ukCode           = jobj.optString("ukcode");
                String flagRealTime     = jobj.optString("flag_realtime");
                String stallE           = jobj.optString("e_stall");
                String stallT           = jobj.optString("t_stall");
                String opTime           = jobj.optString("op_time");
                String fee              = jobj.optString("fee");
                String note             = jobj.optString("note");
                double lat              = jobj.optDouble("lat");
                double lon              = jobj.optDouble("lon");
                String rate             = jobj.optString("rate");
                String rateOnetime      = jobj.optString("rate_onetime");
                String message2         = jobj.optString("message2");
                
                PoiItem item = new PoiItem( name,
                                            address,
                                            tel,
                                            ukCode,
                                            flagRealTime,
                                            stallE,
                                            stallT,
                                            opTime,
                                            fee,
                                            note,
                                            lat,
                                            lon,
                                            rate,
                                            rateOnetime,
                                            message2 );
               
                // Entries that share a ukcode overwrite each other, so the last one wins; elements
                // without ukcode all share one key, and only the last of them survives.
                poiMap.put(ukCode, item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
