package app.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import app.util.FilePaths;
import app.util.StoragePaths;

/**
 * From Android 11 the app keeps its data in its own external folder. Data that an older version
 * left in the shared storage root can only be read with all-files access.
 */
public class StoragePermissionChecker {

    /**
     * True on Android 11 and later when the shared storage root still holds the app's old data
     * folder and all-files access has not been granted.
     */
    public boolean needsStorageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false;
        if (Environment.isExternalStorageManager()) return false;
        FilePaths.getInstance(context);
        File legacyDir = new File(StoragePaths.INSTANCE.getExternalStoragePath(), FilePaths.baseDirName);
        return legacyDir.isDirectory();
    }
}
