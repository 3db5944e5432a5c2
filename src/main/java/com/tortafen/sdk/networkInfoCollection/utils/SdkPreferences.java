/*
 * Persists SDK values in one private SharedPreferences file that is opened once and shared by two
 * nested stores. UuidStore saves and reads a uuid string. SpeedStore writes the DateUtil
 * today-date string under the "speed" key, so callers can tell whether it was already saved on the
 * current date.
 */
package com.tortafen.sdk.networkInfoCollection.utils;

import location.DateUtil;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SdkPreferences {

    /**
     * Cached after the first open, so every later call reuses it whatever Context is passed.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences openPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("NETWORK_INFO_COLLECTION_SDK", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    static SharedPreferences getPreferences(Context context) {
        return openPreferences(context);
    }

    public abstract static class UuidStore {

        private static final String KEY_UUID = "uuid";

        public static void saveUuid(Context context, String uuid) {
            SharedPreferences preferences = SdkPreferences.getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_UUID, uuid);
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // following getUuid already sees the new value.
            editor.apply();
        }

        public static String getUuid(Context context) {
            SharedPreferences preferences = SdkPreferences.getPreferences(context);
            // Returns an empty string when no uuid has been saved yet.
            return preferences.getString(KEY_UUID, "");
        }
    }

    public abstract static class SpeedStore {
        private static final String KEY_SPEED = "speed";

        public static void saveSpeed(Context context) {
            SharedPreferences preferences = SdkPreferences.getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the current date string, not a measured speed.
            editor.putString(KEY_SPEED, DateUtil.getTodayDate());
            editor.apply();
        }

        private static String getSavedSpeed(Context context) {
            SharedPreferences preferences = SdkPreferences.getPreferences(context);
            return preferences.getString(KEY_SPEED, "");
        }

        public static boolean isSpeedUnchanged(Context context) {
            // True only when the stored string matches what getTodayDate returns now, that is when
            // saveSpeed ran on the same date.
            return getSavedSpeed(context).equals(DateUtil.getTodayDate());
        }


    }
}
