/*
 * Stores place records in an SQLite table named ReservationDB in the app's save directory and
 * converts between its rows and FavoriteItem objects. Records enter through insertRecord, from a
 * FavoriteItem, or insertSearchResult, from a search PoiInfo, and both call the parent's
 * trimToLimit before inserting. Most lookups find a record by LIKE substring matches on name,
 * creation time and use frequency, then read, delete or rewrite the first hit by its _id. Every
 * reader fetches columns by position, so the column order in onCreate is shared by the schema and
 * all row-handling code. findRecent and findNewer wrap their work in openDatabase and release,
 * while the other methods use db directly.
 */
package app.db;

import app.util.FilePaths;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiInfo;
import com.tortafen.navi.jni.CitusApi;

import java.util.ArrayList;
import java.util.UUID;

import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;

/**
 * Binds the parent table adapter to the ReservationDB table and its helper, and reports 200 as the
 * maximum count.
 */
public class ReservationDb extends PoiTableAdapter {
    /**
     * Holds the same 200 that getMaxCount returns, but getMaxCount uses its own literal, so
     * editing this field alone does not change what getMaxCount reports.
     */
    public final int maxRecords = 200;

    
    /**
     * Creates and migrates the table, taking its file path from the static directory field, so
     * that field must be set before a helper is built.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // This column order fixes the positional indices used by every reader below (0 _id, 1
            // poi_name, 7 location, 13 extra_option, 15 create_time, 16 use_frequency, 18 UUID, 21
            // version, 22 Tags), so reordering or inserting a column shifts them all.
            db.execSQL("CREATE TABLE ReservationDB (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "poi_name TEXT," + "poi_image_id INTEGER,"
                    + "poi_image_name TEXT," + "poi_photo_path TEXT,"
                    + "category_name TEXT," + "phone_number TEXT,"
                    + "location TEXT," + "lat REAL," + "lon REAL,"
                    + "buffer_string TEXT," + "buffer_index INTEGER,"
                    + "basic_option INTEGER," + "extra_option INTEGER,"
                    + "region TEXT," + "create_time LONG,"
                    + "use_frequency INTEGER," + "CRoad INTEGER,"
                    + "UUID TEXT," + "server_update_time INTEGER,"
                    + "UpdateTime INTEGER," + "version INTEGER,"
                    + "Tags TEXT);");
        }

        // The file name argument is ignored; the database always lives in the save directory.
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The directory and the file name are joined with no separator, so the directory
            // string must already end with one.
            super(context, ReservationDb.getDirectory() + "ReservationDB.db", factory, version);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from version 1 to 2 keeps existing rows by adding columns; every other
            // version change drops the table and recreates it empty.
            if (oldVersion == 1 && newVersion == 2) {
                upgradeFromV1(db);
            } else {
                db.execSQL("DROP TABLE IF EXISTS ReservationDB");
                onCreate(db);
            }
        } 
        
        
        /**
         * Alter old table with needed new columns in version 2
         */
        void upgradeFromV1(SQLiteDatabase db){
            // ALTER TABLE appends columns, so these five follow the version 1 columns in the same
            // order that onCreate gives them at the end of the row.
            db.execSQL("ALTER TABLE ReservationDB ADD COLUMN UUID INTEGER");
            db.execSQL("ALTER TABLE ReservationDB ADD COLUMN server_update_time INTEGER");
            db.execSQL("ALTER TABLE ReservationDB ADD COLUMN UpdateTime INTEGER");
            db.execSQL("ALTER TABLE ReservationDB ADD COLUMN version INTEGER");
            db.execSQL("ALTER TABLE ReservationDB ADD COLUMN Tags TEXT");
        }
    }    

    /**
     * Shared by all instances and set only once, from the context of the first constructor call;
     * later calls keep that first value.
     */
    private static String directory;

    static String getDirectory() {
        return directory;
    }

    private DatabaseHelper helper;

    public ReservationDb(Context ctx) {
        this(ctx, "ReservationDB.db");
    }

    public ReservationDb(Context ctx, String fileName) {
        // Must be set before the helper is built, because the helper constructor reads it to form
        // the file path.
        if (directory == null) {
            directory = FilePaths.getSaveRootDir(ctx);
        }
        helper = new DatabaseHelper(ctx, fileName, null, 1);
    }

    @Override
    public SQLiteOpenHelper getHelper() {
        return helper;
    }

    @Override
    public String getTableName() {
        return "ReservationDB";
    }

    @Override
    public int getMaxCount() {
        return 200;
    }

    /**
     * Matches create_time and use_frequency as substrings of their text form, so a time of 50 also
     * matches 1500 and 5000. Rows come back with the newest _id first, and the query runs on db as
     * it stands, so the caller must have opened it.
     */
    private Cursor findByTimeAndFrequency(long time, int frequency) {
        String[] selectionArgs = new String[2];
        selectionArgs[0] = "%" + time + "%";
        selectionArgs[1] = "%" + frequency + "%";

        return db.query(true, getTableName(), null,
                "create_time LIKE ?" + " AND "
                        + "use_frequency LIKE ?",
                selectionArgs, null, null, "_id DESC", null);
    }

    /**
     * Walks the parent's queryLatest cursor and deletes, by _id, each row whose column 15 is below
     * timeStamp. Any exception is printed and swallowed, and deletions made before it stay in
     * place.
     */
    public void deleteOlderThan(long timeStamp) {
        try {
            Cursor c = queryLatest();
            try {
                while (c.moveToNext()) {
                    // Column 15 is create_time, which both insert methods fill from their
                    // timeStamp argument.
                    long updateTime = c.getLong(15);
                    if (updateTime < timeStamp)
                        db.delete(getTableName(), "_id=" + c.getString(0), null);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a FavoriteItem from the cursor's current row, or returns null when the cursor is null
     * or has no rows. It does not check the cursor's position, so callers must already have moved
     * onto a row.
     */
    FavoriteItem readRecord2(Cursor c) {
        FavoriteItem fav = null;
        if (c != null && c.getCount() > 0) {
            fav = new FavoriteItem();
            // _id becomes extraFlag, parsed from its string form.
            fav.extraFlag = Integer.valueOf(c.getString(0));
            fav.name = c.getString(1);
            fav.address = c.getString(7);
            fav.phone = c.getString(6);
            fav.type = c.getInt(2);
            // flag takes use_frequency, and sortOrder takes extra_option, the column that
            // updateRecord sets to 1.
            fav.flag = c.getInt(16);
            fav.sortOrder = c.getInt(13);
            fav.latitude = c.getDouble(8);
            fav.longitude = c.getDouble(9);
            fav.addressText = c.getString(14);
            // updateTime is filled from create_time, not from the UpdateTime column.
            fav.updateTime = c.getLong(15);
            fav.iconType = c.getInt(12);
            fav.regionCode = c.getString(10);
            fav.roadId = c.getInt(17);
            // Missing Tags read as an empty JSON array and a missing UUID as an empty memo;
            // insertSearchResult never writes UUID, so its rows get an empty memo.
            fav.tagsJson = c.getString(22) == null ? "[]" : c.getString(22);
            fav.memo = c.getString(18) == null ? "" : c.getString(18);
            // version, server_update_time and UpdateTime map to extra3, extra1 and extra2, with
            // negative values clamped to 0, so the -1 version written on insert reads back as 0.
            fav.extra3 = c.getInt(21) > 0 ? c.getInt(21) : 0;
            fav.extra1 = c.getInt(19) > 0 ? c.getInt(19) : 0;
            fav.extra2 = c.getInt(20) > 0 ? c.getInt(20) : 0;
        }
        return fav;
    }

    /**
     * Inserts one row built from favItem and returns the new row id, or 0 when favItem is null.
     * trimToLimit runs before the insert, so the new row is not yet in the table when trimming
     * happens.
     */
    public long insertRecord(FavoriteItem favItem, long timeStamp, int frequency, String tags) {
        long rowId = 0;
        if (favItem != null) {
            trimToLimit();

            ContentValues values = new ContentValues();
            values.put("poi_name", favItem.name);
            values.put("poi_image_id", -1);
            values.put("poi_image_name", "");
            values.put("poi_photo_path", favItem.description);
            // Null extra, regionCode and addressText are stored as empty strings rather than NULL.
            if (favItem.extra == null) {
                values.put("category_name", "");
            } else {
                values.put("category_name", favItem.extra);
            }
            values.put("phone_number", favItem.phone);
            values.put("location", favItem.address);
            values.put("lat", favItem.latitude);
            values.put("lon", favItem.longitude);
            if (favItem.regionCode == null) {
                values.put("buffer_string", "");
            } else {
                values.put("buffer_string", favItem.regionCode);
            }
            values.put("buffer_index", -1);
            values.put("basic_option", favItem.iconType);
            values.put("extra_option", 0);
            if (favItem.addressText == null) {
                values.put("region", "");
            } else {
                values.put("region", favItem.addressText);
            }
            values.put("create_time", timeStamp);
            values.put("use_frequency", frequency);

            values.put("CRoad", favItem.roadId);

            // An empty memo is replaced by a random UUID string and written back into favItem, so
            // the caller's object keeps the same id that is stored in the UUID column.
            if (favItem.memo.length() == 0)
                favItem.memo = UUID.randomUUID().toString();
            values.put("UUID", favItem.memo);
            values.put("server_update_time", favItem.extra1);
            // UpdateTime stores timeStamp divided by 1000 with integer division, so 1,234,567
            // becomes 1,234, while create_time keeps the full value.
            values.put("UpdateTime", timeStamp / 1000);
            values.put("Tags", tags);
            // Both insert methods start every new row at version -1, which readRecord2 turns into
            // 0.
            values.put("version", -1);

            rowId = db.insert(getTableName(), null, values);
        }
        return rowId;
    }

    /**
     * Inserts a search result and returns its row id, or 0 when poiInfo is null. Null tags, phone,
     * address and zip code become empty strings, and no UUID is written.
     */
    public long insertSearchResult(PoiInfo poiInfo, int basicOption, long timeStamp,
            int frequency, String tags) {
        long rowId = 0;
        tags = tags == null ? "" : tags;
        if (poiInfo != null) {
            trimToLimit();
            ContentValues values = new ContentValues();
            values.put("poi_name", poiInfo.title);
            values.put("poi_image_id", -1);
            values.put("poi_image_name", "");
            values.put("poi_photo_path", "");
            values.put("category_name", "");
            values.put("phone_number", poiInfo.tel == null ? "" : poiInfo.tel);

            // 此處轉成正常的座標系統
            GeoPoint wgsXY = CitusApi.PROJ_MaptoWGS84(poiInfo.result.x, poiInfo.result.y);
            // The point is first projected from map coordinates through CitusApi; lat takes the
            // projected x and lon takes its y.
            values.put("lat", wgsXY.getX());
            values.put("lon", wgsXY.getY());

            // ubcode
            NDB_POI_BODY_INFO bodyInfo = poiInfo.bodyInfo;
            // ubcode goes into buffer_string only when both bodyInfo and its ubcode are non-null;
            // otherwise an empty string is stored.
            boolean isValid = bodyInfo != null && bodyInfo.ubcode != null;
            values.put("buffer_string", isValid ? bodyInfo.ubcode : "");
            // For basicOption 15 or 9 the address is dropped and location stays empty.
            if (basicOption == 15 || basicOption == 9) {
                values.put("location", "");
            } else {
                values.put("location", poiInfo.address == null ? "" : poiInfo.address);
            }
            values.put("buffer_index", -1);
            values.put("basic_option", basicOption);
            values.put("extra_option", 0);
            values.put("region", poiInfo.zipCode != null ? poiInfo.zipCode : "");
            values.put("create_time", timeStamp);
            values.put("use_frequency", frequency);
            values.put("CRoad", poiInfo.result.roadid_and_se);

            // server_update_time starts at 0 here, unlike insertRecord, which copies extra1.
            values.put("server_update_time", 0);
            values.put("UpdateTime", timeStamp / 1000);
            values.put("Tags", tags);
            values.put("version", -1);

            rowId = db.insert(getTableName(), null, values);
        }
        return rowId;
    }

    /**
     * Reports whether any row matches all three values as substrings. A name such as Park also
     * matches Parking, and % or _ inside favName act as wildcards.
     */
    public boolean exists(String favName, long timeStamp, int frequency) {
        String[] selectionArgs = new String[3];
        selectionArgs[0] = "%" + favName + "%";
        selectionArgs[1] = "%" + timeStamp + "%";
        selectionArgs[2] = "%" + frequency + "%";
        boolean exists = false;
        Cursor c = db.query(true, getTableName(), null, "poi_name"
                + " LIKE ? AND " + "create_time" + " LIKE ? AND "
                + "use_frequency" + " LIKE ?", selectionArgs, null, null, null, null);
        try {
            exists = c.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return exists;
    }

    /**
     * Returns FavoriteItem objects for rows that match timeStamp and frequency by substring,
     * newest _id first. Rows whose extra_option is not 0 are skipped, including rows marked by
     * updateRecord.
     */
    public ArrayList findRecent(long timeStamp, int frequency) {
        openDatabase();
        Cursor c = findByTimeAndFrequency(timeStamp, frequency);
        ArrayList list = new ArrayList();
        try {
            while (c.moveToNext()) {
                if (c.getInt(13) == 0)
                    list.add(readRecord2(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        release();
        return list;
    }

    /**
     * Returns the Tags column of the first substring match, or an empty string when nothing
     * matches.
     */
    public String getTags(String favName, long timeStamp, int frequency) {
        String[] selectionArgs = new String[3];
        selectionArgs[0] = "%" + favName + "%";
        selectionArgs[1] = "%" + timeStamp + "%";
        selectionArgs[2] = "%" + frequency + "%";
        String tags = "";
        Cursor c = db.query(true, getTableName(), null,
                "poi_name LIKE ? AND "
                        + "create_time LIKE ? AND "
                        + "use_frequency LIKE ?",
                selectionArgs, null, null, null, null);
        try {
            if (c.moveToNext()) {
                tags = c.getString(22);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return tags;
    }

    /**
     * Keeps rows that come after the (timeStamp, frequency) pair: create_time above timeStamp, or
     * equal to it with use_frequency at least frequency. With timeStamp 100 and frequency 3, rows
     * (100, 5) and (101, 0) are kept and (100, 2) is not.
     */
    public ArrayList findNewer(long timeStamp, int frequency) {
        openDatabase();
        Cursor c = queryLatest();
        ArrayList list = new ArrayList();
        try {
            while (c.moveToNext()) {
                long createTime = c.getLong(15);
                int useFrequency = c.getInt(16);
                if (createTime == timeStamp && useFrequency >= frequency)
                    list.add(readRecord2(c));
                else if (createTime > timeStamp)
                    list.add(readRecord2(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        release();
        return list;
    }

    /**
     * Deletes only the first substring match, by its _id, and returns true if a row was removed;
     * any other matching rows stay.
     */
    public boolean deleteByName(String favName, long timeStamp, int frequency) {
        String[] selectionArgs = new String[3];
        selectionArgs[0] = "%" + favName + "%";
        selectionArgs[1] = "%" + timeStamp + "%";
        selectionArgs[2] = "%" + frequency + "%";

        Cursor c = db.query(true, getTableName(), null, "poi_name"
                + " LIKE ? AND " + "create_time" + " LIKE ? AND "
                + "use_frequency" + " LIKE ?", selectionArgs, null, null, null, null);
        boolean deleted = false;
        try {
            if (c.moveToNext()) {
                deleted = db.delete(getTableName(), "_id=" + c.getString(0), null) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return deleted;
    }

    /**
     * Rewrites the first substring match with its own values, except that extra_option is set to
     * 1, which makes findRecent skip that row from then on.
     */
    public void updateRecord(String favName, long timeStamp, int frequency) {
        String[] selectionArgs = new String[3];
        selectionArgs[0] = "%" + favName + "%";
        selectionArgs[1] = "%" + timeStamp + "%";
        selectionArgs[2] = "%" + frequency + "%";

        Cursor c = db.query(true, getTableName(), null, "poi_name"
                + " LIKE ? AND " + "create_time" + " LIKE ? AND "
                + "use_frequency" + " LIKE ?", selectionArgs, null, null, null, null);
        if (c.moveToNext()) {
            // Values are copied by column position, so this list must follow the schema order in
            // onCreate.
            ContentValues values = new ContentValues();
            values.put("poi_name", c.getString(1));
            values.put("poi_image_id", c.getInt(2));
            values.put("poi_image_name", c.getString(3));
            values.put("poi_photo_path", c.getString(4));
            values.put("category_name", c.getString(5));
            values.put("phone_number", c.getString(6));
            values.put("lat", c.getDouble(8));
            values.put("lon", c.getDouble(9));
            values.put("buffer_string", c.getString(10));
            values.put("location", c.getString(7));
            values.put("buffer_index", c.getInt(11));
            values.put("basic_option", c.getInt(12));
            values.put("extra_option", 1);
            values.put("region", c.getString(14));
            values.put("create_time", c.getLong(15));
            values.put("use_frequency", c.getInt(16));
            values.put("CRoad", c.getInt(17));
            values.put("UUID", c.getString(18));
            values.put("server_update_time", c.getInt(19));
            values.put("UpdateTime", c.getInt(20));
            values.put("Tags", c.getString(22));
            values.put("version", c.getInt(21));
            db.update(getTableName(), values, "_id=" + c.getString(0), null);
        }
        c.close();
    }

    /**
     * Performs the same rewrite as updateRecord, but keeps extra_option unchanged and replaces
     * Tags with the given string.
     */
    public void updateRecordWithTags(String favName, long timeStamp, int frequency, String tags) {
        String[] selectionArgs = new String[3];
        selectionArgs[0] = "%" + favName + "%";
        selectionArgs[1] = "%" + timeStamp + "%";
        selectionArgs[2] = "%" + frequency + "%";

        Cursor c = db.query(true, getTableName(), null, "poi_name"
                + " LIKE ? AND " + "create_time" + " LIKE ? AND "
                + "use_frequency" + " LIKE ?", selectionArgs, null, null, null, null);
        if (c.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put("poi_name", c.getString(1));
            values.put("poi_image_id", c.getInt(2));
            values.put("poi_image_name", c.getString(3));
            values.put("poi_photo_path", c.getString(4));
            values.put("category_name", c.getString(5));
            values.put("phone_number", c.getString(6));
            values.put("lat", c.getDouble(8));
            values.put("lon", c.getDouble(9));
            values.put("buffer_string", c.getString(10));
            values.put("location", c.getString(7));
            values.put("buffer_index", c.getInt(11));
            values.put("basic_option", c.getInt(12));
            values.put("extra_option", c.getInt(13));
            values.put("region", c.getString(14));
            values.put("create_time", c.getLong(15));
            values.put("use_frequency", c.getInt(16));
            values.put("CRoad", c.getInt(17));
            values.put("UUID", c.getString(18));
            values.put("server_update_time", c.getInt(19));
            values.put("UpdateTime", c.getInt(20));
            values.put("Tags", tags);
            values.put("version", c.getInt(21));
            db.update(getTableName(), values, "_id=" + c.getString(0), null);
        }
        c.close();
    }
    
}
