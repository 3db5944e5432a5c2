/*
 * Stores place records in a size-capped SQLite table whose name and capacity come from subclasses,
 * using the db handle opened by DbConnection. Each insert method first calls trimToLimit, which
 * deletes the row with the lowest _id once count reaches getMaxCount, then fills one ContentValues
 * row from a FavoriteItem, PlaceItem or PoiInfo and inserts it. loadAll and searchByName read rows
 * highest-_id-first into FavoriteItem objects through readItem, recording their _id values in the
 * shared ids list. The find methods return the first matching _id or -1, and the delete methods
 * remove rows by _id. Only loadAll calls openDatabase itself; the other methods use db directly,
 * so the database must already be open.
 */
package app.db;

import app.settings.SearchFacade;
import app.util.AppConfig;
import util.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PlaceItem;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.SearchRecord;
import com.tortafen.navi.jni.CitusApi;

import java.util.ArrayList;
import java.util.UUID;

public abstract class PoiTableAdapter extends DbConnection {

    public static final boolean DEBUG = AppConfig.debug;
    private static final String TAG = AppConfig.favoritePrefix + "BaseDBAdapter";

    public abstract String getTableName();

    public abstract int getMaxCount();


    /**
     * Holds the _id values of the rows last read. loadAll replaces this list, while searchByName
     * creates it only when it is null and otherwise appends to it.
     */
    ArrayList ids;

    public ArrayList getIds() {
        return this.ids;
    }

    /**
     * Removes the oldest row when the table has reached its maximum size.
     */
    void trimToLimit() {
        // count is capped by its own LIMIT at getMaxCount, so equality holds exactly when the
        // table has at least that many rows besides _id 0. For example, with a maximum of 50 and
        // 50 rows, the row with the smallest _id is deleted before the new insert.
        if (count() == getMaxCount()) {
            deleteRow(minId());
        }
    }

