/*
 * Holds the SQLite handle shared by the table adapters. Subclasses supply the SQLiteOpenHelper,
 * and openDatabase opens or reopens db only when it is null or closed, preferring a writable
 * handle and taking a readable one when SQLiteException is thrown.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DbConnection {

    protected Context context;
    protected SQLiteDatabase db;
    /**
     * Selection used by count, so that every row whose _id is not 0 is counted.
     */
    final String defaultSelection = "_id!=0";

    private AtomicInteger pending = new AtomicInteger();

    public synchronized void openDatabase() {
        if (db == null || !db.isOpen()) {
            try {
                db = getHelper().getWritableDatabase();
            } catch (SQLiteException e) {
                // Fall back to a read-only connection when the database cannot be written.
                db = getHelper().getReadableDatabase();
            }
        }
    }

    public synchronized void release() {
    }

    public abstract SQLiteOpenHelper getHelper();
}
