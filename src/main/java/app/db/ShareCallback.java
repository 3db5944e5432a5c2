package app.db;

import app.util.FilePaths;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history of places the user opened (the info screens add to it, UIInfoHistory lists it),
 * kept in the History table. Same columns, in the same order, as ReservationDb, since
 * PoiTableAdapter reads rows by column position.
 */
public class ShareCallback extends PoiTableAdapter {

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, ShareCallback.directory + "History.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE History (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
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

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS History");
            onCreate(db);
        }
    }

    private static String directory;

    private final DatabaseHelper helper;

    public ShareCallback(Context ctx) {
        if (directory == null) {
            directory = FilePaths.getSaveRootDir(ctx);
        }
        context = ctx;
        helper = new DatabaseHelper(ctx);
    }

    @Override
    public SQLiteOpenHelper getHelper() {
        return helper;
    }

    @Override
    public String getTableName() {
        return "History";
    }

    @Override
    public int getMaxCount() {
        return 100;
    }
}