    /**
     * @return the smallest id, -1 when the query fails.
     */
    public int minId() {
        int id = -1;
        String sql = "SELECT MIN(_id) FROM " + getTableName();
        String[] projection = {};
        // The projection array is empty because the SQL has no ? placeholders to bind.
        Cursor cursor = db.rawQuery(sql, projection);
        try {
            // MIN over an empty table still returns one row, holding NULL.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * Opens the database, reads up to getMaxCount rows through queryLatest, and returns them as
     * FavoriteItem objects with their _id values placed in a fresh ids list. An exception while
     * reading is printed, and the items collected so far are returned.
     */
    public ArrayList loadAll() {
        openDatabase();
        Cursor cursor = queryLatest();
        ids = new ArrayList();
        ArrayList items = new ArrayList();
        try {
            FavoriteItem dbItem;
            while (cursor.moveToNext()) {
                int count = cursor.getCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        // Column 0 is read as the row's _id.
                        long id = cursor.getLong(0);
                        ids.add(id);
                        dbItem = readItem(cursor);
                        items.add(dbItem);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // release runs after the cursor is closed, pairing with the openDatabase call at the
        // start.
        release();
        return items;
    }

    /**
     * Unlike loadAll, this neither opens the database nor clears ids, so the matched _id values
     * are appended to whatever ids already holds.
     */
    public ArrayList searchByName(String name) {
        Cursor cursor = queryByName(name);
        ArrayList items = new ArrayList();
        if (ids == null) {
            ids = new ArrayList();
        }
        try {
            FavoriteItem dbItem;
            while (cursor.moveToNext()) {
                int count = cursor.getCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        long id = cursor.getLong(0);
                        ids.add(id);
                        dbItem = readItem(cursor);
                        items.add(dbItem);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public Cursor queryLatest() {
        Cursor cursor = null;
        // Highest _id first, limited to getMaxCount rows; the limit is passed as text, so 50
        // becomes "50".
        String orderBy = "_id" + " DESC";
        String limit = getMaxCount() + "";
        cursor = db.query(getTableName(), null, null, null, null, null, orderBy, limit);
        return cursor;
    }

    public Cursor queryByName(String name) {
        Cursor cursor = null;
        // The name is placed inside the selection text rather than bound as an argument, so its
        // quotes are escaped first. For example, "cafe" gives poi_name LIKE '%cafe%', a substring
        // match.
        name = AppUtils.DataHelper.escapeSqlQuotes(name);
        String selection = "poi_name" + " LIKE '%" + name + "%'";
        String orderBy = "_id" + " DESC";
        String limit = null;
        // Returns distinct rows with the highest _id first and no row limit.
        cursor = db.query(true, getTableName(), null,
                selection, null, null, null, orderBy, limit);
        return cursor;
    }

    /**
     * @return -1 if failed.
     */
    public long insertItem(FavoriteItem dbItem) {
        // rowId starts at 0, so a null item returns 0, while a failed insert returns db.insert's
        // -1.
        long rowId = 0;
        if (dbItem != null) {
            // Trimming before the insert frees a slot when the table is full.
            trimToLimit();
            ContentValues initialValues = new ContentValues();
            initialValues.put("poi_name", dbItem.name);
            initialValues.put("poi_image_id", -1);
            initialValues.put("poi_image_name", "");
            // Several columns reuse item fields: description goes in poi_photo_path, regionCode in
            // buffer_string, addressText in region, flag in use_frequency and memo in UUID.
            initialValues.put("poi_photo_path",
                    dbItem.description);
            if (dbItem.extra == null) {
                initialValues
                        .put("category_name", "");
            } else {
                initialValues
                        .put("category_name", dbItem.extra);
            }
            initialValues.put("phone_number", dbItem.phone);
            initialValues.put("location", dbItem.address);
            initialValues.put("lat", dbItem.latitude);
            initialValues.put("lon", dbItem.longitude);

            if (dbItem.regionCode == null) {
                initialValues.put("buffer_string", "");
            } else {
                initialValues.put("buffer_string",
                        dbItem.regionCode);
            }
            initialValues.put("buffer_index", -1);
            initialValues.put("basic_option", dbItem.iconType);
            initialValues.put("extra_option", 0);
            if (dbItem.addressText == null) {
                initialValues.put("region", "");
            } else {
                initialValues.put("region",
                        dbItem.addressText);
            }
            initialValues.put("create_time",
                    System.currentTimeMillis());
            initialValues.put("use_frequency", dbItem.flag);
            initialValues.put("CRoad", dbItem.roadId);
            // Items without a UUID get a new one.
            if (dbItem.memo.length() == 0) {
                dbItem.memo = UUID.randomUUID().toString();
            }
            initialValues.put("UUID", dbItem.memo);
            initialValues.put("server_update_time", dbItem.extra1);
            // UpdateTime is in seconds, while create_time is in milliseconds.
            initialValues.put("UpdateTime", System.currentTimeMillis() / 1000);
            initialValues.put("Tags", dbItem.tagsJson);

            initialValues.put("version", -1);

            rowId = db.insert(getTableName(), null,
                    initialValues);
        }
        return rowId;
    }

    /**
     * @return -1 if failed.
     */
    public long insertPoi(PlaceItem poi, int poiType) {
        // Builds the same layout as insertItem but from a PlaceItem. No UUID column is written,
        // imagesJson goes in phone_number, and locationKey goes in location.
        long rowId = 0;
        if (poi != null) {
            trimToLimit();
            ContentValues initialValues = new ContentValues();
            initialValues.put("poi_name", poi.name);
            initialValues.put("poi_image_id", -1);
            initialValues.put("poi_image_name", "");
            initialValues.put("poi_photo_path", "");
            initialValues.put("category_name", "");
            String tmp = poi.imagesJson;
            initialValues.put("phone_number", tmp == null ? "" : tmp);
            tmp = poi.locationKey;
            initialValues.put("location", tmp == null ? "" : tmp);

            GeoPoint latlng = poi.toLatLng();

            // lat takes the GeoPoint's getX() and lon takes getY().
            initialValues.put("lat", latlng.getX());
            initialValues.put("lon", latlng.getY());

            initialValues.put("buffer_string", poi.getDescription());

            initialValues.put("buffer_index", -1);
            initialValues.put("basic_option", poiType);
            initialValues.put("extra_option", 0);
            // region holds the name that SearchFacade.AdminAreas.adminNameOf returns for the
            // point.
            initialValues.put("region", SearchFacade.AdminAreas.adminNameOf(latlng));
            initialValues.put("create_time", System.currentTimeMillis());
            initialValues.put("use_frequency", 0);
            initialValues.put("CRoad", 0);
            initialValues.put("server_update_time", 0);
            initialValues.put("UpdateTime", System.currentTimeMillis() / 1000);
            initialValues.put("Tags", "");

            initialValues.put("version", -1);

            rowId = db.insert(getTableName(), null,
                    initialValues);
        }
        return rowId;
    }

    public long insertResult(PoiInfo poiInfo, int poiType) {
        // Writes a PoiInfo row without a UUID column. poiInfo.result must be non-null, because its
        // x, y and roadid_and_se are read unconditionally.
        long rowId = 0;
        if (poiInfo != null) {
            trimToLimit();
            ContentValues initialValues = new ContentValues();
            initialValues.put("poi_name", poiInfo.title);
            initialValues.put("poi_image_id", -1);
            initialValues.put("poi_image_name", "");
            initialValues.put("poi_photo_path", "");
            initialValues.put("category_name", "");
            String tmp = poiInfo.tel;
            initialValues.put("phone_number", tmp == null ? "" : tmp);

            // The result's x and y pass through the projection call before being stored, again
            // with getX as lat and getY as lon.
            GeoPoint latlng = CitusApi.PROJ_MaptoWGS84(poiInfo.result.x, poiInfo.result.y);
            initialValues.put("lat", latlng.getX());
            initialValues.put("lon", latlng.getY());

            tmp = "";
            // buffer_string gets bodyInfo.ubcode, or an empty string when either is null.
            // findIdByCoords only matches rows whose buffer_string is empty.
            if (poiInfo.bodyInfo != null && poiInfo.bodyInfo.ubcode != null) {
                tmp = poiInfo.bodyInfo.ubcode;
            }
            initialValues.put("buffer_string", tmp);
            // Types 15 and 9 store an empty location instead of the address.
            if (poiType == 15 || poiType == 9) {
                initialValues.put("location", "");
            } else {
                tmp = poiInfo.address;
                initialValues.put("location", tmp == null ? "" : tmp);
            }
            initialValues.put("buffer_index", -1);
            initialValues.put("basic_option", poiType);
            initialValues.put("extra_option", 0);
            tmp = poiInfo.zipCode;
            initialValues.put("region", tmp == null ? "" : tmp);
            initialValues.put("create_time", System.currentTimeMillis());
            initialValues.put("use_frequency", 0);
            initialValues.put("CRoad", poiInfo.result.roadid_and_se);
            initialValues.put("server_update_time", 0);
            initialValues.put("UpdateTime", System.currentTimeMillis() / 1000);
            initialValues.put("Tags", "");

            initialValues.put("version", -1);

            rowId = db.insert(getTableName(), null,
                    initialValues);
        }
        return rowId;
    }

    public long insertResultNamed(PoiInfo poiInfo, String named) {
        // Shortcut that stores the result with poiType 4 under the caller's name.
        return insertResultWithName(poiInfo, 4, named);
    }


    /**
     * @param named name stored as the POI name
     */
    public long insertResultWithName(PoiInfo poiInfo, int poiType, String named) {
        // Produces the same row as insertResult, except that poi_name comes from named instead of
        // poiInfo.title and a freshly generated UUID is stored.
        long rowId = 0;
        if (poiInfo != null) {
            trimToLimit();
            ContentValues initialValues = new ContentValues();
            initialValues.put("poi_name", named);
            initialValues.put("poi_image_id", -1);
            initialValues.put("poi_image_name", "");
            initialValues.put("poi_photo_path", "");
            initialValues.put("category_name", "");
            String tmp = poiInfo.tel;
            initialValues.put("phone_number", tmp == null ? "" : tmp);

            GeoPoint latlng = CitusApi.PROJ_MaptoWGS84(poiInfo.result.x, poiInfo.result.y);
            initialValues.put("lat", latlng.getX());
            initialValues.put("lon", latlng.getY());

            tmp = "";
            if (poiInfo.bodyInfo != null && poiInfo.bodyInfo.ubcode != null) {
                tmp = poiInfo.bodyInfo.ubcode;
            }
            initialValues.put("buffer_string", tmp);
            if (poiType == 15 || poiType == 9) {
                initialValues.put("location", "");
            } else {
                tmp = poiInfo.address;
                initialValues.put("location", tmp == null ? "" : tmp);
            }
            initialValues.put("buffer_index", -1);
            initialValues.put("basic_option", poiType);
            initialValues.put("extra_option", 0);
            tmp = poiInfo.zipCode;
            initialValues.put("region", tmp == null ? "" : tmp);
            initialValues.put("create_time", System.currentTimeMillis());
            initialValues.put("use_frequency", 0);
            initialValues.put("CRoad", poiInfo.result.roadid_and_se);

            // This local variable named UUID shadows the imported class, so the call uses the
            // fully qualified java.util.UUID.
            final String UUID = java.util.UUID.randomUUID().toString();
            initialValues.put("UUID", UUID);

            initialValues.put("server_update_time", 0);
            initialValues.put("UpdateTime", System.currentTimeMillis() / 1000);
            initialValues.put("Tags", "");

            initialValues.put("version", -1);

            rowId = db.insert(getTableName(), null,
                    initialValues);
        }
        return rowId;
    }

    /**
     * Returns the first _id whose location and poi_name match by parameterized LIKE among rows
     * with basic_option 5, or -1. Without % in the arguments, LIKE acts as equality that ignores
     * ASCII case, so "Home" matches "home".
     */
    public long findIdByNameAndLocation(String name, String location) {
        long rowId = -1;
        String[] projection = new String[]{
                "_id"
        };
        String selection = "location" + " LIKE ?"
                + " AND " + "poi_name" + " LIKE ?"
                + " AND " + "basic_option" + " =5";
        // String.valueOf turns a null argument into the text "null" instead of binding NULL.
        String[] selectionArgs = new String[]{
                String.valueOf(location), String.valueOf(name)
        };
        Cursor cursor = db.query(true, getTableName(), projection,
                selection, selectionArgs, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowId;

    }

    /**
     * Returns the first _id whose buffer_string matches buffer by LIKE, or -1; any % or _ in
     * buffer act as wildcards.
     */
    public long findIdByBuffer(String buffer) {
        long rowId = -1;
        String[] projection = new String[]{
                "_id"
        };
        String selection = "buffer_string" + " LIKE ?";
        String[] selectionArgs = new String[]{
                String.valueOf(buffer)
        };
        Cursor cursor = db.query(true, getTableName(), projection,
                selection, selectionArgs, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowId;

    }

    /**
     * Matches location alone and excludes basic_option 5 rows, the opposite filter to
     * findIdByNameAndLocation. Returns the first _id or -1.
     */
    public long findIdByLocation(String name, String location) {
        long rowId = -1;
        String[] projection = new String[]{
                "_id"
        };
        String selection = "location" + " LIKE ?"
                + " AND " + "basic_option" + " !=5";
        String[] selectionArgs = new String[]{
                String.valueOf(location)
        };
        Cursor cursor = db.query(true, getTableName(), projection,
                selection, selectionArgs, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowId;

    }

    /**
     * Matches rows with an empty buffer_string whose stored lon and lat, compared as text, start
     * with the truncated x and y. Coordinates that agree in the digits truncateDecimals keeps
     * therefore count as the same point; x is compared with lon and y with lat, and basic_option 5
     * rows are excluded.
     */
    public long findIdByCoords(String name, double x, double y) {
        long rowId = -1;
        String[] projection = new String[]{
                "_id"
        };
        String selection = "buffer_string" + " = ''" + " AND "
                + "lon" + " LIKE '" + AppUtils.DataHelper.truncateDecimals(x) + "%'" + " AND "
                + "lat" + " LIKE '" + AppUtils.DataHelper.truncateDecimals(y) + "%'" + " AND "
                + "basic_option" + " !=5";
        Cursor cursor = db.query(true, getTableName(), projection,
                selection, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowId;

    }

    /**
     * Maps the cursor's current row by column position, so it depends on the table's column order,
     * and returns null for a null or empty cursor. The _id text in column 0 is parsed into
     * extraFlag, and a null tags value becomes "[]" while a null memo becomes "".
     */
    FavoriteItem readItem(Cursor cursor) {
        FavoriteItem dbItem = null;
        if (cursor != null && cursor.getCount() > 0) {
            dbItem = new FavoriteItem();
            dbItem.extraFlag = Integer.valueOf(cursor.getString(0));
            dbItem.name = cursor.getString(1);
            dbItem.address = cursor.getString(7);
            dbItem.phone = cursor.getString(6);
            dbItem.type = cursor.getInt(2);
            dbItem.flag = cursor.getInt(16);
            dbItem.latitude = cursor.getDouble(8);
            dbItem.longitude = cursor.getDouble(9);
            dbItem.addressText = cursor.getString(14);
            dbItem.updateTime = cursor.getLong(15);
            dbItem.iconType = cursor.getInt(12);
            dbItem.regionCode = cursor.getString(10);
            dbItem.roadId = cursor.getInt(17);
            dbItem.tagsJson = (cursor.getString(22) == null ? "[]" : cursor.getString(22));
            dbItem.memo = (cursor.getString(18) != null ? cursor.getString(18) : "");
            // Values of zero or below in columns 19 to 21 are stored as 0.
            dbItem.extra3 = (cursor.getInt(21) > 0 ? cursor.getInt(21) : 0);
            dbItem.extra1 = (cursor.getInt(19) > 0 ? cursor.getInt(19) : 0);
            dbItem.extra2 = (cursor.getInt(20) > 0 ? cursor.getInt(20) : 0);
        }
        return dbItem;
    }

    /**
     * Maps a row into a SearchRecord by position, as readItem does, but without a null or empty
     * check, so the cursor must already sit on a row. Column 0 is skipped.
     */
    public SearchRecord readRecord(Cursor cursor) {
        SearchRecord record = new SearchRecord();
        record.title = cursor.getString(1);
        record.status = cursor.getInt(2);
        record.address = cursor.getString(3);
        record.note = cursor.getString(4);
        record.category = cursor.getString(5);
        record.region = cursor.getString(6);
        record.imageUrl = cursor.getString(7);
        record.latitude = cursor.getDouble(8);
        record.longitude = cursor.getDouble(9);
        record.phone = cursor.getString(10);
        record.sortOrder = cursor.getInt(11);
        record.pageIndex = cursor.getInt(12);
        record.retryCount = cursor.getInt(13);
        record.code = cursor.getString(14);
        record.createdTime = cursor.getLong(15);
        record.syncState = cursor.getInt(16);
        record.priority = cursor.getInt(17);
        record.extra = (cursor.getString(18) != null ? cursor.getString(18) : "");
        record.flags = (cursor.getInt(21) > 0 ? cursor.getInt(21) : 0);
        // Columns 19 and 20 are read as int and widened to long, with values of zero or below
        // stored as 0L.
        record.startTime = (cursor.getInt(19) > 0 ? cursor.getInt(19) : 0L);
        record.endTime = (cursor.getInt(20) > 0 ? cursor.getInt(20) : 0L);
        record.tagsJson = (cursor.getString(22) != null ? cursor.getString(22) : "[]");
        return record;
    }


    public void deleteAll() {
        // Passing a null where clause deletes every row of the table.
        db.delete(getTableName(), null, null);
        // Reset the autoincrement counter of the table.
        db.execSQL("delete from sqlite_sequence where name = '" + getTableName() + "'");
    }


    /**
     * Returns true only when at least one row with that _id was deleted.
     */
    public boolean deleteRow(long rowId) {
        return db.delete(getTableName(), "_id"
                + "=" + rowId, null) > 0;
    }

    /**
     * Confirms the row exists, then deletes by the _id text read from column 0 of the first match.
     * Returns from inside the loop on that first row, and returns false when no row matches or the
     * query throws.
     */
    public boolean deleteById(long id) {
        String selection = "_id"
                + "=" + id;
        Cursor cursor = db.query(true, getTableName(), null,
                selection, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                return db.delete(getTableName(), "_id"
                        + "=" + cursor.getString(0), null) > 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;


    }

    /**
     * Returns true when any row has this _id; the finally block still closes the cursor after the
     * return value is computed.
     */
    public boolean exists(long id) {
        String selection = "_id" + "=" + id;
        Cursor cursor = db.query(true, getTableName(), null,
                selection, null, null, null, null, null);
        try {
            return cursor.moveToNext();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;

    }

    public int count() {
        int count = 0;
        // The LIMIT caps the result at getMaxCount rows, so 80 rows with a maximum of 50 give 50;
        // trimToLimit relies on this capped value.
        Cursor cursor = db.query(getTableName(), null,
                defaultSelection, null, null, null, "_id"
                        + " DESC", getMaxCount() + "");
        try {
            if (cursor != null) {

                count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;

    }


}
