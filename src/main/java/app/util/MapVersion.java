/*
 * Holds process-wide static flags for map and database loading states, and reads the installed map
 * version. getMapVersion prefers the first line of "Release Note.txt" in the map folder and falls
 * back to the native DBLib call. getMapVersionNumber and isVersionCurrent turn that text into a
 * number and compare it with a fixed threshold. Each set method only turns its flag on; the clear
 * methods and resetAll turn flags off.
 */
package app.util;

import util.AppUtils;
import android.content.Context;

import com.tortafen.jni.DBLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public abstract class MapVersion {

    private static boolean mapUpdating = false;
    private static boolean mapLoaded = false;
    private static boolean mapReady = false;
    private static boolean dbLoading = false;
    private static boolean dbReady = false;

    public static void clearMapReady() {
        mapReady = false;
    }

    public static void clearDbReady() {
        dbReady = false;
    }

    /**
     * Clears all five flags; mapUpdating and mapLoaded are turned off nowhere else in this class.
     */
    public static void resetAll() {
        dbLoading = false;
        mapLoaded = false;
        mapUpdating = false;
        dbReady = false;
        mapReady = false;
    }

    //讀取圖資版本：先讀取"Release Note.txt"第一行，讀不到時再由DBLib取得
    public static String getMapVersion(Context ctx) {
        String path = FilePaths.getMapFolder(ctx);

        String ver = readVersionFile(path);
        if (ver == null || ver.isEmpty()) {
            try {
                // Reached when the file yields nothing. If this call also fails, null is returned.
                // An UnsatisfiedLinkError is logged to Crashlytics with the path, or with a note
                // that the path is null.
                ver = DBLib.GetMapVersion( path);
            }
            catch (UnsatisfiedLinkError e){
                e.printStackTrace();
                if(path!=null) {
                    AppUtils.logToCrashlytics("getMapVersion UnsatisfiedLinkError," + "path =" + path);
                } else {
                    AppUtils.logToCrashlytics("getMapVersion,UnsatisfiedLinkError,path = null");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ver;
    }

    private static String readVersionFile(String path) {
        // Returns null for a null or empty path, a missing file, an empty first line or a read
        // error, and otherwise the trimmed first line. The reader is closed by try-with-resources.
        if (path == null || path.isEmpty()) {
            return null;
        }

        File fMapPath = new File(path, "Release Note.txt");
        if (!fMapPath.exists()) {
            return null;
        }
        try (BufferedReader br = new BufferedReader(new FileReader(fMapPath))) {
            String version = br.readLine();
            if(version!=null && !version.isEmpty())
                return version.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getMapVersionNumber(Context ctx) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for non-numeric
            // text, so a missing version also yields 0. The native result is not trimmed, so
            // surrounding spaces also give 0.
            return Long.parseLong(getMapVersion(ctx));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static boolean isMapUpdating() {
        return mapUpdating;
    }

    public static boolean isMapLoaded() {
        return mapLoaded;
    }

    /**
     * True when either ready flag is set.
     */
    public static boolean isAnyReady() {
        return dbReady || mapReady;
    }

    public static boolean isMapReady() {
        return mapReady;
    }

    public static boolean isDbReady() {
        return dbReady;
    }


    public static boolean isVersionCurrent(Context ctx) {
        final long mapVerCurrent = 20190620;
        // A version that parsed to 0 is never current.
        return getMapVersionNumber(ctx) >= mapVerCurrent;
    }

    public static abstract class Flags {
        static boolean flag = false;

        public static boolean getFlag() {
            return flag;
        }

        public static void setFlag(boolean f) {
            flag = f;
        }
    }

    // 圖資更新中
    public static void setMapUpdating() {
        mapUpdating = true;
    }

    // 圖資已裝載
    public static void setMapLoaded() {
        mapLoaded = true;
    }

    // 資料庫裝載中
    public static void setDbLoading() {
        dbLoading = true;
    }

    // 圖資已就緒
    public static void setMapReady() {
        mapReady = true;
    }

    public static void setDbReady() {
        dbReady = true;
    }
}
