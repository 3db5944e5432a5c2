/*
 * Decides whether the offline map data on the device is usable and reports the result through
 * exactly one callback. checkDataFiles first asks FilePaths whether the map database exists. If it
 * does, it loads a list of required file names, preferring a check file stored under the map path
 * and falling back to the bundled "check_file_necessary" asset. It then tests each name for
 * existence under that path and also requires a stored map version. Read failures yield a null
 * list, which counts as nothing missing.
 */
package app.util;

import util.AppUtils;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class DataFileChecker {

    /**
     * Receives one of three results: no map database, everything present, or a database present
     * but with a listed file or the map version missing.
     */
    public interface DataCheckCallback {
        void onDataMissing();
        void onDataReady();
        void onDataPartial();
    }

    /**
     * Runs synchronously on the caller's thread, and each branch invokes exactly one callback
     * method.
     */
    public static void checkDataFiles(Context context, DataCheckCallback callback) {
        if (FilePaths.isMapDbExists(context)) {
            String mapPath = FilePaths.getMapPath(context);
            // message built but not logged
            new StringBuilder().append("checkDataBase():").append(mapPath);
            boolean hasEssentialFiles = !hasMissingFile(mapPath, loadRequiredFileList(context, mapPath));
            boolean isMapDataComplete = !isMapDataMissing(context);
            if (hasEssentialFiles && isMapDataComplete) {
                callback.onDataReady();
            }
            else {
                callback.onDataPartial();
            }
        }
        else {
            callback.onDataMissing();
        }
    }

    /**
     * The data counts as missing when MapVersion has no stored version string for this context.
     */
    public static boolean isMapDataMissing(Context context) {
        if (MapVersion.getMapVersion(context) == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true at the first listed name that does not exist under rootPath; a trailing '/' is
     * added so the names join cleanly. rootPath must not be null. A null list is reported through
     * AppUtils.logToCrashlytics and returns false.
     */
    public static boolean hasMissingFile(String rootPath, ArrayList fileNames) {
        String parentPath = rootPath;
        if (!parentPath.endsWith("/")) {
            parentPath += "/";
        }

        if (fileNames != null) {
            Iterator iter = fileNames.iterator();
            while (iter.hasNext()) {
                String fileName = (String)iter.next();
                if (! (new File(parentPath, fileName)).exists()) {
                    // message built but not logged
                    new StringBuilder().append("Check missing file:").append(fileName);
                    return true;
                }
            }
        }
        else if (parentPath != null) {
            AppUtils.logToCrashlytics("checkMissingFileFromList,path:" + parentPath);
        }
        return false;
    }

    /**
     * Whenever a check file exists under existPath, it takes priority over the asset copy.
     */
    public static ArrayList loadRequiredFileList(Context context, String existPath) {
        ArrayList fileList = null;
        if (hasListFile(existPath)) {
            fileList = loadFileList(existPath);
        }
        else {
            fileList = loadAssetFileList(context);
        }
        return fileList;
    }

    public static ArrayList loadAssetFileList(Context context) {
        ArrayList fileList = null;
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("check_file_necessary"))) {
            fileList = readListLines(reader);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    private static ArrayList loadFileList(String existPath) {
        ArrayList fileList = null;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(FilePaths.getCheckFilePath(existPath))))) {
            fileList = readListLines(reader);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    public static boolean hasListFile(String existPath) {
        File existFile = new File(FilePaths.getCheckFilePath(existPath));
        if (!existFile.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Reading stops at the end of the stream or at the first empty line, and lines that start with
     * '#' are skipped: "#list", "a.db", "", "b.db" yields ["a.db"]. Returns null, not an empty
     * list, when no names were read.
     */
    private static ArrayList readListLines(InputStreamReader reader) {
        ArrayList fileNames = null;
        try {
            String fileName;
            String firstChar;
            BufferedReader bufReader = new BufferedReader(reader);
            for (fileName = bufReader.readLine(); fileName != null && !fileName.equals(""); fileName = bufReader.readLine()) {
                // substring(0, 1) cannot fail here because the loop condition has already excluded
                // empty lines.
                firstChar = fileName.substring(0, 1);
                if (firstChar.equals("#")) continue;
                if (fileNames == null) {
                    fileNames = new ArrayList();
                }
                fileNames.add(fileName);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return fileNames;
    }
}
