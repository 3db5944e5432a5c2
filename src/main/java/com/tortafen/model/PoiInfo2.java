/*
 * Point of interest exchanged with the server as JSON. The JSONObject constructor reads it and
 * toJson writes it back with the same keys, so that constructor can read toJson output again.
 * Coordinates are integer microdegrees: getLocation converts them to a GeoPoint, and getAddress
 * falls back to the area name at that point. The no-argument constructor fills defaults through
 * reset().
 */
package com.tortafen.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.settings.SearchFacade.AdminAreas;

public class PoiInfo2 {
    public String poiId;
    public String poiName;
    public String mcnCode;
    public int order;
    public String address;
    public String cityName;
    public String phone;
    public int reviewsCount;
    public int day;
    public float rating;
    /**
     * Longitude and latitude in millionths of a degree, read from the lon and lat keys.
     */
    public int lon;
    public int lat;
    public int kingRegistered;
    public String ukCode;
    public String memo;
    public String intro;
    public String imageUrl;
    public int cpType;
    
    public PoiInfo2() {
        reset();
    }

    /**
     * reset() is not called here, so keys that are absent or null leave Java defaults (null
     * strings, 0 numbers) rather than reset's values such as order 1 and day 1.
     */
    public PoiInfo2(JSONObject object) {
        try {
            // Keys are read one at a time; a value of the wrong type throws, and the remaining
            // keys are skipped.
            if (!object.isNull("poiid")) {
                poiId = object.getString("poiid");
            }
            if (!object.isNull("poiname")) {
                poiName = object.getString("poiname");
            }
            if (!object.isNull("mcn")) {
                mcnCode = object.getString("mcn");
            }
            if (!object.isNull("order")) {
                order = object.getInt("order");
            }
            if (!object.isNull("address")) {
                this.address = object.getString("address");
            }   
            if (!object.isNull("cn")) {
                cityName = object.getString("cn");
            }
            if (!object.isNull("tel")) {
                phone = object.getString("tel");
            }  
            if (!object.isNull("reviews_count")) {
                reviewsCount = object.getInt("reviews_count");
            }
            if (!object.isNull("day")) {
                day = object.getInt("day");
            }
            if (!object.isNull("rating")) {
                // Stored as a float, narrowed from the JSON double.
                rating = (float) object.getDouble("rating");
            }
            if (!object.isNull("lon")) {
                lon = object.getInt("lon");
            }
            if (!object.isNull("lat")) {
                lat = object.getInt("lat");
            }
            if (!object.isNull("LocalKingRegister")) {
                kingRegistered = object.getInt("LocalKingRegister");
            }
            if (!object.isNull("uk")) {
                ukCode = object.getString("uk");
            }
            if (!object.isNull("memo")) {
                memo = object.getString("memo");
            }  
            if (!object.isNull("intro")) {
                intro = object.getString("intro");
            }
            if (!object.isNull("poiimage")) {
                imageUrl = object.getString("poiimage");
            }            
            if (!object.isNull("cptype")) {
                cpType = object.getInt("cptype");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public GeoPoint getLocation() {
		// Receives lat first, then lon, both in microdegrees.
		return GeoPoint.fromMicroDegrees(lat, lon);
	}
	
	public String getAddress() {
		// A null or empty address falls back to the administrative area name at getLocation().
		return (address == null || address.isEmpty()) ?
				AdminAreas.adminNameOf(getLocation()) : address;
	}
    
    /**
     * intro is not reset, so after the no-argument constructor it stays null and toJson writes it
     * as JSON null.
     */
    void reset() {
        poiId = "";
        poiName = "";
        mcnCode = "";
        // order and day default to 1, and every other number defaults to 0.
        order = 1;
        address = "";
        cityName = "";
        phone = "";
        reviewsCount = 0;
        day = 1;
        rating = 0;
        lon = 0;
        lat = 0;
        kingRegistered = 0;
        ukCode = "";
        memo = "";
        imageUrl = "";
        cpType = 0;
    }
    
    public String toJson() {
        JSONStringer json = new JSONStringer();
        try {
            // JSONStringer needs object() before the keys and endObject() after them; each key is
            // followed by exactly one value.
            json.object();
            json.key("poiid").value(poiId);
            json.key("poiname").value(poiName);
            json.key("mcn").value(mcnCode);
            json.key("order").value(order);
            json.key("address").value(address);
            json.key("cn").value(cityName);            
            json.key("tel").value(phone);     
            json.key("reviews_count").value(reviewsCount);
            json.key("day").value(day);
            json.key("rating").value(rating);
            json.key("lon").value(lon);
            json.key("lat").value(lat);
            json.key("LocalKingRegister").value(kingRegistered);
            json.key("uk").value(ukCode);
            json.key("memo").value(memo);
            json.key("intro").value(intro);
            json.key("poiimage").value(imageUrl);       
            json.key("cptype").value(cpType);
            json.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}
