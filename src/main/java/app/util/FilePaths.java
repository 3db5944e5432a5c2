/*
 * Resolves and caches the directories where map data, user save data, unzip and VR folders, logs
 * and TMC caches live on device storage. It chooses between a readable "/mnt/sdcard" root, a
 * detected separate storage and the app data path. A lazily built singleton holds the cached
 * paths, and the static helpers go through getInstance, which on its first call reads the
 * directory names from resources into static fields that every path join depends on. On API 30 and
 * later most lookups return the StoragePaths base path directly; earlier releases probe storage
 * roots for existing folders. The stored download-storage selection steers the PathResolver
 * methods, updateStorageState rewrites that selection, and clearCachedPaths makes the next calls
 * probe storage again.
 */
package app.util;

import util.AppUtils;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import com.tortafen.jni.DBLib;

import app.migration.CopyState;
import app.res.LicenseResources;
import app.util.SettingsStore;
import app.settings.TmcCacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class FilePaths {
    /**
     * Created by the first getInstance call and never replaced, so the resource names read in
     * initFields come from the first Context passed in.
     */
    private static FilePaths instance;

    /**
     * Cache for getMapPath; null means not resolved yet, and clearFields sets this and the five
     * other caches back to null.
     */
    private String cachedMapPath = null;
    /**
     * Cache for getMapStoragePath, which getMapPath reads before joining mapDirName onto it.
     */
    private String cachedWorkPath = null;
    /**
     * Cache for getBasePath, the root under which getSaveRootDir and getMapRootDir are built.
     */
    private String cachedBasePath = null;
    /**
     * Cache for getDataPath, the root used by the PathResolver final branch.
     */
    private String cachedDataPath = null;
    /**
     * Shared by getSdcardPath and getSdcardFallback, so whichever runs first fills it for both.
     */
    private String cachedSdcardPath = null;
    /**
     * Cache for queryExternalPath; a null result is stored too, but null also means unresolved, so
     * a device without separate storage is probed again on every call.
     */
    private String cachedExternalPath = null;
    /**
     * These static names stay null until getInstance has run once; every method here that joins
     * them calls getInstance before reading them.
     */
    public static String baseDirName;
    public static String userDirName;
    public static String mapDirName;
    public static String unzipDirName;
    public static String mapDirPath;
    public static String vrDirPath;
    public static String backupDirName;

    public static boolean initialized = DebugFlags.isEnabled();

    /**
     * Private, so instances come only from getInstance.
     */
    private FilePaths(Context context) {
        initFields(context);
    }

    /**
     * Order matters: unzipDirName needs baseDirName, and mapDirPath and vrDirPath need
     * unzipDirName, so the three resource names must be read before the joins.
     */
    private void initFields(Context context) {
        mapDirName = context.getResources().getString(LicenseResources.mapDirName);
        userDirName = context.getString(LicenseResources.userDirName);
        baseDirName = context.getString(LicenseResources.baseDirName);
        // For example, with baseDirName "B" and mapDirName "M", unzipDirName is joinPath("B",
        // "Unzip") and mapDirPath is joinPath of that with "M".
        unzipDirName = FileUtils.joinPath(baseDirName, "Unzip");
        mapDirPath = FileUtils.joinPath(unzipDirName, mapDirName);
        vrDirPath = FileUtils.joinPath(unzipDirName, "VR");
        backupDirName = context.getString(LicenseResources.backupDirName);
    }

    /**
     * Every call measures the internal sdcard, str and the external sdcard, and the external size
     * goes through getExternalPath, which may scan the storage roots when nothing is cached.
     * Example: on API 31 with 5 GB free internally and 0 bytes reported externally, a path
     * containing the marker gives false; with 2 GB external it gives true.
     */
    public static boolean isUsableStoragePath(Context context, String str) {
        long internalSize = getInternalSdcardSize(context); //* Internal sdcard available bytes
        long pathSize = getAvailableBytes(str);              //* Available bytes at str
        long externalSize = getExternalSdcardSize(context); //* External sdcard available bytes
        boolean sizeDiffers = internalSize != pathSize;
        boolean externalNegative = externalSize < 0;
        boolean z = externalSize == 0;
        boolean contains = str.contains("com.tortafen");
        // Paths without "com.tortafen" are never usable. From API 30 on, a matching path is
        // still rejected when the internal sdcard has free space and the external sdcard reports
        // exactly 0 bytes.
        return contains && internalSize > 0 && z && Build.VERSION.SDK_INT > 29 ? false : contains;
    }

    /**
     * True only when getMapPath yields a non-empty path that exists; because getMapPath caches,
     * the answer refers to the cached path until clearCachedPaths is called.
     */
    public static boolean isMapDbExists(Context context) {
        String path = getMapPath(context);
        new StringBuilder().append("CITUS_DB_PATH: ").append(path);
        boolean z = false;
        if (path != null && !path.isEmpty()) {
            File file = new File(path);

            z = file.exists();
        }

        return z;
    }

    /**
     * Joins path and name and then needs both existence and readability, which is stricter than
     * the plain exists() checks in findInternalFileDir and findExternalFileDir.
     */
    static boolean existsAt(String path, String name) {
        File file = resolveFile(path, name);
        return isExistingFile(file);
    }

    /**
     * The Context is only used to build the first instance; later calls ignore it.
     */
    public static FilePaths getInstance(Context context) {
        if (instance == null) {
            instance = new FilePaths(context);
        }
        return instance;
    }

    /**
     * @brief Internal Storage available size
     */
    public static long getInternalSdcardSize(Context context) {
        // Measures the root from getSdcardPath, which is "/mnt/sdcard" when readable, else the
        // external storage path; a null root gives 0.
        long result = 0;
        FilePaths instance2 = getInstance(context);
        String sdcardPath = instance2.getSdcardPath();

        String sd_internal = sdcardPath;
        if (sd_internal != null) {
            result = getAvailableBytes(sdcardPath);
        }
        new StringBuilder().append("internalSdcard:").append(sd_internal);
        new StringBuilder().append("internalSdcardPath size:").append(result);

        return result;
    }

    /**
     * A null result means queryExternalPath found no storage it treats as separate from the
     * internal sdcard.
     */
    public static String getExternalPath(Context context) {
        return getInstance(context).queryExternalPath(context);
    }

    /**
     * @brief External Storage available size
     */
    public static long getExternalSdcardSize(Context context) {
        // Gives 0 when no separate storage was found, which is the case isUsableStoragePath tests
        // for on API 30 and later.
        String externalPath = getExternalPath(context);

        long result = 0;
        if (externalPath != null) {
            result = getAvailableBytes(externalPath);
        }

        new StringBuilder().append("externalSdcard:").append(externalPath).append("\nsize:").append(result);
        return result;
    }

    /**
     * Null or missing files give false; an existing file gives FileUtils.isReadable of its
     * absolute path, and an IOException from that check also gives false.
     */
    static boolean isExistingFile(File file) {
        boolean z = true;
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            try {
                z = FileUtils.isReadable(file.getAbsolutePath());
            } catch (IOException e) {
                return false;
            }
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Clears all six caches of the given instance, the same effect as clearCachedPaths but without
     * going through getInstance.
     */
    static void resetState(FilePaths paths) {
        paths.clearFields();
    }

    /**
     * Builds the File only; whether it exists is left to the caller.
     */
    static File resolveFile(String base, String name) {
        return new File(FileUtils.joinPath(base, name));
    }

    /**
     * @brief Directories under the storage selected for map downloads
     */
    public abstract static class PathResolver {
        /**
         * Set by validatePath when a probed path lacks a readable map directory; once set,
         * chooseStorageMode always stores defaultTypeZero. Nothing in this class resets it.
         */
        public static boolean overridePathsFlag;
        /**
         * The last path validatePath kept without a readable map directory.
         */
        public static String overridePath;

        /**
         * Choice of root by stored selection: defaultTypeZero picks the sdcard fallback,
         * defaultDownloadType picks the separate external path, and any other value picks the data
         * path; mapDirName is then joined on.
         */
        public static String getMapResourcePath(Context context) {
            FilePaths paths = FilePaths.getInstance(context);
            if (SystemCompat.INSTANCE.isApi30Plus()) {
                return FileUtils.joinPath(StoragePaths.INSTANCE.getBasePath(context), FilePaths.mapDirName);
            }
            // Read from SettingsStore on every call, so a selection rewritten by
            // updateStorageState applies at once without clearing the caches.
            int storageType = SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(context);
            return storageType == SettingsStore.MapDownloadPrefs.defaultTypeZero ? FileUtils.joinPath(paths.getSdcardFallback(context), FilePaths.mapDirName)
                    : storageType == SettingsStore.MapDownloadPrefs.defaultDownloadType ? FileUtils.joinPath(FilePaths.getExternalPath(context), FilePaths.mapDirName)
                    : FileUtils.joinPath(paths.getDataPath(context), FilePaths.mapDirName);
        }

        /**
         * Same three-way choice as getMapResourcePath, but it joins baseDirName onto the chosen
         * root.
         */
        public static String getMapContainerPath(Context context) {
            FilePaths paths = FilePaths.getInstance(context);
            int storageType = SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(context);
            // Unlike getMapResourcePath, on API 30 and later this forces noSdcardSelected
            // instead of joining onto the StoragePaths base path.
            if (SystemCompat.INSTANCE.isApi30Plus()) {
                storageType = SettingsStore.MapDownloadPrefs.noSdcardSelected;
            }
            return storageType == SettingsStore.MapDownloadPrefs.defaultTypeZero ? FileUtils.joinPath(paths.getSdcardFallback(context), FilePaths.baseDirName)
                    : storageType == SettingsStore.MapDownloadPrefs.defaultDownloadType ? FileUtils.joinPath(FilePaths.getExternalPath(context), FilePaths.baseDirName)
                    : FileUtils.joinPath(paths.getDataPath(context), FilePaths.baseDirName);
        }

        /**
         * Joins mapDirPath, the map folder under the unzip directory, onto the root picked by the
         * same selection rules as getMapContainerPath.
         */
        public static String getMapTempPath(Context context) {
            FilePaths paths = FilePaths.getInstance(context);
            int storageType = SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(context);
            if (SystemCompat.INSTANCE.isApi30Plus()) {
                storageType = SettingsStore.MapDownloadPrefs.noSdcardSelected;
            }
            return storageType == SettingsStore.MapDownloadPrefs.defaultTypeZero ? FileUtils.joinPath(paths.getSdcardFallback(context), FilePaths.mapDirPath)
                    : storageType == SettingsStore.MapDownloadPrefs.defaultDownloadType ? FileUtils.joinPath(FilePaths.getExternalPath(context), FilePaths.mapDirPath)
                    : FileUtils.joinPath(paths.getDataPath(context), FilePaths.mapDirPath);
        }

        /**
         * Joins unzipDirName onto the root picked by the same selection rules, with the same API
         * 30 override.
         */
        public static String getUnzipFolder(Context context) {
            FilePaths paths = FilePaths.getInstance(context);
            int storageType = SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(context);
            if (SystemCompat.INSTANCE.isApi30Plus()) {
                storageType = SettingsStore.MapDownloadPrefs.noSdcardSelected;
            }
            return storageType == SettingsStore.MapDownloadPrefs.defaultTypeZero ? FileUtils.joinPath(paths.getSdcardFallback(context), FilePaths.unzipDirName)
                    : storageType == SettingsStore.MapDownloadPrefs.defaultDownloadType ? FileUtils.joinPath(FilePaths.getExternalPath(context), FilePaths.unzipDirName)
                    : FileUtils.joinPath(paths.getDataPath(context), FilePaths.unzipDirName);
        }

        /**
         * Joins vrDirPath, the VR folder under the unzip directory, onto the root picked by the
         * same selection rules.
         */
        public static String getVrFolder(Context context) {
            FilePaths paths = FilePaths.getInstance(context);
            int storageType = SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(context);
            if (SystemCompat.INSTANCE.isApi30Plus()) {
                storageType = SettingsStore.MapDownloadPrefs.noSdcardSelected;
            }
            return storageType == SettingsStore.MapDownloadPrefs.defaultTypeZero ? FileUtils.joinPath(paths.getSdcardFallback(context), FilePaths.vrDirPath)
                    : storageType == SettingsStore.MapDownloadPrefs.defaultDownloadType ? FileUtils.joinPath(FilePaths.getExternalPath(context), FilePaths.vrDirPath)
                    : FileUtils.joinPath(paths.getDataPath(context), FilePaths.vrDirPath);
        }
    }

    /**
     * {@link android.content.Context#getExternalFilesDir} with
     * fallback to {@link android.content.Context#getFilesDir()}
     */
    public static String getExternalAppDir(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so getAbsolutePath
        // then throws and the catch falls back to the internal files dir; null comes back only if
        // both attempts throw.
        try {
            File file = context.getExternalFilesDir(null);
            return file.getAbsolutePath();
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                return context.getFilesDir().getAbsolutePath();
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fallback chain: separate external path, then the sdcard fallback, then the StoragePaths
     * external storage path.
     */
    private String getDefaultPath(Context context) {
        String external = getExternalPath(context);
        if (external == null) {
            external = getSdcardFallback(context);
        }

        if (external == null) {
            external = StoragePaths.INSTANCE.getExternalStoragePath();
        }
        return external;
    }

    /**
     * Only the instance caches are cleared; the static directory names and the PathResolver
     * override fields keep their values.
     */
    private void clearFields() {
        this.cachedMapPath = null;
        this.cachedWorkPath = null;
        this.cachedBasePath = null;
        this.cachedDataPath = null;
        this.cachedExternalPath = null;
        this.cachedSdcardPath = null;
    }

    /**
     * Affects only the singleton's caches, so the next getters run their storage probes again.
     */
    public static void clearCachedPaths(Context context) {
        getInstance(context).clearFields();
    }

    /**
     * @return available bytes on the file system holding path, 0 if it can't be read
     */
    static long getAvailableBytes(String path) {
        // StatFs throws IllegalArgumentException for a path it cannot stat, which becomes 0.
        // Example: a block size of 4096 and 1000 available blocks give 4,096,000 bytes.
        File file = new File(path);
        long size;

        try {
            StatFs statFs = FileUtils.StatFsHelper.getStatFs(file.getPath());
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocksLong = statFs.getAvailableBlocksLong();
            size = blockSize * availableBlocksLong; //* Available Mem-SIZE
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            size = 0;
        }

        return size;
    }

    public static String getCheckFilePath(String str) {
        // Because File(parent, child) resolves the child under the parent, a leading slash still
        // gives str followed by "/MAP/check_file_necessary".
        return new File(str, "/MAP/check_file_necessary").getAbsolutePath();
    }

    private static String getCacheDir(Context context) {
        // Sits under the StoragePaths base path on every API level; CacheDirs uses it when no
        // external cache dir exists.
        return FileUtils.joinPath(StoragePaths.INSTANCE.getBasePath(context), "cache");
    }

    public static String getDebugPath(Context context) {
        // Lives under getSaveRootDir, so on API 29 and lower it follows the sdcard fallback root.
        return FileUtils.joinPath(getSaveRootDir(context), "debug");
    }

    public static String getEntryFilePath(Context context) {
        // Built from getMapPath, so it moves with the cached map location until the caches are
        // cleared.
        return FileUtils.joinPath(getMapPath(context), "MAP/CCTV/ENTRY.txt");
    }

    public static String getExitFilePath(Context context) {
        return FileUtils.joinPath(getMapPath(context), "MAP/CCTV/EXIT.txt");
    }

    public static String getHciLogPath(Context context) {
        // Built under the app external files dir from getSaveDefaultUserDir, so it ignores the
        // cached storage choice.
        return getSaveDefaultUserDir(context) + "/hci.log";
    }

    public static String getMapFolder(Context context) {
        // The "MAP" folder under the cached map path; getMapVersion reads the version from the
        // same folder name.
        return FileUtils.joinPath(getMapPath(context), "MAP");
    }

    public static String getMapImageDir(Context context) {
        return FileUtils.joinPath(getMapPath(context), "MAP/IMAGE");
    }

    /**
     * @brief "VR"-binary
     */
    public static String getVrBinPath(Context context) {
        // Built from getMapRootDir (the base path) rather than getMapPath, so below API 30 it can
        // point at a different root than the other map files.
        return FileUtils.joinFilePath(getMapRootDir(context), "MAP/VR/SOUND_104_VR.bin");
    }

    /**
     * @returns map path, cached until {@link #clearCachedPaths(Context)}
     */
    public static String getMapPath(Context context) {
        // Example: if getMapStoragePath resolves to "/mnt/sdcard" and mapDirName is "M", the
        // cached value is joinFilePath("/mnt/sdcard", "M") and is returned unchanged until
        // clearCachedPaths.
        FilePaths instance = getInstance(context);

        if (instance.cachedMapPath == null) {
            String mapPath = instance.getMapStoragePath(context);
            instance.cachedMapPath = FileUtils.joinFilePath(mapPath, mapDirName);
        }

        return instance.cachedMapPath;
    }

    public static String getMapRootDir(Context context) {
        // Uses getBasePath, which below API 30 is the sdcard fallback, whereas getMapPath uses the
        // probing in findBestPath.
        String basePath = FilePaths.getInstance(context).getBasePath(context);
        return FileUtils.joinPath(basePath, mapDirName);
    }

    public static String getSpeedOverSoundPath(Context context) {
        return FileUtils.joinPath(getMapPath(context), "MAP/SND/speedOver.vaw");
    }

    /**
     * @returns files in the log directory, null if it doesn't exist
     */
    public static File[] listLogFiles(Context context) {
        // Gives null when the log dir is missing; listFiles itself also gives null when the path
        // is not a directory or cannot be read.
        String logPath = FileUtils.joinPath(getSaveRootDir(context), "log");
        File file = new File(logPath);
        return file.exists() ? file.listFiles() : null;
    }

    /**
     * @returns the path holding the map with the greater version
     */
    static String pickPreferredPath(Context context, String str, String str2, String str3) {
        // str is the new candidate and str2 the earlier choice; the versions are compared only
        // when str3 is the map directory name, else str wins. Example: versions 5 for str and 7
        // for str2 give str2, equal versions also give str2, and 9 against 7 gives str.
        if (str == null) {
            return str2;
        }

        getInstance(context);
        return str2 != null && str3.equals(mapDirName) && getMapVersion(context, str) <= getMapVersion(context, str2) ? str2 : str;
    }

    /**
     * @param mapPath Something|null
     * @returns map-version, 0 if unknown
     * @see DBLib#GetMapVersion(String)
     */
    static int getMapVersion(Context context, String mapPath) {
        // Reads the version string through the native GetMapVersion call on mapPath joined with
        // mapDirName and "/MAP".
        if (mapPath == null) {
            return 0;
        }

        getInstance(context);
        String mapVersion = DBLib.GetMapVersion(FileUtils.joinPath(mapPath, mapDirName + "/MAP"));
        int version = 0;

        try {
            // Integer.valueOf throws NumberFormatException for null and for non-numeric text, so
            // both leave the version at 0.
            version = Integer.valueOf(mapVersion);
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        return version;
    }

    /**
     * @returns map-version, 0 if unknown
     * @see DBLib#GetMapVersion(String)
     */
    private int readMapVersion(String mapPath) {
        // Same parsing as getMapVersion, but it joins with joinFilePath and relies on mapDirName
        // already being set by the instance's construction.
        if (mapPath == null) {
            return 0;
        }

        String mapVersion = DBLib.GetMapVersion(FileUtils.joinFilePath(mapPath, mapDirName + "/MAP"));
        int version = 0;

        try {
            version = Integer.valueOf(mapVersion);
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        return version;
    }

    /**
     * @returns the path holding the map with the greater version
     */
    private String pickBetterPath(String path, String fallback, String dirName) {
        // Same rule as pickPreferredPath: with a non-null fallback and the map directory name,
        // ties and older versions at path give the fallback.
        if (path == null) {
            return fallback;
        }

        return fallback != null && dirName.equals(mapDirName) && readMapVersion(path) <= readMapVersion(fallback) ? fallback : path;
    }

    /**
     * Looks for the map directory: external dirs, secondary dir, then "/mnt/sdcard"
     */
    private static String findBestPath(Context context) {
        // Each probe returns as soon as it finds a path, so the earlier candidate handed to
        // pickBetterPath is null at every step and the result is simply the first location holding
        // the map directory.
        FilePaths paths = getInstance(context);
        String external = findExternalFileDir(context, mapDirName);
        String best = paths.pickBetterPath(external, null, mapDirName);
        if (best != null) {
            return best;
        }
        String internal = findInternalFileDir(context, mapDirName);
        String bestInternal = paths.pickBetterPath(internal, best, mapDirName);
        if (bestInternal != null) {
            return bestInternal;
        }
        String defaultPath = "/mnt/sdcard";
        File file = new File(FileUtils.joinFilePath(defaultPath, mapDirName));
        return file.exists() ? paths.pickBetterPath(defaultPath, bestInternal, mapDirName) : bestInternal;
    }

    /**
     * @see #updateStorageState(Context)
     */
    private static void chooseStorageMode(Context context) {
        // Order of checks: the override flag forces defaultTypeZero, an empty or null stored map
        // version stores noSdcardSelected, otherwise a usable map path stores defaultDownloadType
        // and anything else defaultTypeZero.
        String str = MapVersion.getMapVersion(context);
        boolean z = (str == null || str.isEmpty());

        if (PathResolver.overridePathsFlag) {
            SettingsStore.MapDownloadPrefs.setSelectedDownloadSdcard(context, SettingsStore.MapDownloadPrefs.defaultTypeZero);
            return;
        }

        if (z) {
            SettingsStore.MapDownloadPrefs.setSelectedDownloadSdcard(context, SettingsStore.MapDownloadPrefs.noSdcardSelected);
            return;
        }

        // getMapPath is cached, so this tests the map path resolved earlier unless
        // clearCachedPaths ran first.
        boolean a3 = isUsableStoragePath(context, getMapPath(context));

        SettingsStore.MapDownloadPrefs.setSelectedDownloadSdcard(context, a3 ? SettingsStore.MapDownloadPrefs.defaultDownloadType : SettingsStore.MapDownloadPrefs.defaultTypeZero);
    }

    /**
     * @brief Sdcard-Storage selection (internal|external)
     */
    public static void updateStorageState(Context context) {
        // While a map download is marked as running, only migrateStorage runs and the selection is
        // otherwise left alone.
        if (SettingsStore.MapDownloadPrefs.isDownloadingMapDb(context)) {
            migrateStorage(context);
            return;
        }

        chooseStorageMode(context);
    }

    /**
     * Falls back to {@link SettingsStore.MapDownloadPrefs#defaultTypeZero} when the
     * external sdcard selected for a running download is gone
     */
    private static void migrateStorage(Context context) {
        // Example: with defaultDownloadType selected and getExternalPath returning null, the
        // download flag is cleared and the selection becomes defaultTypeZero; any other
        // combination changes nothing.
        int sdcardDownloadType = SettingsStore.MapDownloadPrefs.getSelectedDownloadSdcard(context);

        boolean isNoSdcardSelected = sdcardDownloadType == SettingsStore.MapDownloadPrefs.defaultDownloadType && getExternalPath(context) == null;

        if (isNoSdcardSelected) {
            SettingsStore.MapDownloadPrefs.setDownloadingMapDb(context, false);
            SettingsStore.MapDownloadPrefs.setSelectedDownloadSdcard(context, SettingsStore.MapDownloadPrefs.defaultTypeZero);
        }
    }

    /**
     * Decides whether user data and map data have to be copied to the new storage path
     */
    public abstract static class CopyChecker {
        /**
         * Results: below API 30 always NONE; on API 30 and later NONE without the user dir at the
         * old path, NEED_COPY_BOTH when the user dir and map dir exist there and existsInNewPath
         * holds, else NEED_COPY_USER_DATA.
         */
        public static CopyState checkCopyNeeded(Context context) {
            FilePaths paths = getInstance(context);
            String externalFileDir = findExternalFileDir(context, mapDirName);
            // existsInNewPath is true only when new File(externalFileDir, mapDirName) is absent;
            // with a null externalFileDir that File is just the relative directory name.
            boolean existsInNewPath = !new File(externalFileDir, mapDirName).exists();
            String sdcardDirectory = paths.getAltPath(context);
            // The old sdcard root is read first and the caches are cleared afterwards, so later
            // getters re-resolve while this method keeps the old value.
            resetState(paths);
            File sdkCard = new File(sdcardDirectory, userDirName);

            //* user_data at Previous path: EXISTS
            if (sdkCard.exists()) {
                File storageUnZip = new File(sdcardDirectory, mapDirName);

                //* map data missing at the previous path or already at the new one
                if (!existsInNewPath || !storageUnZip.exists()) {
                    return (Build.VERSION.SDK_INT >= 30) ? CopyState.NEED_COPY_USER_DATA : CopyState.NONE;
                }

                return (Build.VERSION.SDK_INT >= 30) ? CopyState.NEED_COPY_BOTH : CopyState.NONE;
            }

            return (Build.VERSION.SDK_INT >= 30) ? CopyState.NONE : CopyState.NONE;
        }
    }

    /**
     * Cached after the first call; a null from resolveMapPath falls back to getDefaultPath, so the
     * cache is only null when every source fails.
     */
    public String getDataPath(Context context) {
        String dataPath = this.cachedDataPath;

        if (dataPath != null) {
            return dataPath;
        }

        getInstance(context);
        this.cachedDataPath = resolveMapPath(context, baseDirName);
        if (this.cachedDataPath == null) {
            this.cachedDataPath = getDefaultPath(context);
        }

        return this.cachedDataPath;
    }

    /**
     * Looks for dirName: external dirs, secondary dir, then storage roots
     */
    private String resolveMapPath(Context context, String dirName) {
        // On API 30 and later the StoragePaths base path is returned without checking
        // that dirName exists under it.
        if (SystemCompat.INSTANCE.isApi30Plus()) {
            return StoragePaths.INSTANCE.getBasePath(context);
        }

        // Below API 30 the probes run in order: external files dirs, the secondary dir, then the
        // storage roots, each result filtered by validatePath.
        String externalDir = findExternalFileDir(context, dirName);
        String valid = validatePath(context, externalDir, dirName);
        // Versions are compared only when dirName is the map directory name; getDataPath passes
        // baseDirName, so there the first validated probe is returned.
        String validPath = pickPreferredPath(context, valid, null, dirName);
        if (validPath != null) {
            return validPath;
        }

        String internalDir = findInternalFileDir(context, dirName);
        String validInternal = this.validatePath(context, internalDir, dirName);
        String internalPath = pickPreferredPath(context, validInternal, validPath, dirName);
        if (internalPath != null) {
            return internalPath;
        }

        String sdcard = findSdcardRoot(context, dirName, true);
        String vSdcardPath = this.validatePath(context, sdcard, dirName);
        return pickPreferredPath(context, vSdcardPath, internalPath, dirName);
    }

    /**
     * @return path when dirName is readable under it; for the map directory
     * the path is kept anyway and remembered as override
     */
    private String validatePath(Context context, String path, String dirName) {
        // A path that lacks dirName gives null, except for the map directory, where the path is
        // still returned and the PathResolver override is recorded, which later makes
        // chooseStorageMode store defaultTypeZero.
        if (path == null) {
            return null;
        }

        if (existsAt(path, dirName)) {
            return path;
        }

        FilePaths paths = getInstance(context);
        if (dirName.equals(mapDirName)) {
            PathResolver.overridePathsFlag = true;
            PathResolver.overridePath = path;

            return path;
        }

        return null;
    }

    /**
     * @return the last storage root of {@link StoragePaths#getNamesArray(Context)} holding dirName
     */
    static String findSdcardRoot(Context context, String dirName, boolean useExistsCheck) {
        // The loop keeps overwriting its pick, so the last root holding dirName wins. Example:
        // roots A and B both holding it give B. With useExistsCheck the directory must also be
        // readable; without it plain existence is enough.
        String bestSdcard = null;

        for (String str : StoragePaths.getNamesArray(context)) {
            File file = resolveFile(str, dirName);

            if (useExistsCheck) {
                if (existsAt(str, dirName)) {
                    bestSdcard = str;
                }
            } else if (file != null && file.exists()) {
                bestSdcard = str;
            }
        }

        return bestSdcard;
    }

    /**
     * @return {@link StoragePaths#getSecondaryDir(Context)} when it holds dirName
     */
    static String findInternalFileDir(Context context, String dirName) {
        // Only existence is checked here, not readability.
        File dir = StoragePaths.getSecondaryDir(context);

        if (dir != null) {
            if (resolveFile(dir.getAbsolutePath(), dirName).exists()) {
                return dir.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Look for a storage entry holding dirName, last one first
     *
     * @return null|{@link StoragePaths#getExternalDirs(Context)}
     */
    private static String findExternalFileDir(Context context, String dirName) {
        // Entries are scanned from the end, so with a primary and a removable dir both holding
        // dirName the removable one is returned; null entries and missing dirs are skipped, and
        // any exception gives null.
        try {
            File[] dirs = StoragePaths.getExternalDirs(context);

            if (dirs != null) {
                for (int i = dirs.length - 1; i >= 0; i--) {
                    File str = dirs[i];

                    if (str != null && str.exists()) {
                        if (resolveFile(str.getAbsolutePath(), dirName).exists()) {
                            return str.getAbsolutePath();
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public String getMapStoragePath(Context context) {
        // Once set, the cached value is returned even if the API 30 branch would now give a
        // different base path.
        String workPath = this.cachedWorkPath;
        if (workPath != null) {
            return workPath;
        }

        if (SystemCompat.INSTANCE.isApi30Plus()) {
            return this.cachedWorkPath = StoragePaths.INSTANCE.getBasePath(context);
        }

        // A null from findBestPath falls back to getDefaultPath. The API 30 branch above
        // caches the StoragePaths base path directly.
        if ((this.cachedWorkPath = findBestPath(context)) == null) {
            this.cachedWorkPath = getDefaultPath(context);
        }

        return this.cachedWorkPath;
    }

    public static String getSaveRootDir(Context context) {
        // Joins userDirName onto getBasePath, so save data follows the StoragePaths base path from
        // API 30 on and the sdcard fallback below it.
        return FileUtils.joinPath(FilePaths.getInstance(context).getBasePath(context), userDirName);
    }

    private String getBasePath(Context context) {
        // Cached on first use; below API 30 it is the sdcard fallback via getFallbackPath.
        String str = this.cachedBasePath;
        if (str != null) {
            return str;
        }

        this.cachedBasePath = SystemCompat.INSTANCE.isApi30Plus() ? StoragePaths.INSTANCE.getBasePath(context) : getFallbackPath(context);
        return this.cachedBasePath;
    }

    public static String getSaveDefaultUserDir(Context context) {
        // Taken fresh from getExternalAppDir on every call, independent of the cached storage
        // paths.
        String externalAppDir = getExternalAppDir(context);
        return externalAppDir + "/SAVE/defaultuser";
    }

    /**
     * @return "/mnt/sdcard" when readable, else the external storage path
     */
    String getSdcardPath() {
        // Shares cachedSdcardPath with getSdcardFallback and computes the same value, but needs no
        // Context; "/mnt/sdcard" is chosen only if isExistingFile finds it readable.
        String result;

        if (this.cachedSdcardPath != null) {
            return this.cachedSdcardPath;
        }

        String result2 = null;
        try {
            File file = new File("/mnt/sdcard");
            result2 = !isExistingFile(file) ? null : "/mnt/sdcard";
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (result2 != null) {
            result = result2;
        } else {
            result = StoragePaths.INSTANCE.getExternalStoragePath();
        }
        this.cachedSdcardPath = result;

        return this.cachedSdcardPath;
    }

    /**
     * @return "/mnt/sdcard" when readable, else the external storage path
     */
    String getSdcardFallback(Context context) {
        // Same result as getSdcardPath; the Context argument is not used in the computation.
        String result = null;

        if (this.cachedSdcardPath != null) {
            return this.cachedSdcardPath;
        }

        try {
            File file = new File("/mnt/sdcard");
            result = !isExistingFile(file) ? null : "/mnt/sdcard";
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (result == null) {
            result = StoragePaths.INSTANCE.getExternalStoragePath();
        }

        this.cachedSdcardPath = result;

        return this.cachedSdcardPath;
    }

    /**
     * @return path of a removable storage that differs from "/mnt/sdcard", or null
     */
    private String queryExternalPath(Context context) {
        // Three stages, each tried only if the earlier gave null: a storage root whose listing
        // differs from "/mnt/sdcard", then on API 29 and lower the secondary dir, then the app
        // files dir when it sits on a file system with a different free size.
        if (this.cachedExternalPath != null) {
            return this.cachedExternalPath;
        }

        String sdcardPath = null;

        try {
            int filesCount = 0;
            // If "/mnt/sdcard" cannot be listed or is empty, filesCount stays 0 and the first
            // stage never picks a root.
            String[] sdcardFileNames = new File("/mnt/sdcard").list();

            if (sdcardFileNames != null) {
                filesCount = sdcardFileNames.length;
            }

            for (String path : StoragePaths.getNamesArray(context)) {
                File storageDir = new File(path);

                if (isExistingFile(storageDir)) {
                    String[] names = storageDir.list();
                    boolean hasNames = names != null;

                    if (hasNames) {
                        // Example: "/mnt/sdcard" lists 12 names and a root lists 3 different ones,
                        // so that root is taken; a root listing 12 names is skipped even if the
                        // names differ. The last qualifying root wins.
                        boolean filesNamedDiffs = filesCount > 0 && names.length != filesCount;
                        boolean filesIsNotSameSizeAndSdcard = sdcardFileNames != null && !Arrays.equals(names, sdcardFileNames);

                        if (filesNamedDiffs && filesIsNotSameSizeAndSdcard) {
                            sdcardPath = path;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        boolean dirOldAdvanced = Build.VERSION.SDK_INT <= 29;

        if (sdcardPath == null && dirOldAdvanced) {
            File filesDir = StoragePaths.getSecondaryDir(context);
            boolean dirExists = filesDir != null;

            if (dirExists) {
                long internalSdCard = getInternalSdcardSize(context);
                long size = getAvailableBytes(filesDir.getPath());

                String str = filesDir.getPath();
                boolean hasData = str.contains("Android/data");
                // The secondary dir counts as separate storage only when its path contains
                // "Android/data" and its free bytes are positive and differ from the internal
                // sdcard's free bytes.
                boolean completedData = size > 0 && size != internalSdCard;

                if (hasData && completedData) {
                    sdcardPath = filesDir.getPath();
                }
            }
        }

        if (sdcardPath == null) {
            long internalSdCard = getInternalSdcardSize(context);
            String str2 = context.getFilesDir().getPath();
            long size2 = getAvailableBytes(str2);

            // Equal free sizes are taken to mean the same file system. Example: 8,000,000 bytes
            // free on both keeps the result null, while 8,000,000 against 3,000,000 picks the
            // files dir.
            if (size2 != internalSdCard) {
                sdcardPath = str2;
            }
        }

        this.cachedExternalPath = sdcardPath;
        return this.cachedExternalPath;
    }

    /**
     * @returns sdkcard-val
     */
    public String getAltPath(Context context) {
        // Returns the sdcard fallback root; CopyChecker uses it as the old location of user and
        // map data.
        return getFallbackPath(context);
    }

    private String getFallbackPath(Context context) {
        return getSdcardFallback(context);
    }

    /**
     * @brief Cache files for TMC road data
     */
    public abstract static class TmcCache {
        /**
         * Creates the cache dir when missing and joins AppUtils.getCacheFileName onto it; any
         * exception, including one from the directory lookup, gives null.
         */
        public static String getTmcCachePath(Context context, TmcCacheUtils.CacheType type) {
            try {
                String dirPath = getTmcCacheDir(context, type);
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                return FileUtils.joinPath(dirPath, AppUtils.getCacheFileName());
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        public static String getTmcCacheDir(Context context, TmcCacheUtils.CacheType type) {
            // LineTmcRoadArray uses the "line" subfolder; every other cache type shares "dot".
            String subDir = type == TmcCacheUtils.CacheType.LineTmcRoadArray ? "tmc_cache/line/" : "tmc_cache/dot/";
            return FileUtils.childPath(CacheDirs.getExternalCacheDir(context), subDir);
        }
    }

    public abstract static class CacheDirs {
        /**
         * @return the last existing external cache dir, else the app cache dir
         */
        public static File getExternalCacheDir(Context context) {
            // Scans from the last entry so a removable cache dir is preferred, skipping nulls and
            // missing dirs; otherwise the cache folder under the StoragePaths base path is created
            // and returned.
            File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
            if (externalCacheDirs != null) {
                for (int i = externalCacheDirs.length - 1; i >= 0; i--) {
                    File file = externalCacheDirs[i];
                    if (file != null && file.exists()) {
                        return file;
                    }
                }
            }
            String cachePath = getCacheDir(context);
            if (cachePath != null) {
                FileUtils.makeDirs(cachePath);
            }
            return new File(cachePath);
        }
    }
}
