/*
 * Parses a favorites sync reply and exposes its parts. parsingData takes the first object of the
 * result array and copies the version, the server sync time, an update array, the full favorites
 * array, a done object, an old-favorites info object and two flags into fields, and the getters
 * read those fields afterwards. Values inside the done and old-favorites objects are looked up
 * only when their getter is called. Until parsingData fills the fields, the getters return zero,
 * false, null or empty arrays.
 */
package com.tortafen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppConfig;

public class FavoritesSyncResult extends BaseResult {
	public static final boolean debugEnabled = AppConfig.flagL;
	private static final String resultName = AppConfig.favoritePrefix + "NaviKingFavoritesSyncResult";

	private int syncVersion;
	private int lastSyncUtcTime;

	/**
	 * Stay null when the reply lacks "update" or "all_favorites", so their getters can return
	 * null, unlike getDeleteArray and getDoneUpdateArray.
	 */
	private JSONArray updateArray;
	private JSONArray allFavorites;
	private JSONObject doneInfo;
	private JSONObject oldFavoritesInfo;
	boolean replaceAll;
	boolean oldVersion;

	public FavoritesSyncResult(String resultText) {
		super(resultText);
	}

	public JSONArray getAllFavorites() {
		return allFavorites;
	}

	/**
	 * Returns the done object's "delete" array, or a new empty array when done is missing or
	 * empty, lacks the key, or holds a non-array there; it never returns null.
	 */
	public JSONArray getDeleteArray() {
		JSONArray deleteJSONArray = new JSONArray();

		if (doneInfo != null && doneInfo.length() > 0) {
			try {
				if (!doneInfo.isNull("delete")) {
					deleteJSONArray = doneInfo.getJSONArray("delete");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deleteJSONArray;
	}

	/**
	 * Returns the base class's mErrorCode; the -1 set first is overwritten before it can be
	 * returned.
	 */
	public int getErrorCode() {
		int code = -1;

		code = mErrorCode;

		return code;
	}

	public int getLastSyncUtcTime()
	{
		return lastSyncUtcTime;
	}

	/**
	 * Reads "count" from the old-favorites info on each call and gives 0 when the object or key is
	 * missing or the value is not an int.
	 */
	public int getCount() {
		int _count = 0;

		if (oldFavoritesInfo != null) {
			if (!oldFavoritesInfo.isNull("count")) {
				try {
					_count = oldFavoritesInfo.getInt("count");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return _count;
	}

	/**
	 * Same lookup as getCount, for "lastuploadtime" read as a long, with 0 as the fallback.
	 */
	public long getLastUploadTime() {
		long _time = 0;
		
		if (oldFavoritesInfo != null) {
			if (!oldFavoritesInfo.isNull("lastuploadtime")) {
				try {
					_time = oldFavoritesInfo.getLong("lastuploadtime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return _time;
	}
	
	
	public int getSyncVersion() {
		return syncVersion;
	}

	public JSONArray getUpdateArray() {
		return updateArray;
	}

	public JSONArray getDoneUpdateArray() {
		JSONArray updateJSONArray = new JSONArray();

		if (doneInfo != null && doneInfo.length() > 0) {
			try {
				if (doneInfo != null) {
					if (!doneInfo.isNull("update")) {
						updateJSONArray = doneInfo.getJSONArray("update");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return updateJSONArray;
	}
	
	public boolean isReplaceAll() {
		return replaceAll;
	}
	
	public boolean isOldVersion() {
		return oldVersion;
	}
	
	@Override
	public void parsingData(JSONArray result) {

		try {
			JSONObject jsonObj = null;
			// Only the first element is read; a null or empty array leaves every field unchanged.
			if (result != null && result.length() > 0) {
				jsonObj = result.getJSONObject(0);
	
				// Parsing sync version.
				if (jsonObj != null && !jsonObj.isNull("version")) {
					syncVersion = jsonObj.getInt("version");
					new StringBuilder().append("mSyncVersion:").append(syncVersion);
				}

				if (jsonObj != null && !jsonObj.isNull("server_last_sync_utc")) {
					lastSyncUtcTime = jsonObj.getInt("server_last_sync_utc");
					new StringBuilder().append("mLastSyncUtcTime:").append(lastSyncUtcTime);
				}

				if (jsonObj != null && !jsonObj.isNull("update")) {
					updateArray = jsonObj.getJSONArray("update");
					new StringBuilder().append("mUpdateJSONArray:").append(updateArray.toString());
				}

				if (jsonObj != null && !jsonObj.isNull("all_favorites")) {
					allFavorites = jsonObj.getJSONArray("all_favorites");
					new StringBuilder().append("mAllFavJSONArray:").append(allFavorites.toString());
				}

				//Parsing done obj.
				if (jsonObj != null && !jsonObj.isNull("done")) {
					doneInfo = jsonObj.getJSONObject("done");
					new StringBuilder().append("mDoneJSONObj:").append(doneInfo.toString());
				}

				if (jsonObj != null && !jsonObj.isNull("old_favorites_info")) {
					oldFavoritesInfo = jsonObj.getJSONObject("old_favorites_info");
					new StringBuilder().append("mOrderFavoritesInfoJSONObj:").append(oldFavoritesInfo.toString());
				}
				
				//Parsing flag obj.
				if (jsonObj != null && !jsonObj.isNull("flag")) {
					JSONObject flagObj = jsonObj.getJSONObject("flag");
					
					if (flagObj != null && !flagObj.isNull("replace_all")) {
						replaceAll = flagObj.getBoolean("replace_all");
					}
					
					if (flagObj != null && !flagObj.isNull("old_version")) {
						oldVersion = flagObj.getBoolean("old_version");
					}
					new StringBuilder().append("flagObj:").append(flagObj.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
