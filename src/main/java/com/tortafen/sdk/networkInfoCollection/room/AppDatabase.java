package com.tortafen.sdk.networkInfoCollection.room;

import dao.CellInfoDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import android.content.Context;

/**
 * A Room database stored in the file "collection.db" and shared as one instance per process.
 */
abstract public class AppDatabase extends RoomDatabase {

    public abstract CellInfoDao networkInfoDao();

    public CellInfoDao getNetworkInfoDao() {
        // Goes through the static instance rather than this, so getInstance must have run first.
        return instance.networkInfoDao();
    }

    private static AppDatabase instance;
    private static final Object lock = new Object();

    public static AppDatabase getInstance(Context context) {
        // The lock makes concurrent first calls build a single database. The application context
        // keeps any Activity from being held.
        synchronized (lock) {
            if (instance == null) {

                instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "collection.db")
                        .fallbackToDestructiveMigration()
                        .build();
            }
            return instance;
        }
    }
}
