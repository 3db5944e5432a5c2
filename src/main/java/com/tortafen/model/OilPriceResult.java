/*
 * Parses an oil price response into a LocationRecord holding the 92, 95 and 98 prices, diesel,
 * change, forecast, start date and update time. It also keeps the JSON text of the element the
 * record came from.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OilPriceResult extends BaseResult {

    LocationRecord oilPrice;
    String rawJson;

    public OilPriceResult(String rawData) {
        super(rawData);
    }
    
    public static LocationRecord parseOilPrice(JSONObject object) {
        
        // optDouble yields NaN for a missing key; optInt and optLong below yield 0.
        double gas92   = object.optDouble("oil92");
        double gas95   = object.optDouble("oil95");
       
        new StringBuilder().append("01 oil92:").append(gas92);
        new StringBuilder().append("01 oil95:").append(gas95);
        
        double gas98   = object.optDouble("oil98");
        double diesel  = object.optDouble("oildiesel");
        double diff    = object.optDouble("change");
        int predict = object.optInt("forecast");
        long startDate = object.optLong("startdate");
        long update = object.optLong("updatetime");
        
        // The constructor takes the prices in 98, 95, 92 order, the reverse of the order they are
        // read in.
        LocationRecord record = new LocationRecord(gas98, gas95, gas92, diesel, diff, predict, 
                startDate, update);
        return record;
    }

    public LocationRecord getOilPrice() {
        return oilPrice;
    }

    public String getRawJson() {
        return rawJson;
    }
    
    @Override
    public void parsingData(JSONArray jsonOutput) {
        try {
            // Each element replaces the previous record, so the last element wins. An empty array
            // leaves a default LocationRecord and rawJson null.
            oilPrice = new LocationRecord();
            for (int i = 0; i < jsonOutput.length(); i++) {
                JSONObject priceData = jsonOutput.getJSONObject(i);
                oilPrice = OilPriceResult.parseOilPrice(priceData);
                rawJson = priceData.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }       
    }

}
