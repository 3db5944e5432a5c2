/*
 * Manages on-disk caches of TMC sample text, one directory per CacheType, for batches that could
 * not be sent while offline. appendCacheRecord adds records separated by ';' to the current cache
 * file. trimCache deletes the file with the smallest numeric name once a directory holds more than
 * maxCacheFileCount files. uploadCachedFiles later reads the first line of up to uploadBatchSize
 * files, posts each one to the endpoint for its type and deletes it. Most public methods catch and
 * print their own exceptions instead of throwing.
 */
package app.settings;

import android.content.Context;

import app.api.ServerApi;
import app.json.request.DeviceRequest;
import app.util.FilePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public abstract class TmcCacheUtils {

    /**
     * Maximum number of files handled by one uploadCachedFiles call.
     */
    public static int uploadBatchSize = 24;
    /**
     * Evaluates to 744. trimCache removes a single file per call once the directory count exceeds
     * this.
     */
    public static int maxCacheFileCount = 24 * 31;

    public static void trimCache(Context context, CacheType cacheType) {
        try {
            String dirPath = getCacheDirPath(context, cacheType);
            File cacheDir = new File(dirPath);
            // If the directory does not exist, listFiles returns null and the exception from
            // reading its length is caught and printed below.
            File[] files = cacheDir.listFiles();

            // Only one file is removed per call, so the count falls by at most one each time.
            if (files.length > maxCacheFileCount) {
                File oldestFile = findOldestFile(files);
                if (oldestFile != null)
                    oldestFile.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteCacheFile(Context context, File targetFile) {
        try {
            // The context argument is unused, and the result of delete is ignored.
            if (targetFile.exists())
                targetFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each file name as an int and keeps the smallest one below the ceiling. For example,
     * names 105, 42 and 77 pick 42. A name at or above the ceiling is never picked.
     */
    static File findOldestFile(File[] files) {
        File picked = null;

        try {
            int maxTimeStamp = 2099123113;
            int oldestTimeStamp = maxTimeStamp;

            // cache files are named by their timestamp
            for (File f : files) {
                // Integer.valueOf throws on a non-numeric name or one outside int range. The catch
                // then ends the whole scan and returns whatever was picked so far, which is null
                // if that file came first.
                int timeStampOfFile = Integer.valueOf(f.getName());
                if (timeStampOfFile < oldestTimeStamp) {
                    oldestTimeStamp = timeStampOfFile;
                    picked = f;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return picked;
    }

    public static String getCacheFilePath(Context context, CacheType cacheType) {
        return FilePaths.TmcCache.getTmcCachePath(context, cacheType);
    }

    public static String getCacheDirPath(Context context, CacheType cacheType) {
        return FilePaths.TmcCache.getTmcCacheDir(context, cacheType);
    }

    public static boolean hasCachedFiles(Context context, CacheType cacheType) {
        // A null context, a missing directory and an empty directory all count as having no cached
        // files.
        if (context == null)
            return false;

        try {
            String dirPath = getCacheDirPath(context, cacheType);
            File cacheDir = new File(dirPath);
            File[] files = cacheDir.listFiles();

            if (files == null)
                return false;

            return files.length > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static File[] listCacheFiles(Context c, CacheType cacheType) {
        String dirPath = getCacheDirPath(c, cacheType);
        File cacheDir = new File(dirPath);
        File[] cacheFiles = cacheDir.listFiles();
        return cacheFiles;
    }

    /**
     * Reads only the first line. appendCacheRecord never writes a newline, so everything it
     * appended to a file sits on that line. Returns null for an empty file or on a read failure.
     */
    public static String readCacheLine(Context c, File oldestFile, CacheType cacheType) {
        String lastLine = null;
        try {
            BufferedReader cacheReader = new BufferedReader(new FileReader(oldestFile));
            lastLine = cacheReader.readLine();
            cacheReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastLine;
    }

    public static void appendCacheRecord(Context c, String tmcData, CacheType cacheType) {
        try {

            StringBuilder groupBuilder = new StringBuilder();
            groupBuilder.append("SaveTmcData:").append(tmcData).append(",Type:").append(cacheType);

            String cacheFilePath = getCacheFilePath(c, cacheType);
            File cacheFile = new File(cacheFilePath);

            // The existence check has to come before the FileWriter is opened, because opening in
            // append mode creates the file.
            boolean isFileExists = cacheFile.exists();

            Writer cacheWriter = new FileWriter(cacheFile, true);

            // The separator is written before every record except the first, so the file reads
            // record;record;record with no trailing ';'.
            if (isFileExists) {
                cacheWriter.append(";");
            }

            cacheWriter.append(tmcData);
            cacheWriter.flush();
            cacheWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadCachedFiles(Context c, CacheType cacheType) {
        if (TmcCacheUtils.hasCachedFiles(c, cacheType)) {
            try {
                File[] cacheFiles = listCacheFiles(c, cacheType);

                if (cacheFiles == null)
                    return;

                int uploadRecordLimit = uploadBatchSize;
                // Takes at most uploadBatchSize files, in whatever order listFiles returns them;
                // File.listFiles does not guarantee any order.
                int cacheFileIndex = uploadRecordLimit <= cacheFiles.length ? uploadRecordLimit : cacheFiles.length;

                for (int i = 0; i < cacheFileIndex; i++) {
                    File oldestFile = cacheFiles[i];
                    String lastLine = readCacheLine(c, oldestFile, cacheType);

                    // Empty or unreadable files are skipped but not deleted, so they remain in the
                    // directory.
                    if (lastLine == null || lastLine.isEmpty())
                        continue; // this file is invalid

                    StringBuilder groupBuilder = new StringBuilder();
                    groupBuilder.append("Has cache,start to upload ").append(oldestFile.getAbsolutePath()).append("...");

                    DeviceRequest uploadData = TmcSampleThread.createUploadPayload(c, lastLine);

                    // Line caches are sent to the road epoch endpoint and dot caches to the plain
                    // epoch endpoint.
                    if (cacheType == CacheType.LineTmcRoadArray) {
                        groupBuilder.setLength(0); // clear inner text
                        groupBuilder.append("Has line_cache,start to upload ").append(oldestFile.getAbsolutePath()).append(" to line speed updateStaticTimeTmcRoadArray");

                        ServerApi.TmcUpdateApi.updateTmcRoadEpoch(c, uploadData);

                    } else if (cacheType == CacheType.DotTmcArray) {
                        groupBuilder.setLength(0); // clear inner text
                        groupBuilder.append("Has dot_cache,start to upload ").append(oldestFile.getAbsolutePath()).append(" to line speed updateStaticTimeTmcArray");

                        ServerApi.TmcUpdateApi.updateTmcEpoch(c, uploadData);
                    }

                    // Deleted only after the update call returns without throwing. An exception
                    // ends the whole batch, leaving this file and all later ones in place.
                    TmcCacheUtils.deleteCacheFile(c, oldestFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses both the cache directory and file path and the upload endpoint.
     */
    public enum CacheType {
        LineTmcRoadArray,
        DotTmcArray
    }

}
