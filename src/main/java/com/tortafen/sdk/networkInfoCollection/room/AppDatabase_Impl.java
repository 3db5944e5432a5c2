package com.tortafen.sdk.networkInfoCollection.room;

import dao.CellInfoDao;
import dao.CellInfoDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase. It creates and validates the schema at version 3 and
 * builds the DAO lazily.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile CellInfoDao _networkInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 3 is the schema version. The first hash string after the delegate is the identity
        // hash written into room_master_table. On open, Room compares the stored hash with it to
        // detect a schema changed without a version bump.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and NOT NULL flags here must match onValidateSchema exactly,
                // or every open fails validation. Column names such as `mmc` are stored as
                // written. The id is a nullable AUTOINCREMENT key, so inserting with a null id
                // assigns the next value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CollectionNetworkInfo` (`mmc` TEXT NOT NULL, `operator_name` TEXT NOT NULL, `network_type` INTEGER NOT NULL, `cell_id` TEXT NOT NULL, `lac` TEXT NOT NULL, `connected_type` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `upload_speed` INTEGER, `download_speed` INTEGER, `success_rate` REAL, `latency` REAL, `lat` REAL, `lon` REAL, `accuracy` REAL, `current_time_millis` INTEGER NOT NULL, `date` TEXT NOT NULL, `lteSignalStrength` INTEGER NOT NULL, `lteEsrp` INTEGER NOT NULL, `lteRsrq` INTEGER NOT NULL, `lteRssnr` INTEGER NOT NULL, `lteCqi` INTEGER NOT NULL, `lteTimingAdvance` INTEGER NOT NULL, `mSignalStrength` INTEGER NOT NULL, `mRsrp` INTEGER NOT NULL, `mRsrq` INTEGER NOT NULL, `mRssnr` INTEGER NOT NULL, `mCqi` INTEGER NOT NULL, `timingAdvance` INTEGER NOT NULL)");
                // Here id is NOT NULL, unlike in CollectionNetworkInfo. The validation below
                // expects exactly that.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LocationInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `accuracy` REAL NOT NULL, `speed` REAL NOT NULL)");
                // room_master_table holds one row, id 42, with the identity hash that Room reads
                // on open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash passed to RoomOpenHelper. Changing one
                // without the other makes every open fail.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '53d4289b853b34c337286d71ec04118b')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // This is the destructive path: both tables and all their rows are dropped.
                // Registered callbacks are told afterwards.
                _db.execSQL("DROP TABLE IF EXISTS `CollectionNetworkInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `LocationInfo`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }

            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and the invalidation tracker is initialised before the
                // callbacks run, so the callbacks already see a usable database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration step is applied.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The 29 matches the column count. Column arguments are name, type, notNull,
                // primary key position (0 means not part of the key), default value, and
                // created-from.
                HashMap<String, TableInfo.Column> _columnsCollectionNetworkInfo = new HashMap<String, TableInfo.Column>(29);
                _columnsCollectionNetworkInfo.put("mmc", new TableInfo.Column("mmc", "TEXT", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("operator_name", new TableInfo.Column("operator_name", "TEXT", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("network_type", new TableInfo.Column("network_type", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("cell_id", new TableInfo.Column("cell_id", "TEXT", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lac", new TableInfo.Column("lac", "TEXT", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("connected_type", new TableInfo.Column("connected_type", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
                // Nullable (notNull false) with primary key position 1, matching the CREATE TABLE
                // statement.
                _columnsCollectionNetworkInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsCollectionNetworkInfo.put("upload_speed", new TableInfo.Column("upload_speed", "INTEGER", false, 0, null, 1));
                _columnsCollectionNetworkInfo.put("download_speed", new TableInfo.Column("download_speed", "INTEGER", false, 0, null, 1));
                _columnsCollectionNetworkInfo.put("success_rate", new TableInfo.Column("success_rate", "REAL", false, 0, null, 1));
                _columnsCollectionNetworkInfo.put("latency", new TableInfo.Column("latency", "REAL", false, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lat", new TableInfo.Column("lat", "REAL", false, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lon", new TableInfo.Column("lon", "REAL", false, 0, null, 1));
                _columnsCollectionNetworkInfo.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, 1));
                _columnsCollectionNetworkInfo.put("current_time_millis", new TableInfo.Column("current_time_millis", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lteSignalStrength", new TableInfo.Column("lteSignalStrength", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lteEsrp", new TableInfo.Column("lteEsrp", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lteRsrq", new TableInfo.Column("lteRsrq", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lteRssnr", new TableInfo.Column("lteRssnr", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lteCqi", new TableInfo.Column("lteCqi", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("lteTimingAdvance", new TableInfo.Column("lteTimingAdvance", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("mSignalStrength", new TableInfo.Column("mSignalStrength", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("mRsrp", new TableInfo.Column("mRsrp", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("mRsrq", new TableInfo.Column("mRsrq", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("mRssnr", new TableInfo.Column("mRssnr", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("mCqi", new TableInfo.Column("mCqi", "INTEGER", true, 0, null, 1));
                _columnsCollectionNetworkInfo.put("timingAdvance", new TableInfo.Column("timingAdvance", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysCollectionNetworkInfo = new HashSet<TableInfo.ForeignKey>(0);
                HashSet<TableInfo.Index> _indicesCollectionNetworkInfo = new HashSet<TableInfo.Index>(0);
                TableInfo _infoCollectionNetworkInfo = new TableInfo("CollectionNetworkInfo", _columnsCollectionNetworkInfo, _foreignKeysCollectionNetworkInfo, _indicesCollectionNetworkInfo);
                TableInfo _existingCollectionNetworkInfo = TableInfo.read(_db, "CollectionNetworkInfo");
                // Any difference, such as a missing column or changed nullability, fails with the
                // expected and found schemas in the message. LocationInfo is checked only when
                // this table matches.
                if (!_infoCollectionNetworkInfo.equals(_existingCollectionNetworkInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "CollectionNetworkInfo(com.tortafen.sdk.networkInfoCollection.table.CollectionNetworkInfo).\n Expected:\n" + _infoCollectionNetworkInfo + "\n" + " Found:\n" + _existingCollectionNetworkInfo);
                } else {
                    HashMap<String, TableInfo.Column> _columnsLocationInfo = new HashMap<String, TableInfo.Column>(5);
                    // NOT NULL here, unlike CollectionNetworkInfo's id.
                    _columnsLocationInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                    _columnsLocationInfo.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
                    _columnsLocationInfo.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, 1));
                    _columnsLocationInfo.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, 1));
                    _columnsLocationInfo.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, 1));
                    HashSet<TableInfo.ForeignKey> _foreignKeysLocationInfo = new HashSet<TableInfo.ForeignKey>(0);
                    HashSet<TableInfo.Index> _indicesLocationInfo = new HashSet<TableInfo.Index>(0);
                    TableInfo _infoLocationInfo = new TableInfo("LocationInfo", _columnsLocationInfo, _foreignKeysLocationInfo, _indicesLocationInfo);
                    TableInfo _existingLocationInfo = TableInfo.read(_db, "LocationInfo");
                    if (!_infoLocationInfo.equals(_existingLocationInfo)) {
                        return new RoomOpenHelper.ValidationResult(false, "LocationInfo(com.tortafen.sdk.networkInfoCollection.table.LocationInfo).\n Expected:\n" + _infoLocationInfo + "\n" + " Found:\n" + _existingLocationInfo);
                    } else {
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }
            }
        }, "53d4289b853b34c337286d71ec04118b", "906cee4a3df08fbbdfe1ae6a413a7dc8");
        // The database name comes from the configuration, which is the "collection.db" given in
        // AppDatabase.getInstance.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `CollectionNetworkInfo`");
            _db.execSQL("DELETE FROM `LocationInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The tables watched for change notifications. Every table of the schema must be listed.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CollectionNetworkInfo", "LocationInfo");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are defined.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Converters that CellInfoDao_Impl declares it needs, keyed by the DAO interface.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(CellInfoDao.class, CellInfoDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public CellInfoDao networkInfoDao() {
        // Double-checked locking. Because the field is volatile, the unsynchronised first read
        // sees a fully built DAO. The result is one DAO per database instance.
        if (_networkInfoDao != null) {
            return _networkInfoDao;
        } else {
            synchronized(this) {
                if(_networkInfoDao == null) {
                    _networkInfoDao = new CellInfoDao_Impl(this);
                }
                return _networkInfoDao;
            }
        }
    }
}
