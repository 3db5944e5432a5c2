/*
 * Pulls a user's favorites and the last upload time out of the first object of a result array. The
 * favorites arrive as JSON text nested inside DownloadFavorites and are parsed into a JSONArray.
 */
package com.tortafen.model;

import app.util.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteDownload extends BaseResult{
	private final String resultName = "DownloadFavoriteResult";
	long lastUploadTime;
	JSONArray favorites;

	public FavoriteDownload(String rawData) {
		super(rawData);
	}
	public int getErrorCode(){
		return this.mErrorCode;
	}
	
	public JSONArray getFavorites(){
		return this.favorites;
	}
	
	@Override
	public void parsingData(JSONArray arrayJson) {
		
		try {
			// An empty array only logs and returns, leaving favorites null and lastUploadTime 0.
			if (arrayJson.length() == 0) {
				DebugUtil.log();
				return;
			}

			JSONObject resultJsonObject = arrayJson.getJSONObject(0);

			if (!resultJsonObject.isNull("DownloadFavorites")) {
				JSONObject arrayObject = resultJsonObject.getJSONObject("DownloadFavorites");

				// contains null object
				if (!arrayObject.isNull("Favorites")) {
					// Favorites holds the array as a string, so its text is parsed a second time
					// into a JSONArray.
					String favoritesContentString = arrayObject.getString("Favorites");
					favorites = new JSONArray(favoritesContentString);
				}
			}
			
			JSONObject resultUplodateTime = arrayJson.getJSONObject(0);
			if(!resultUplodateTime.isNull("lastuploadtime")){
				lastUploadTime =resultUplodateTime.getLong("lastuploadtime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
