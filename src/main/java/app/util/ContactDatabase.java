/*
 * Wraps one SQLite table, contactList, where each row holds a contact name, one number, one
 * resolved address and the device contact id. open and close are reference-counted, so nested
 * users share one connection. The static mode, shared by every instance, gates searchContacts
 * until an import has finished. open must be called before any query, insert or transaction
 * method, because database is only assigned there.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.res2.ResourceIds2;

import com.tortafen.model.ContentItem;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DB for Contacts
 * 有基本_id, name, number 及完整columns 含_id, name, number, data
 */

public class ContactDatabase {
    /**
     * Kept in memory only and 0 when the class loads. ContactImporter sets it to 1 while importing
     * and to 2 after the commit.
     */
    private static int mode = 0;
    public static final String[] BASIC_COLUMNS = {
            "_id",
            "name",
            "number"
    };

    public static final String[] FULL_COLUMNS = {
            "_id",
            "name",
            "number",
            "data",
    };
    private Context context;
    private SQLiteDatabase database;
    private DbHelper helper;
    private AtomicInteger openCount = new AtomicInteger();

    private static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int databaseVersion) {
            super(context, name, cursorFactory, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // This column order fixes the indices that getContacts reads: 1 name, 2 number, 3
            // data, 4 contact_id.
            db.execSQL(
                /*contactList 有_id, contact_id, name, number, data 也須要將contact_id加入表單*/

                    "CREATE TABLE contactList (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "name TEXT," +
                            "number TEXT," +
                            "data TEXT," +
                            "contact_id LONG);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            new StringBuilder().append("Upgrading from version ").append(oldVersion).append(" to ").append(newVersion)
                    .append(", which will destroy all old data");
            // Any version change drops the table and every stored row; the next import refills it.
            db.execSQL("DROP TABLE IF EXISTS contactList");
            onCreate(db);
        }
    }

    public ContactDatabase(Context ctx) {
        context = ctx;
        // Database version 2; raising it runs onUpgrade and discards all stored rows.
        helper = new DbHelper(context, "contactList.db", null, 2);
    }

    /**
     * True only on the 0-to-1 step, so only the first open really opens the database. After open,
     * open, close the count is 1 and the connection stays open.
     */
    private boolean incrementOpen() {
        return openCount.incrementAndGet() == 1;
    }

    private boolean decrementOpen() {
        return openCount.decrementAndGet() == 0;
    }

    private String escapeLike(String s) {
        // '!' is doubled first so that the escapes added for %, _ and ' are not doubled again:
        // "5%_a" becomes "5!%!_a".
        return s.replace("!", "!!").replace("%", "!%").replace("_", "!_").replace("'", "!'");
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public synchronized void close() {
        if (decrementOpen() && database != null) {
            database.close();
        }
    }

    public void commitTransaction() {
        // Marking success before endTransaction is what commits; endTransaction alone rolls the
        // work back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /*全部聯絡人記錄*/
    public java.util.ArrayList<ContentItem> getContacts() {
        // The query selects all columns, so the indices follow the table order in onCreate. Each
        // row yields one item with a single number, a single address and the fixed distance text
        // "0km".
        Cursor c = queryAllCursor();
        ArrayList<ContentItem> ret = new ArrayList<>();
        while (c.moveToNext()) {
            ArrayList<String> nums = new ArrayList<>();
            ArrayList<String> addrs = new ArrayList<>();
            nums.add(c.getString(2));
            addrs.add(c.getString(3));
            long cid = c.getLong(4);
            ret.add(new ContentItem(c.getString(1), nums, addrs, "0km", cid));
        }
        c.close();
        return ret;
    }

    public Cursor  queryAllCursor() {
        return database.query("contactList", null, null, null, null, null, "name ASC", null);
    }

    public ArrayList<ContentItem>  searchContacts(String name) {
        ArrayList<ContentItem> ret = null;
        // Returns null until mode is 2. It also returns null when queryByName gives null for an
        // empty name or a failed query.
        if (mode == 2) {
            Cursor c = queryByName(name);
            if (c == null) return null;
            ret = new ArrayList<>();
            while (c.moveToNext()) {
                ArrayList<String> nums = new ArrayList<String>();
                ArrayList<String> addrs = new ArrayList<String>();
                nums.add(c.getString(2));
                addrs.add(c.getString(3));
                long cid = c.getLong(4);
                ret.add(new ContentItem(c.getString(1), nums, addrs, "", cid));
            }
            c.close();
        }
        return ret;
    }

    /* return 0 init, 1 store dirty, 2 good */
    public int getMode() {
        return mode;
    }

    /**
     * Query contacts by case-insensitive LIKE statement
     *
     * @param name a search key
     * @return a Cursor if name!=null and !name.isEmpty(), or null otherwise
     */
    public Cursor queryByName(String name) {
        Cursor cursor = null;
        if (name != null && !name.isEmpty()) {
            // COLLATE NOCASE folds ASCII letters only. Wrapping the key in % matches it anywhere
            // in the name.
            String where = "name LIKE ? COLLATE NOCASE ESCAPE '!'";
            String[] whereArgs = {"%" + escapeLike(name) + "%"};
            try {
                cursor = database.query("contactList",
                        new String[]{"_id", "name", "number", "data", "contact_id"}, where, whereArgs, null, null, "name ASC", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return cursor;
    }

    /*import contact to DB*/
    public long insertContact(String name, String lastname, String address, long cId) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", name != null ? name : context.getString(ResourceIds2.UNKNOWN_NAME));
        // The lastname argument is stored in the number column, with null becoming "". A null name
        // takes the unknown-name resource string. insert returns −1 on failure.
        initialValues.put("number", lastname != null ? lastname : "");
        initialValues.put("data", address);
        initialValues.put("contact_id", cId);
        return database.insert("contactList", null, initialValues);
    }

    public synchronized void open() {
        if (incrementOpen()) {
            try {
                database = helper.getWritableDatabase();
            } catch (SQLiteException ex) {
                // If no writable handle can be had, a read-only one is used instead.
                database = helper.getReadableDatabase();
            }
        }
    }

    public void clearContacts() {
        database.delete("contactList", null, null);
        // Resets the AUTOINCREMENT counter, so the next inserted row gets _id 1.
        database.execSQL("delete from sqlite_sequence where name = 'contactList'");//reset primary key id to zero
    }

    public void setMode(int md) {
        mode = md;
    }
}
