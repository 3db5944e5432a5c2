/*
 * Stores trip-plan summaries in one SQLite table capped at MAX_ROWS rows and maps each row to a
 * PlanSummary by column position in readPlan. The helper and database path are static, so every
 * instance shares one database file fixed by the first constructor call. savePlan either moves an
 * existing plan to the newest position by deleting and re-inserting it, or inserts a new one after
 * evicting the oldest row when the table is full. The list and find methods run a query, read rows
 * through readPlan and close the cursor in a finally block.
 */
package app.db;

import app.util.FilePaths;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.model.PlanSummary;

import java.util.ArrayList;

public class TripPlanDao extends DbConnection {

    /**
     * The table name differs from the file name; onUpgrade repeats this literal, so the two must
     * change together.
     */
    private static final String TABLE_NAME = "NaviKing3D_TripDat";
    private static final String DATABASE_NAME = "NaviKing3D_TripData.db";
    /**
     * Cap enforced by savePlan and used as the LIMIT of queryRecent.
     */
    private static final int MAX_ROWS = 200;
    /**
     * _id is AUTOINCREMENT, so descending _id lists the most recently inserted rows first.
     */
    private static final String ORDER_RECENT = "_id DESC";

    /**
     * Shared by all instances: dbPath is taken from the first context and the helper is built
     * once.
     */
    private static DatabaseHelper helper;
    private static String dbPath;

    /**
     * Order matters: readPlan reads by index, so reordering or inserting columns shifts every
     * field it maps.
     */
    private final String[] columns = {
            "_id",
            "plan_id",
            "member_id",
            "plan_name",
            "update_time",
            "days_of_plan",
            "image_url",
            "has_coupon",
            "plan_type",
            "plan_detail",
            "update_time_utc",
            "copy_count",
            "localking_url",
            "replace_plan_id",
            "client_update_time",
            "reservation_item_a",
            "reservation_item_b",
            "reservation_item_c",
            "reservation_item_d",
            "reservation_item_e"
    };

    public TripPlanDao(Context ctx) {
        // dbPath is set before the helper is created because the DatabaseHelper constructor builds
        // its file path from getDbPath().
        if (dbPath == null) {
            dbPath = FilePaths.getSaveRootDir(ctx);
        }
        helper = getOrCreateHelper(ctx);
        openDatabase();
    }

    static String getDbPath() {
        return dbPath;
    }

    /**
     * Synchronized so concurrent first calls create a single helper; with schema version 1,
     * onUpgrade runs only after this number is raised.
     */
    public static synchronized DatabaseHelper getOrCreateHelper(Context ctx) {
        if (helper == null) {
            helper = new DatabaseHelper(ctx, DATABASE_NAME, null, 1);
        }
        return helper;
    }

    @Override
    public SQLiteOpenHelper getHelper() {
        return helper;
    }

    public void deleteByPlanId(String planId) {
        db.delete(TABLE_NAME, "plan_id=?", new String[]{String.valueOf(planId)});
    }

    /**
     * Returns at most MAX_ROWS rows, newest first, so the last row is the oldest.
     */
    public Cursor queryRecent() {
        return db.query(TABLE_NAME, columns, null, null, null, null, ORDER_RECENT, String.valueOf(MAX_ROWS));
    }

    /**
     * The cursor must select columns in the order of the columns array; index 0 (_id) is skipped,
     * and member_id lands in detailText, localking_url in planShare and replace_plan_id in
     * tagText.
     */
    public PlanSummary readPlan(Cursor cursor) {
        PlanSummary plan = new PlanSummary();
        plan.planId = cursor.getString(1);
        plan.detailText = cursor.getString(2);
        plan.name = cursor.getString(3);
        plan.updateTime = cursor.getString(4);
        plan.planDays = cursor.getInt(5);
        plan.imageUrl = cursor.getString(6);
        plan.haveCp = cursor.getInt(7) == 1;
        plan.planType = cursor.getInt(8);
        plan.rawPlanJson = cursor.getString(9);
        plan.updateTimeUtc = cursor.getInt(10);
        plan.copies = cursor.getInt(11);
        plan.planShare = cursor.getString(12);
        plan.tagText = cursor.getString(13);
        plan.timestamp = cursor.getLong(14);
        return plan;
    }

