/*
 * Parses a JSON array string of place entries into PlaceItem objects, copying each present key
 * into a PlaceItem field as mapped below, with "location" also split into coordinates. Every call
 * clears and refills one shared static list and returns that same list, so a list from an earlier
 * call changes on the next call. The class is abstract with a protected constructor, and
 * parsePoiList needs no instance.
 */
package com.tortafen.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PoiListParser extends BaseResult {
	
	private static ArrayList cache = new ArrayList();

	public static ArrayList parsePoiList(String result) {
		
		if( cache != null ){
			cache.clear();
		}
		
		// A malformed string or entry throws JSONException, which ends the loop; entries added
		// before it stay in the returned list.
		try {
			JSONArray devicesArray = new JSONArray(result);
			for (int index = 0; index < devicesArray.length(); index++) {
				
				PlaceItem info = new PlaceItem();
				
				JSONObject obj = devicesArray.getJSONObject(index);
				
				if(checkObjNotEmpty(obj, "poiid"))
					info.id = obj.getString("poiid");
				
				if(checkObjNotEmpty(obj, "name"))
					info.district = obj.getString("name");
				
				if(checkObjNotEmpty(obj, "location")) {
					info.name = obj.getString("location");
					
					//put geopoint
					String[] gpoints = info.name.split(",");
					if(gpoints.length == 2) {
						try {
							Double lat = Double.valueOf(gpoints[0]);
							info.longitude = Double.valueOf(gpoints[1]);
							info.latitude = lat;
						}
						catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}
				}
				
				if(checkObjNotEmpty(obj, "subbranch"))
					info.street = obj.getString("subbranch");
				
				if(checkObjNotEmpty(obj, "poi_no"))
					info.sortCode = obj.getString("poi_no");
				
				if(checkObjNotEmpty(obj, "maincatename"))
					info.categoryMajor = obj.getString("maincatename");
				
				if(checkObjNotEmpty(obj, "subcatename"))
					info.categoryMinor = obj.getString("subcatename");
				
				if(checkObjNotEmpty(obj, "address"))
					info.locationKey = obj.getString("address");
				
				// A non-numeric level gives rating 0.
				if(checkObjNotEmpty(obj, "level")) {
				    try {				    	
				    	info.rating = Float.parseFloat(obj.getString("level"));
				    }
				    catch (Exception ex) {
				    	info.rating = 0;				    	
				    	ex.printStackTrace();
				    }
				}
					
				if(checkObjNotEmpty(obj, "commentcount"))
					info.intro = obj.getString("commentcount");
				
				if(checkObjNotEmpty(obj, "uk"))
					info.description = obj.getString("uk");

				if(checkObjNotEmpty(obj, "tel"))
					info.imagesJson = obj.getString("tel");
				
				if(checkObjNotEmpty(obj, "brd_no"))
					info.codeText = obj.getString("brd_no");
				
				cache.add(info);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return cache;
	}

	protected PoiListParser() {
		super((String) null);
	}
}
