/*
 * Keeps a user's saved places in a SQLite file with three tables: favorite entries, one
 * sync-timestamp row, and tags. A favorite carries its tag ids as comma-separated text in its Tags
 * column, and a tag row carries entry ids the same way. Favorites move in and out as the JSON
 * objects used for sync, through insertEntriesFromJson and exportFavoritesJson, with
 * toContentValues and toJsonObject doing the field mapping. Every query runs on the db field from
 * the base class, and getInstance hands out one shared adapter. The database directory is a static
 * value taken from the first context.
 */
package app.db;

import app.util.AppConfig;
import app.util.FilePaths;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.model.SearchRecord;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteDbAdapter extends PoiTableAdapter {

	/**
	 * Read once when the class loads, so later changes to AppConfig.debugEnabled do not reach this
	 * copy.
	 */
	public static final boolean DEBUG2 = AppConfig.debugEnabled;

	/**
	 * Set by the first constructor call and shared by all instances. The helper appends
	 * "favorites.db" to it with no separator, so the directory string has to end in one for the
	 * file to land inside that directory.
	 */
	private static String databasePath = null;
	
	private static final String logTag = AppConfig.favoritePrefix + "FavoriteDBAdapter";

	private FavoriteDbHelper helper = null;
	
	/**
	 * Created lazily by getInstance. The context from the first call is the one that is kept.
	 */
	static FavoriteDbAdapter instance = null;
	
	static String getLogTag() {
		return logTag;
	}

	static String getDatabasePath() {
		return databasePath;
	}

	public FavoriteDbAdapter(Context context) {
		this.context = context;
		// The path is resolved only once per process, so a later context does not move the
		// database.
		if (null == databasePath) {
			databasePath = FilePaths.getSaveRootDir(context);
		}
		String DATABASE_NAME = "favorites.db";
		// Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Only stored
		// versions 4 and 5 keep their rows; every other version drops the tables and recreates
		// them.
		int DATABASE_VERSION = 6;

		helper = new FavoriteDbHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Every caller shares one adapter. Later context arguments are ignored once the first adapter
	 * exists.
	 */
	public static FavoriteDbAdapter getInstance(Context context){
		if(null == instance){
			instance = new FavoriteDbAdapter(context);
		}
		return instance;
	}

	/**
	 * Opens and migrates the favorites file. Being a static nested class, it reaches the outer
	 * static getDatabasePath, not Context.getDatabasePath.
	 */
	private static class FavoriteDbHelper extends SQLiteOpenHelper {

		public FavoriteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			// The name argument is not used. An absolute path makes SQLiteOpenHelper open the file
			// in the save root directory instead of the app's default database folder.
			super(context, getDatabasePath() + "favorites.db", factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// On a freshly created table _id is column 0 and Tags is column 22.
			// removeTagFromEntries and addTagToEntries read Tags by that position, so new columns
			// must go after Tags.
			db.execSQL("CREATE TABLE favListV0 (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "poi_name" + " TEXT,"
					+ "poi_image_id" + " INTEGER,"
					+ "poi_image_name" + " TEXT,"
					+ "poi_photo_path" + " TEXT,"
					+ "category_name" + " TEXT,"
					+ "phone_number" + " TEXT,"
					+ "location" + " TEXT,"
					+ "lat" + " REAL,"
					+ "lon" + " REAL,"
					+ "buffer_string" + " TEXT,"
					+ "buffer_index" + " INTEGER,"
					+ "basic_option" + " INTEGER,"
					+ "extra_option" + " INTEGER,"
					+ "region" + " TEXT,"
					+ "create_time" + " LONG,"
					+ "use_frequency" + " INTEGER,"
					+ "CRoad" + " INTEGER,"
					+ "UUID" + " TEXT,"
					+ "server_update_time" + " INTEGER,"
					+ "UpdateTime" + " INTEGER,"
					+ "version" + " INTEGER,"
					+ "Tags" + " TEXT"
					+ ");");
			// Holds one row at most, through ensureSyncTimeStamp. Column 1 (server time) and
			// column 2 (client time) are read by position in getLastSyncServerTime and
			// getLastUpdateClientTime.
			db.execSQL("CREATE TABLE syncTimeStamp (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "server_update_time" + " LONG,"
					+ "client_update_time" + " LONG"
					+ ");");
			// Column 1 is the tag name and column 2 the comma list of favorite _id values.
			// getAllTags and getFavTagById read them by position.
			db.execSQL("CREATE TABLE categoryTags (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "favorite_tag_name" + " TEXT,"
					+ "has_the_tag_raw_id_of_items_in_favorite_table" + " TEXT,"
					+ "tag_create_time" + " LONG,"
					+ "tag_update_time" + " LONG"
					+ ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			getLogTag();
			new StringBuilder().append("onUpgrade() Upgrading from version ").append(oldVersion).append(" to ").append(newVersion);
			// Version 5 only needs the new columns and the tag table. Version 4 also needs the
			// sync table first, which is why createSyncTimeStampTable runs before
			// upgradeToVersion6. A stored version of 3, for example, falls to the last branch and
			// loses all favorites.
			if (oldVersion == 5 && newVersion == 6) {
				upgradeToVersion6(db);
			}
			else if (oldVersion == 4) {
				createSyncTimeStampTable(db);
				upgradeToVersion6(db);
			} else {
				db.execSQL("DROP TABLE IF EXISTS favListV0");
				db.execSQL("DROP TABLE IF EXISTS syncTimeStamp");
				onCreate(db);
			}
		}
		
		/**
		 * Appends the five sync columns to an existing favorites table and creates the tag table
		 * that older files lack.
		 */
		void upgradeToVersion6(final SQLiteDatabase db){
			getLogTag();
			db.execSQL("ALTER TABLE favListV0 ADD COLUMN UUID INTEGER");
			db.execSQL("ALTER TABLE favListV0 ADD COLUMN server_update_time INTEGER");
			db.execSQL("ALTER TABLE favListV0 ADD COLUMN UpdateTime INTEGER");
			db.execSQL("ALTER TABLE favListV0 ADD COLUMN version INTEGER");
			db.execSQL("ALTER TABLE favListV0 ADD COLUMN Tags TEXT");
			
			// Zeroing the server time makes getLastSyncServerTime return 0 after the upgrade, so
			// the next sync treats every server change as new.
			db.execSQL("UPDATE syncTimeStamp SET " + "server_update_time" + " = 0 ");

			db.execSQL("CREATE TABLE categoryTags (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "favorite_tag_name" + " TEXT,"
					+ "has_the_tag_raw_id_of_items_in_favorite_table" + " TEXT,"
					+ "tag_create_time" + " LONG,"
					+ "tag_update_time" + " LONG"
					+ ");");
		}
		
		/**
		 * Used only for version 4 files, whose schema has no sync table yet.
		 */
		void createSyncTimeStampTable(SQLiteDatabase db){
			getLogTag();
			db.execSQL("CREATE TABLE syncTimeStamp (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "server_update_time" + " LONG,"
					+ "client_update_time" + " LONG"
					+ ");");
		}
	}
	
	@Override
	public SQLiteOpenHelper getHelper() {
		return helper;
	}
	
	@Override
	public String getTableName() {
		return "favListV0";
	}
	
	@Override
	public int getMaxCount() {
		// Also used as the LIMIT for the tag and sync-row queries below.
		return 10000;
	}
	
	public String getSyncTableName(){ return "syncTimeStamp"; }
	
	/**
	 * Passing false selects the UUID path of insertEntry: rows whose UUID is already stored are
	 * overwritten, and the rest are inserted.
	 */
	public void importEntriesFromJson(JSONArray jsonArray){
		insertEntriesFromJson(jsonArray, false);
	}
	
	/**
	 * Replaces all favorites with the array contents. The table is emptied first only if the
	 * base-class query finds rows. An exception during that check is printed, and the insert still
	 * runs.
	 */
	public void syncEntriesFromJson(JSONArray jsonArray, boolean isForDestination){
		
		Cursor cursor = queryLatest();
		
		try {
			int count = cursor.getCount();
			if (count > 0)
				deleteAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		insertEntriesFromJson(jsonArray, isForDestination);
		jsonArray.toString();
	}
	
	/**
	 * Walks the array from last to first, so the last element is stored first and gets the lowest
	 * _id. A missing or mistyped key throws JSONException, which skips only that element. Null or
	 * empty input stores nothing.
	 */
	public void insertEntriesFromJson(JSONArray jsonArray, boolean isBufferFav){

		if (null == jsonArray || jsonArray.length() <= 0)
			return;
		
		for (int i = jsonArray.length() - 1; i >= 0; i--) {
				
			SearchRecord poiData = new SearchRecord();
			
			try {
				JSONObject jo = jsonArray.getJSONObject(i);
				// Several JSON keys land in SearchRecord fields with different names, for example
				// PhoneNumber in region and BufferString in phone. toJsonObject maps them back the
				// same way.
				poiData.title = jo.getString("POIName");
				poiData.status = jo.getInt("POIImageID");
				poiData.address = jo.getString("POIImageName");
				poiData.note = jo.getString("PhotoPath");
				poiData.category = jo.getString("CategoryName");
				poiData.region = jo.getString("PhoneNumber");
				poiData.imageUrl = jo.getString("Location");
				poiData.latitude = jo.getDouble("Lat");
				poiData.longitude = jo.getDouble("Lon");
				poiData.phone = jo.getString("BufferString");
				poiData.sortOrder = jo.getInt("BufferIndex");
				poiData.pageIndex = jo.getInt("BasicOption");
				poiData.retryCount = jo.getInt("ExtraOption");
				// A server value such as "A B" is stored as "A,B". See formatRegion.
				poiData.code = formatRegion(jo.getString("Region"));
				poiData.priority = jo.getInt("CRoad");
				
				// Parsed in the device's default time zone. If parsing fails, createdTime stays 0
				// and the entry is still stored.
				String dateString = jsonArray.getJSONObject(i).getString("CreatedTime");
				long createdTime = 0;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = sdf.parse(dateString);
					createdTime = date.getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				poiData.createdTime = createdTime;
				poiData.syncState = jo.getInt("ClickCount");
				poiData.extra = jo.getString("UUID");
				// Both times come from UpdateTime, so an imported row starts with equal
				// server_update_time and UpdateTime columns, as written by toContentValues.
				poiData.startTime = jo.getInt("UpdateTime");
				poiData.endTime = jo.getInt("UpdateTime");
				
				// Tags arrives as the text of a JSON array and is flattened into the local comma
				// form, so ["3","7"] becomes "3,7". Text that is not a valid array throws and
				// skips the whole entry.
				String favTags = jo.getString("Tags");
				String localTags = "";
				if(null != favTags){
					JSONArray array = new JSONArray(favTags);
					array.toString();
					if(array.length() > 0){
						for (int j = 0; j < array.length(); j++) {
							if(j == 0)
								localTags = localTags + array.get(j);
							else
								localTags = localTags + "," + array.get(j);
						}
					}
				}
				
				poiData.tagsJson = localTags;
				new StringBuilder().append("insertFavDataByJsonArray poiData.tags localTags").append(localTags);
				
				insertEntry(poiData, isBufferFav);
				new StringBuilder().append("i:").append(i).append(", ")
						.append(jsonArray.getJSONObject(i).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns a value made of exactly two space-separated parts into a comma pair. "A B" gives
	 * "A,B". "A B C" splits into three parts and comes back unchanged. So does "A  B", where the
	 * double space yields an empty middle part. "A " splits to one part, because split drops
	 * trailing empty strings. Null or empty input gives "".
	 */
	public String formatRegion(String s) {

		String tempRegionString = "";
		if(null == s || 0 >= s.length()) return tempRegionString;
		
		String[] tempStrings = s.split(" ");
		boolean validServerFormat =  null != tempStrings && 2 == tempStrings.length;
		
		if(validServerFormat)
			tempRegionString = tempStrings[0] + "," + tempStrings[1]; 
		else
			tempRegionString = s;
		
			return tempRegionString;
	}
	
	/**
	 * With isBufferFav false, every row goes out. With true, only rows whose startTime is below
	 * endTime go out, which are those edited locally after their last server time. Rows keep the
	 * base-class query order. An exception stops the walk, and the rows gathered so far are still
	 * returned.
	 */
	public String exportFavoritesJson(boolean isBufferFav) {
		
		JSONArray jsonArray = new JSONArray();
		Cursor cursor = queryLatest();
		try {
			if (cursor.moveToFirst()) {
				do {
					
					SearchRecord poiData = readRecord(cursor);
					JSONObject jsonObject = toJsonObject(poiData);
					// Local edits below set UpdateTime to the current seconds, which pushes
					// endTime above startTime.
					boolean isChanged = poiData.startTime < poiData.endTime;
					
					if(!isBufferFav)
						jsonArray.put(jsonObject);
					else if(isChanged)
						jsonArray.put(jsonObject);

				} while (cursor.moveToNext() == true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		new StringBuilder().append("").append(jsonArray.toString());
		return jsonArray.toString();
	}
	
	/**
	 * With isForDestination true, a row is added only if it has a title and no stored row has the
	 * same buffer_string (or, when that is empty, the same title and coordinates). A duplicate
	 * writes nothing and returns -1. With false, a matching UUID causes a full overwrite, and the
	 * result is then the count of updated rows, not a row id. A failed insert also returns -1.
	 */
	public long insertEntry(SearchRecord poiData, boolean isForDestination) {
		
		new StringBuilder().append("insertEntry() _data:").append(poiData.title).append(", uuid:").append(poiData.extra);
		
		long rawId = -1;
		if (isForDestination) {
			boolean isValidName = null != poiData.title;
			if(isValidName){
				
				Cursor cursor = null;
				long favAlreadyAddedRawId = -1;
				
				if(isForDestination){
					boolean isValid = null != poiData.phone && poiData.phone.length() > 0;
					if(isValid){
						String queryCondition = "buffer_string=?";
						String[] Columns = new String[] { "_id" };
						// The phone field is stored in buffer_string (see toContentValues), so
						// that column is the match key here.
						cursor = db.query(getTableName(), Columns, queryCondition, new String[] { poiData.phone }, null, null, null);
						boolean isFound = null != cursor && cursor.moveToFirst();
						if(isFound){
							favAlreadyAddedRawId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
						}
					} else {
						// Entries without a buffer string are matched through the base-class
						// coordinate lookup instead.
						favAlreadyAddedRawId = findIdByCoords(poiData.title, poiData.longitude, poiData.latitude);
					}
				}
				
				// AUTOINCREMENT ids start at 1, so only a positive id counts as a match.
				boolean isDuplicated = favAlreadyAddedRawId > 0;
				
				if(isDuplicated){
					new StringBuilder().append("update duplicated Item RawId(): ").append(favAlreadyAddedRawId);
				}
				else{
					// The base-class trim runs before each new row is added, on both paths.
					trimToLimit();
					ContentValues values = toContentValues(poiData);
					rawId = db.insert(getTableName(), null, values);
				}
				
				if (cursor != null)
					cursor.close();
				
			}
			
		} else {
			boolean isValid = null != poiData.extra && poiData.extra.length() > 0;
			// A null or empty UUID gives 0, so such entries are always inserted as new rows.
			long rawIdFind = isValid ? getRawIdByUuid(poiData.extra) : 0;
			boolean isInDb = rawIdFind > 0;
			if (isInDb){
				new StringBuilder().append("update uuid:").append(poiData.extra);
				rawId = updateEntryByRawId(poiData, rawIdFind);
			} else {
				trimToLimit();
				ContentValues values = toContentValues(poiData);
				rawId = db.insert(getTableName(), null, values);
			}
		}
		
		return rawId;
	}
	
	/**
	 * Fills every column except _id, so updateEntryByRawId overwrites the whole row. The version
	 * column comes from flags, which insertEntriesFromJson does not set.
	 */
	public ContentValues toContentValues(SearchRecord poiData) {
		
		ContentValues values = new ContentValues();
		values.put("poi_name", poiData.title); 
		values.put("poi_image_id", poiData.status);
		values.put("poi_image_name", poiData.address);
		values.put("poi_photo_path", poiData.note);
		values.put("category_name", poiData.category);
		values.put("phone_number", poiData.region);
		values.put("location", poiData.imageUrl);
		values.put("lat", poiData.latitude);
		values.put("lon", poiData.longitude);
		values.put("buffer_string", poiData.phone);
		values.put("buffer_index", poiData.sortOrder);
		values.put("basic_option", poiData.pageIndex);
		values.put("extra_option", poiData.retryCount);
		values.put("region", poiData.code);
		values.put("create_time", poiData.createdTime);
		values.put("use_frequency", poiData.syncState);
		
		values.put("CRoad", poiData.priority);
		values.put("UUID", poiData.extra);
		
		values.put("server_update_time", poiData.startTime);
		values.put("UpdateTime", poiData.endTime);
		
		values.put("Tags", poiData.tagsJson);
		values.put("version", poiData.flags);
		
		return values;
	}
	
	/**
	 * fID, ShareType, ShareFrom, Distance and UploadTime are fixed values, not read from the
	 * record.
	 */
	public JSONObject toJsonObject(SearchRecord poiData) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fID", 1);
			jsonObject.put("ShareType", 0);
			jsonObject.put("ShareFrom", "");
			jsonObject.put("POIName", poiData.title);
			jsonObject.put("POIImageID", poiData.status);
			String poiImageName = poiData.address;
			// A five-character image name gets a leading zero, so "12345" is sent as "012345".
			// Other lengths are sent unchanged.
			if (poiImageName != null && poiImageName.length() == 5)
				jsonObject.put("POIImageName", "0" + poiData.address);
			else
				jsonObject.put("POIImageName", poiData.address);
			jsonObject.put("PhotoPath", poiData.note);
			jsonObject.put("CategoryName", poiData.category);
			jsonObject.put("Location", poiData.imageUrl);
			jsonObject.put("Lat", poiData.latitude);
			jsonObject.put("Lon", poiData.longitude);
			jsonObject.put("BufferIndex", poiData.sortOrder);
			jsonObject.put("BasicOption", poiData.pageIndex);
			jsonObject.put("ExtraOption", poiData.retryCount);
			jsonObject.put("Region", poiData.code);
			jsonObject.put("ClickCount", poiData.syncState);
			jsonObject.put("Distance", 0);
			
			jsonObject.put("CRoad", poiData.priority);
			if (poiData.region == null)
				jsonObject.put("PhoneNumber", "");
			else
				jsonObject.put("PhoneNumber", poiData.region);
			jsonObject.put("BufferString", poiData.phone);
			jsonObject.put("UploadTime", "");

			jsonObject.put("UUID", poiData.extra);
			jsonObject.put("UpdateTime", poiData.endTime);
			
			// tagsJson must be non-null. Otherwise split throws a NullPointerException, which the
			// JSONException handler does not catch.
			String localTagsIdListString = poiData.tagsJson;
			String[] localItemsStrings = localTagsIdListString.split(",");
            if (null != localItemsStrings) 
            {  
                    JSONArray array = new JSONArray();  
                    // Empty pieces are dropped, so "3,,7" gives ["3","7"] and "" gives [].
                    for (int i = 0; i < localItemsStrings.length; i++) {  
                            if (0 < localItemsStrings[i].length()) {  
                                    array.put(localItemsStrings[i]);  
                            }  
                    }  
                    jsonObject.put("Tags", array);  
            } 
            else
            {
                    jsonObject.put("Tags", "[]" );
            }			

			// Uses the same pattern and default zone as the import parse. The Long millisecond
			// value is accepted by DateFormat.format, and the milliseconds are lost on the round
			// trip.
			jsonObject.put("CreatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(poiData.createdTime));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	/**
	 * The UUID is embedded as an escaped SQL literal. The result is the first matching _id, or -1
	 * when none matches or the query throws.
	 */
	public long getRawIdByUuid(String uuid) {
		
		long rawIdFind = -1;
		String stringForFilter = "UUID=" + DatabaseUtils.sqlEscapeString(uuid);
		String[] stringToCursor = new String[] { "_id" };
		Cursor cursor = db.query(true, getTableName(), stringToCursor, stringForFilter, null, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				rawIdFind = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return rawIdFind;
	}
	
	public long insertNewTag2(String name, String rawIdList) {

		ContentValues values = new ContentValues();
		values.put("favorite_tag_name", name);
		// Accepts list text such as "[1, 2, 3]" from ArrayList.toString and stores "1,2,3".
		String finalRawIdList = rawIdList.replace("[", "").replace("]", "").replace(" ", "");
		values.put("has_the_tag_raw_id_of_items_in_favorite_table", finalRawIdList);
		// Tag times are whole seconds since the epoch. Favorite create_time, by contrast, is in
		// milliseconds.
		long currentTimeInSecond = System.currentTimeMillis() / 1000;
		values.put("tag_create_time", currentTimeInSecond);
		values.put("tag_update_time", currentTimeInSecond);
		
		new StringBuilder().append("insertNewTag(), name:").append(name).append(", ravRwIdList:").append(finalRawIdList);
		return db.insert("categoryTags", null, values);
	}
	
	/**
	 * The row is created first if missing. Only client_update_time on row _id 1 changes, and the
	 * server time is left as it was.
	 */
	public boolean updateLastEditClientTime(){

		long currentTimeInSecond = System.currentTimeMillis() / 1000;
		
		new StringBuilder().append("update Last Edit Client Time()").append(currentTimeInSecond);
		ensureSyncTimeStamp();
		// Row "1" is the one ensureSyncTimeStamp creates. resetSync clears the AUTOINCREMENT
		// counter so a recreated row gets _id 1 again.
		boolean result = updateSyncClientTime(currentTimeInSecond, "1");
		return result;
	}
	
	public boolean updateSyncServerTime(long timeStamp){
		
		new StringBuilder().append("update Sync ServerTime()").append(timeStamp);
		ensureSyncTimeStamp();
		// The server and client columns both get the same stamp.
		boolean result = updateSyncTimeStampRow(timeStamp, timeStamp, "1");
		return result;
	}
	
	/**
	 * SQLite LIKE ignores ASCII case and treats % and _ as wildcards, so "home" matches "Home".
	 * String.valueOf turns a null name into "null".
	 */
	public boolean isTagExist2(String tagNameToCompare) {

		String stringForFilter = "favorite_tag_name LIKE ?";
		Cursor cursor = db.query(true, "categoryTags", null, stringForFilter, new String[] { String.valueOf(tagNameToCompare) }, null, null, null, null);
		
		boolean isExist = cursor != null && cursor.moveToNext();
		if (cursor != null)
			cursor.close();

		new StringBuilder().append("isTagExist(), result:").append(isExist);
		return isExist;
	}
	
	/**
	 * Reads column 1 of the first sync row. It returns 0 when there is no row.
	 */
	public long getLastSyncServerTime() {
		Cursor cursor = querySyncTimeStamp();
		long timeStamp = 0;
		
		try {
			if (cursor != null) {
				if(cursor.moveToFirst())
					timeStamp = cursor.getLong(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		new StringBuilder().append("get Last Sync ServerTime()").append(timeStamp);
		return timeStamp;
	}

	/**
	 * Reads column 2 of the first sync row. It returns 0 when there is no row.
	 */
	public long getLastUpdateClientTime() {
		Cursor cursor = querySyncTimeStamp();
		long timeStamp = 0;
		
		try {
			if (cursor != null) {
				if(cursor.moveToFirst())
					timeStamp = cursor.getLong(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		new StringBuilder().append("get Last Update ClientTime()").append(timeStamp);
		return timeStamp;
	}

	/**
	 * Deletes only the tag row. Entries still holding this tag id in their Tags column keep it
	 * until removeTagFromEntries runs.
	 */
	public boolean removeTagById2(long tagRawId) {

		new StringBuilder().append("removeTagById() , tag id:").append(tagRawId);
        String where = "_id=" + tagRawId ;
		int affectRow = db.delete("categoryTags", where, null);
		return affectRow > 0;
	}
	
	public void clearAllTags() {
		db.delete("categoryTags", null, null);
		// AUTOINCREMENT keeps its counter in sqlite_sequence. Deleting that entry lets the next
		// tag start again at _id 1.
		db.execSQL("delete from sqlite_sequence where name = 'categoryTags'");
	}

	/** True when the sync time row exists. */
	public boolean hasSyncInfo() {
		// countRows queries the sync table, not the favorites table.
		return countRows() > 0;
	}

	/** Drops the sync time row, so the next sync starts from server time 0 again. */
	public void resetSync() {
		db.delete(getSyncTableName(), null, null);
		// Clearing the counter makes the next ensureSyncTimeStamp row get _id 1, the row id the
		// sync updates target.
		db.execSQL("delete from sqlite_sequence where name = ?", new Object[] { getSyncTableName() });
	}
	
	/**
	 * Newest tags come first, at most getMaxCount of them. If a read throws, the tags read so far
	 * are returned.
	 */
	public ArrayList getAllTags() {
		ArrayList<FavoriteTag> list = new ArrayList<FavoriteTag>();
		Cursor cursor = db.query("categoryTags", null, null, null, null, null, "_id DESC", String.valueOf(getMaxCount()));
		try {
			while (cursor != null && cursor.moveToNext() == true) {
				long favTagRawId = cursor.getLong(0);
				String tagName = cursor.getString(1);
				String favRavRwIdListString = cursor.getString(2);
				new StringBuilder().append("tag raw id:").append(favTagRawId).append(", name: ").append(tagName).append(", favRavRwIdListString:").append(favRavRwIdListString);
				FavoriteTag tempFavoriteTag = new FavoriteTag(favTagRawId, tagName, favRavRwIdListString);
				list.add(tempFavoriteTag);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * _id is unique, so the filter yields at most one row. The result is that item, or null when
	 * no row has this id.
	 */
	public FavoriteItem getFavDataById2(long rawId) {
		
		new StringBuilder().append("getFavDataById(), id:").append(rawId);
		FavoriteItem result = null;

		String stringForFilterTag = "_id=" + rawId;
		Cursor cursor = db.query(true, getTableName(), null, stringForFilterTag, null, null, null, "_id DESC", null);
		try {
			while (cursor.moveToNext()) {
				FavoriteItem tempFavoriteItem = readItem(cursor);
				result = tempFavoriteItem;
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}

	/**
	 * Runs one query per id and keeps the list order. Ids with no row are skipped. Each id is
	 * pasted into the SQL text, so it must be numeric.
	 */
	public ArrayList getFavDataByRawIds(ArrayList<String> favRawIdList){
		
		new StringBuilder().append("getAllFavDataByFavRawIdList(), favRawIdList:").append(favRawIdList);
		ArrayList<FavoriteItem> favoriteItemList = new ArrayList<FavoriteItem>();
		
		for(int i = 0; i < favRawIdList.size(); i++){

			String stringForFilterTag = "_id=" + favRawIdList.get(i);
			Cursor cursor = db.query(true, getTableName(), null, stringForFilterTag, null, null, null, "_id DESC", null);
			
			try {
				while (cursor.moveToNext()) {

					FavoriteItem tempFavoriteItem = readItem(cursor);
					favoriteItemList.add(tempFavoriteItem);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}

		}
		return favoriteItemList;
	}
	
	public FavoriteTag getFavTagById(long rawId) {
		
		new StringBuilder().append("getFavTagDataByRawId(), id:").append(rawId);
		FavoriteTag result = null;

		String stringForFilterTag = "_id=" + rawId;
		Cursor cursor = db.query(true, "categoryTags", null, stringForFilterTag, null, null, null, "_id DESC", null);
		
		try {
			while (cursor.moveToNext()) {

				String tagName = cursor.getString(1);
				String tempFavRawIdLisString = cursor.getString(2);
				// A null or empty id list becomes "", so callers always get a non-null string.
				String favRawIdList = null == tempFavRawIdLisString || 0 >= tempFavRawIdLisString.length() ? "" : tempFavRawIdLisString;
				result = new FavoriteTag(rawId, tagName, favRawIdList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Returns false when no tag has this id.
	 */
	public boolean renameTag(long rawId, String newName) {

		boolean isSuccess = false;
		String stringForFilter = "_id=" + rawId ;
		ContentValues values = new ContentValues();
		values.put("favorite_tag_name", newName);
		long currentTimeInSecond = System.currentTimeMillis() / 1000;
		values.put("tag_update_time", currentTimeInSecond);
		int affectRow = db.update("categoryTags", values, stringForFilter, null);

		if(affectRow > 0)
			isSuccess = true;
		return isSuccess;
	}

	/**
	 * Rebuilds the entry's comma list without exact matches of the tag id. Removing "3" from
	 * "3,7,3" leaves "7". A null Tags value is stored as "". Ids with no row are passed over until
	 * one is found.
	 */
	public boolean removeTagFromEntries(String tagRawIdToRemove4Id, ArrayList<String> itemRawIdList) {

		boolean isSuccess = false;
		
		for(int j = 0; j < itemRawIdList.size(); j++)
		{
			String stringForFilter = "_id=" + itemRawIdList.get(j);
			Cursor cursor = db.query(true, getTableName(), null, stringForFilter, null, null, null, "_id DESC", null);
			try {
				// only the first entry that is found gets processed
				if (cursor.moveToNext()) {

					String tagsString = cursor.getString(22);
					String oriTags = tagsString;
					String retainedTags = "";
	                if(null != tagsString)
	                {
	                	String[] tagsStrings = tagsString.split(",");  
	                	for (int i = 0; i < tagsStrings.length; i++) {
	                		String tagName = tagsStrings[i];
	                		if(!tagRawIdToRemove4Id.equals(tagName)){
	                			if(retainedTags.length() == 0)
	                				retainedTags = retainedTags + tagsStrings[i];
	                			else
	                				retainedTags = retainedTags + "," + tagsStrings[i];
	                		}
	                	}
	                }
	                
					new StringBuilder().append("oriTags:").append(oriTags);
					new StringBuilder().append("newTags:").append(retainedTags);

					ContentValues values = new ContentValues();
					values.put("Tags", retainedTags);
					long currentTimeInSecond = System.currentTimeMillis() / 1000;
					// Bumping UpdateTime marks the entry for export by exportFavoritesJson(true).
					values.put("UpdateTime", currentTimeInSecond);
					int affectRow = db.update(getTableName(), values, stringForFilter, null);
					
					if (affectRow > 0)
						isSuccess = true;
					return isSuccess;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Appends the given text to each entry's tag list. "3,7" plus "9" gives "3,7,9", an empty list
	 * gives "9", and an id already present is added again. The result reflects the last update
	 * made. It is false for an empty list or when no id exists.
	 */
	public boolean addTagToEntries(String tagsRawIdListString, ArrayList<String> itemRawIdList) {
		
		boolean isSuccess = false;
		for(int j = 0; j < itemRawIdList.size(); j++)
		{
			String queryCondition = "_id=" + itemRawIdList.get(j);
			Cursor cursor = db.query(true, getTableName(), null, queryCondition, null, null, null, null, null);
			try {
				while (cursor.moveToNext()) {

	                String tagsString = cursor.getString(22);
	                String oldTagsString = tagsString;
	                String newTagsString = tagsString;
	                if(null != oldTagsString && 0 < oldTagsString.length())
	                	newTagsString = oldTagsString + "," + tagsRawIdListString;
	                else
	                	newTagsString = tagsRawIdListString;
	                
					new StringBuilder().append("_id:").append(itemRawIdList.get(j)).append(", name:").append(cursor.getString(1))
							.append(", oriTags:").append(oldTagsString)
							.append(", newTags:").append(newTagsString);

					ContentValues values = new ContentValues();
					values.put("Tags", newTagsString);
					long currentTimeInSecond = System.currentTimeMillis() / 1000;
					values.put("UpdateTime", currentTimeInSecond);
					int affectRow = db.update(getTableName(), values, "_id=" + cursor.getString(0), null);
					
					isSuccess = affectRow > 0;
					// stop at the first entry that could not be updated
					if (!isSuccess)
						return isSuccess;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return isSuccess;
	}

	/**
	 * Looks up the row first, so an unknown id returns false without updating anything. A
	 * successful rename also stamps UpdateTime in seconds.
	 */
	public boolean editEntryNameByRawId(String newName, int rawId) {

		new StringBuilder().append("editEntryNameByRawId(), id:").append(rawId).append(", newName:").append(newName);
		boolean isSuccess = false;
		String stringForFilter = "_id=" + rawId;
		Cursor cursor = db.query(true, getTableName(), null, stringForFilter, null, null, null, null, null);
		try {
			if (cursor.moveToNext()) {

				ContentValues values = new ContentValues();
				values.put("poi_name", newName);
				long currentTimeInSecond = System.currentTimeMillis() / 1000;
				values.put("UpdateTime", currentTimeInSecond);
				int affectRow = db.update(getTableName(), values, "_id=" + cursor.getString(0), null);

				if (affectRow > 0)
					isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isSuccess;
	}
	
	/**
	 * Updates by _id directly, without a lookup. An unknown id returns false.
	 */
	public boolean updateFavDataTagsAndName(long rawId, FavoriteItem favoriteItem) {

		boolean isSuccess = false;
		String stringForFilter = "_id=" + rawId ;
		
		ContentValues values = new ContentValues();
		values.put("poi_name", favoriteItem.name);
		values.put("Tags", favoriteItem.tagsJson);
		long currentTimeInSecond = System.currentTimeMillis() / 1000;
		values.put("UpdateTime", currentTimeInSecond);
		int affectRow = db.update("favListV0", values, stringForFilter, null);

		if(affectRow > 0)
			isSuccess = true;
		
		new StringBuilder().append("updateFavDataTagsAndName() new name:").append(favoriteItem.name)
				.append(", new tags:").append(favoriteItem.tagsJson);
		return isSuccess;
	}

	public boolean updateFavDataTags(long rawId, String tags) {

		String stringForFilter = "_id=" + rawId;
		ContentValues values = new ContentValues();
		values.put("Tags", tags);
		long currentTimeInSecond = System.currentTimeMillis() / 1000;
		values.put("UpdateTime", currentTimeInSecond);
		int affectRow = db.update("favListV0", values, stringForFilter, null);

		return affectRow > 0;
	}
	
	/**
	 * The row must match both the address, by LIKE, and extraFlag as its _id. The result reflects
	 * the last matched row.
	 */
	public boolean updateEntryFrequency(FavoriteItem favoriteItem) {

		boolean isSuccess = false;
		String stringForFilter = "location LIKE ? AND _id=" + favoriteItem.extraFlag;

		Cursor cursor = db.query(true, getTableName(), null, stringForFilter, new String[] { String.valueOf(favoriteItem.address) }, null, null, null, null);
		try {
			while (cursor.moveToNext()) {

				ContentValues values = new ContentValues();
				values.put("use_frequency", favoriteItem.flag);
				int affectRow = db.update(getTableName(), values, "_id=" + cursor.getString(0), null);
				isSuccess = affectRow > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		new StringBuilder().append("updateEntryFrequency(), isSuccess:").append(isSuccess);
		return isSuccess;
	}

	/**
	 * Strips brackets and spaces the same way insertNewTag2 does before storing the list.
	 */
	public boolean updateFavRawIdListOfTagDataByTagRawId(long rawId, String favRavRwIdList) {

		String stringForFilter = "_id=" + rawId ;
		ContentValues values = new ContentValues();
		String finalRawIdListString = favRavRwIdList.replace("[", "").replace("]", "").replace(" ", "");
		values.put("has_the_tag_raw_id_of_items_in_favorite_table", finalRawIdListString);
		long currentTimeInSecond = System.currentTimeMillis() / 1000;
		values.put("tag_update_time", currentTimeInSecond);
		new StringBuilder().append("updateFavRawIdListOfTagDataByTagRawId(), id:").append(rawId)
				.append(", favRawidListString:").append(finalRawIdListString);
		int affectRow = db.update("categoryTags", values, stringForFilter, null);
		
		return affectRow > 0;
	}

	/**
	 * Counts sync rows. hasSyncInfo and ensureSyncTimeStamp use it to tell whether the single row
	 * exists.
	 */
	public int countRows() {
		String[] columns = null;
		String where = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = "_id DESC";
		String limit = String.valueOf(getMaxCount());
		
		Cursor cursor = db.query(getSyncTableName(), columns, where, selectionArgs, groupBy, having, orderBy, limit);
		int count = 0;
		try {
			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return count;
	}

	public long insertSyncTimeStamp(long serverUpdateTime, long clientUpdateTime) {

		ContentValues values = new ContentValues();
		values.put("server_update_time", serverUpdateTime);
		values.put("client_update_time", clientUpdateTime);
		return db.insert(getSyncTableName(), null, values);
	}

	/**
	 * Runs before each sync-time update so that row _id 1 is there to update. A new row starts
	 * with server time 0.
	 */
	public void ensureSyncTimeStamp(){
		int count = countRows();
		if(count <= 0)
		{
			long serverTimeStamp = 0;
			// Current seconds plus 60*60*8, which is 28800 seconds.
			long clientTimeStamp = System.currentTimeMillis() / 1000 + 60 * 60 * 8;
			insertSyncTimeStamp(serverTimeStamp, clientTimeStamp);
		}
	}

	/**
	 * Columns come back in table order (_id, server, client), matching the indices used by the
	 * getters. The caller must close the cursor.
	 */
	public Cursor querySyncTimeStamp() {
		Cursor cursor = db.query(true, getSyncTableName(), null, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * Checks that the row exists first. It returns false when the row is missing or the query
	 * throws.
	 */
	public boolean updateSyncTimeStampRow(long serverUpdateTime, long clientUpdateTime, String rowId) {
		
		String stringForFilter = "_id=" + rowId ;
		Cursor cursor = db.query(true, getSyncTableName(), null, stringForFilter, null, null, null, null, null);
		try {
			if (cursor.moveToNext()) {

				ContentValues values = new ContentValues();
				values.put("server_update_time", serverUpdateTime);
				values.put("client_update_time", clientUpdateTime);
				int affectRow = db.update(getSyncTableName(), values, "_id=" + cursor.getString(0), null);
				boolean isSuccess = affectRow > 0;
				return isSuccess;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return false;
	}

	/**
	 * Same lookup as updateSyncTimeStampRow, but leaves server_update_time untouched.
	 */
	public boolean updateSyncClientTime(long clientUpdateTime, String rowId) {
		
		String stringForFilter = "_id=" + rowId ;
		Cursor cursor = db.query(true, getSyncTableName(), null, stringForFilter, null, null, null, null, null);
		try {
			if (cursor.moveToNext()) {

				ContentValues values = new ContentValues();
				values.put("client_update_time", clientUpdateTime);
				int affectRow = db.update(getSyncTableName(), values, "_id=" + cursor.getString(0), null);
				boolean isSuccess = affectRow > 0;
				return isSuccess;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return false;
	}

	/**
	 * Returns the number of rows changed, 0 or 1 since _id is unique.
	 */
	public long updateEntryByRawId(SearchRecord poiData, long rawId){

		String stringForFilter = "_id=" + rawId ;
		ContentValues values = toContentValues(poiData);
		return db.update("favListV0", values, stringForFilter, null);
	}

	/**
	 * Setting both times to the server value makes them equal, so exportFavoritesJson(true) skips
	 * the row until it is edited again. Returns the count of updated rows, or -1 when no row has
	 * this UUID.
	 */
	public long updateServerSyncInfoByUuid(String uuidString, long lastServerUpdateTime, int syncServerVersion) {

		new StringBuilder().append("UUID:").append(uuidString).append(", lastServerUpdateTime:").append(lastServerUpdateTime)
				.append(", syncServerVersion:").append(syncServerVersion);
		
		String stringForFilter = "UUID=" + DatabaseUtils.sqlEscapeString(uuidString);
		String[] stringToCursor = new String[]{ "_id" };
		Cursor cursor = db.query(true, getTableName(), stringToCursor, stringForFilter, null, null, null, null, null);
		try {
			if(cursor != null && cursor.moveToFirst()) 
			{
				ContentValues values = new ContentValues();
				values.put("server_update_time", lastServerUpdateTime);
				values.put("UpdateTime", lastServerUpdateTime);
				values.put("version", syncServerVersion);
				int affectRow = db.update(getTableName(), values, "_id=" + cursor.getString(0), null);
				return affectRow;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}

}
