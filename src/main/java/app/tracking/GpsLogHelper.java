/*
 * Stores the GPS-log setting through SettingsStore and starts or ends the native engine's GPS
 * recording. startLog appends log/ directly to the save root, with no separator added, so the root
 * must end with one.
 */
package app.tracking;

import app.util.FilePaths;
import app.util.SettingsStore;

import android.content.Context;

import com.tortafen.navi.jni.CitusApi;

public abstract class GpsLogHelper {

    public static String logDir = "log/";

    public static boolean isLogEnabled(Context context) {
        return SettingsStore.isRecordGpsLog(context);
    }

    public static void setLogEnabled(Context context, boolean enable) {
        SettingsStore.setRecordGpsLog(context, enable);
    }

    public static void startLog(Context context) {
        String recordPath = FilePaths.getSaveRootDir(context) + logDir;
        CitusApi.RecoredGpsLog.start(recordPath);
    }

    public static void endLog(Context context) {
        CitusApi.RecoredGpsLog.end();
    }
}