    /**
     * In LIKE, the appended % matches any suffix and each _ in prefix matches any single
     * character, so the prefix test is looser than an exact string prefix.
     */
    public Cursor queryByMemberOrPrefix(String memberId, String prefix) {
        return db.query(
                true,
                TABLE_NAME,
                columns,
                "member_id=? OR member_id LIKE ?",
                new String[]{String.valueOf(memberId), prefix + "%"},
                null,
                null,
                ORDER_RECENT,
                null
        );
    }

    /**
     * Returns the member's plans plus those stored under the temporary plan id prefix, newest
     * first; on a read error the rows read so far are returned.
     */
    public ArrayList listPlansWithTemp(String memberId) {
        ArrayList plans = new ArrayList();
        Cursor cursor = queryByMemberOrPrefix(memberId, "temp_crate_plan_id");
        try {
            try {
                if (cursor.moveToFirst()) {
                    // The loop runs getCount times from the first row, reading then advancing, so
                    // each row is read once.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        plans.add(readPlan(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return plans;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor queryByMember(String memberId) {
        return db.query(true, TABLE_NAME, columns, "member_id=?", new String[]{String.valueOf(memberId)}, null, null, ORDER_RECENT, null);
    }

    /**
     * Same as listPlansWithTemp but for an exact member id only.
     */
    public ArrayList listPlansByMember(String memberId) {
        ArrayList plans = new ArrayList();
        Cursor cursor = queryByMember(memberId);
        try {
            try {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        plans.add(readPlan(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
            return plans;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor queryAllByMember(String memberId) {
        // No ORDER BY, so row order is whatever SQLite returns.
        return db.query(true, TABLE_NAME, columns, "member_id=?", new String[]{String.valueOf(memberId)}, null, null, null, null);
    }

    public ArrayList listAllByMember(String memberId) {
        ArrayList plans = new ArrayList();
        Cursor cursor = queryAllByMember(memberId);
        try {
            try {
                // An empty cursor has getCount 0, so ignoring moveToFirst's result leaves the loop
                // unentered and returns an empty list.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    plans.add(readPlan(cursor));
                    cursor.moveToNext();
                }
                return plans;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return plans;
    }

    public PlanSummary findByPlanId(String planId) {
        // If several rows share plan_id only the first is returned; null when none match or
        // reading fails.
        Cursor cursor = db.query(true, TABLE_NAME, columns, "plan_id=?", new String[]{String.valueOf(planId)}, null, null, null, null);
        try {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return readPlan(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public PlanSummary findByReplacePlanId(String planId) {
        // Finds the row whose replace_plan_id holds this id, as written by replacePlan.
        Cursor cursor = db.query(true, TABLE_NAME, columns, "replace_plan_id=?", new String[]{String.valueOf(planId)}, null, null, null, null);
        try {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return readPlan(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Synchronized on this instance, and reopens a writable database if needed. Returns the new
     * row id, or -1 for a null plan or planId or on failure.
     */
    public synchronized long savePlan(PlanSummary plan) {
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        if (plan == null || plan.planId == null) {
            return -1;
        }
        long rowId = -1;
        Cursor cursor = db.query(TABLE_NAME, new String[]{"_id", "plan_detail", "client_update_time"}, "plan_id=?", new String[]{plan.planId}, null, null, null);
        try {
            try {
                if (cursor.moveToFirst()) {
                    // Existing plan: keep its stored detail and client time, then re-insert it as the newest row
                    plan.rawPlanJson = cursor.getString(cursor.getColumnIndexOrThrow("plan_detail"));
                    plan.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("client_update_time"));
                    deleteById(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    // The recursive call now finds no row with this planId and takes the insert
                    // branch, so it recurses one level; the kept nonzero timestamp is not
                    // replaced.
                    rowId = savePlan(plan);
                } else {
                    // Table full: drop the oldest row before inserting
                    Cursor recentCursor = queryRecent();
                    try {
                        // queryRecent is limited to MAX_ROWS, so a count equal to it means the
                        // table is full; moveToLast reaches the smallest _id, the oldest row.
                        if (recentCursor.getCount() == MAX_ROWS && recentCursor.moveToLast()) {
                            deleteById(recentCursor.getLong(recentCursor.getColumnIndexOrThrow("_id")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (recentCursor != null) {
                            recentCursor.close();
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("plan_id", plan.planId);
                    // member_id is written from detailText, the inverse of readPlan's mapping.
                    values.put("member_id", plan.detailText);
                    values.put("plan_name", plan.name);
                    values.put("update_time", plan.updateTime);
                    values.put("days_of_plan", plan.planDays);
                    values.put("image_url", plan.imageUrl);
                    values.put("has_coupon", plan.haveCp ? 1 : 0);
                    values.put("plan_type", plan.planType);
                    values.put("plan_detail", plan.rawPlanJson);
                    values.put("update_time_utc", plan.updateTimeUtc);
                    values.put("copy_count", plan.copies);
                    values.put("localking_url", plan.planShare);
                    values.put("replace_plan_id", plan.tagText);
                    // A timestamp of 0 is treated as unset and replaced by the current time in
                    // milliseconds.
                    if (plan.timestamp == 0) {
                        plan.timestamp = System.currentTimeMillis();
                    }
                    values.put("client_update_time", Long.valueOf(plan.timestamp));
                    rowId = db.insert(TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowId;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
        // Clearing the sqlite_sequence entry resets the AUTOINCREMENT counter, so the next insert
        // gets _id 1.
        db.execSQL("delete from sqlite_sequence where name = '" + TABLE_NAME + "'");
    }

    public boolean deleteById(long id) {
        // The id is a long, so concatenating it gives a plain number; returns true when any row
        // was removed.
        return db.delete(TABLE_NAME, "_id=" + id, null) > 0;
    }

    /**
     * Renames a plan and records its old id in replace_plan_id so findByReplacePlanId(oldPlanId)
     * can find it; returns the count of rows changed.
     */
    public synchronized int replacePlan(String oldPlanId, String newPlanId, String memberId, int updateTimeUtc) {
        ContentValues values = new ContentValues();
        values.put("plan_id", newPlanId);
        values.put("member_id", memberId);
        values.put("update_time_utc", updateTimeUtc);
        values.put("replace_plan_id", oldPlanId);
        return db.update(TABLE_NAME, values, "plan_id=?", new String[]{String.valueOf(oldPlanId)});
    }

    /**
     * With updateClientTime false only plan_detail changes; otherwise update_time_utc takes the
     * caller's value and client_update_time the current milliseconds.
     */
    public int updatePlanDetail(String planId, String detail, int updateTimeUtc, boolean updateClientTime) {
        ContentValues values = new ContentValues();
        values.put("plan_detail", detail);
        if (updateClientTime) {
            values.put("update_time_utc", updateTimeUtc);
            values.put("client_update_time", Long.valueOf(System.currentTimeMillis()));
        }
        return db.update(TABLE_NAME, values, "plan_id=?", new String[]{String.valueOf(planId)});
    }

    public int updatePlanName(String planId, String name, boolean updateUtcTime) {
        ContentValues values = new ContentValues();
        values.put("plan_name", name);
        if (updateUtcTime) {
            // update_time_utc is stored in seconds here, while client_update_time holds
            // milliseconds.
            long now = System.currentTimeMillis() / 1000;
            new StringBuilder().append("utc time(s):").append(now);
            values.put("update_time_utc", now);
        }
        return db.update(TABLE_NAME, values, "plan_id=?", new String[]{String.valueOf(planId)});
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            // The file path is dbPath followed by DATABASE_NAME, so dbPath must be set first, as
            // the DAO constructor does.
            super(context, getDbPath() + DATABASE_NAME, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column order matches the columns array that readPlan indexes.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,plan_id TEXT,member_id TEXT,plan_name TEXT,update_time TEXT,days_of_plan INTEGER,image_url TEXT,has_coupon INTEGER,plan_type INTEGER,plan_detail TEXT,update_time_utc INTEGER,copy_count INTEGER,localking_url TEXT,replace_plan_id TEXT,client_update_time DECIMAL,reservation_item_a TEXT,reservation_item_b TEXT,reservation_item_c DECIMAL,reservation_item_d DECIMAL,reservation_item_e REAL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            new StringBuilder().append("Upgrading from version ").append(oldVersion).append(" to ").append(newVersion).append(", which will destroy all old data");
            // An upgrade drops the table, losing all stored plans, before recreating it empty.
            db.execSQL("DROP TABLE IF EXISTS NaviKing3D_TripDat");
            onCreate(db);
        }
    }
}
