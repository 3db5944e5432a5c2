package dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.network.CellLocation2;
import app.network.CollectionNetworkInfo;
import app.network.LteSignalInfo;

import java.util.Collections;
import java.util.List;

/**
 * CellInfoDao over AppDatabase's CollectionNetworkInfo and LocationInfo tables (the columns that
 * AppDatabase_Impl creates); every value goes in as a parameter.
 */
public final class CellInfoDao_Impl implements CellInfoDao {
    private final RoomDatabase __db;

    public CellInfoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    private SupportSQLiteDatabase writable() {
        __db.assertNotMainThread();
        return __db.getOpenHelper().getWritableDatabase();
    }

    @Override
    public void insertNetworkInfo(CollectionNetworkInfo info) {
        info.copySignalFields();
        ContentValues values = new ContentValues();
        values.put("mmc", info.getMmc());
        values.put("operator_name", info.getOperatorName());
        values.put("network_type", info.getNetworkType());
        values.put("cell_id", info.getConnectedCellId());
        values.put("lac", info.getConnectedLac());
        values.put("connected_type", info.getConnectedType());
        values.put("deviceId", info.getDeviceId());
        values.put("id", info.getRecordId());
        values.put("upload_speed", info.getUploadSpeed());
        values.put("download_speed", info.getDownloadSpeed());
        values.put("success_rate", info.getSuccessRate());
        values.put("latency", info.getLatency());
        values.put("lat", info.getLat());
        values.put("lon", info.getLon());
        values.put("accuracy", info.getAccuracy());
        values.put("current_time_millis", info.getCurrentTimeMillis());
        values.put("date", info.getDate());
        values.put("lteSignalStrength", info.getLteSignalStrength());
        values.put("lteEsrp", info.getLteEsrp());
        values.put("lteRsrq", info.getLteRsrq());
        values.put("lteRssnr", info.getLteRssnr());
        values.put("lteCqi", info.getLteCqi());
        values.put("lteTimingAdvance", info.getLteTimingAdvance());
        LteSignalInfo signal = info.getHideCellLteSignalStrength();
        values.put("mSignalStrength", signal.getSignalStrength());
        values.put("mRsrp", signal.getEsrp());
        values.put("mRsrq", signal.getRsrq());
        values.put("mRssnr", signal.getRssnr());
        values.put("mCqi", signal.getCqi());
        values.put("timingAdvance", signal.getTimingAdvance());
        writable().insert("CollectionNetworkInfo", SQLiteDatabase.CONFLICT_ABORT, values);
    }

    @Override
    public int countLocations() {
        __db.assertNotMainThread();
        try (Cursor cursor = __db.query("SELECT COUNT(*) FROM LocationInfo", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    @Override
    public void insertLocation(CellLocation2 location) {
        writable().insert("LocationInfo", SQLiteDatabase.CONFLICT_ABORT, locationValues(location));
    }

    @Override
    public void updateLocation(CellLocation2 location) {
        writable().update("LocationInfo", SQLiteDatabase.CONFLICT_ABORT, locationValues(location), null, null);
    }

    private static ContentValues locationValues(CellLocation2 location) {
        ContentValues values = new ContentValues();
        values.put("lat", location.lat);
        values.put("lon", location.lon);
        values.put("accuracy", location.accuracy);
        values.put("speed", location.speed);
        return values;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
