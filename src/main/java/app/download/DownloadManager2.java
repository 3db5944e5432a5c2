/*
 * Keeps one shared instance that owns a FileDownloadTask, which writes into the temp folder, and a
 * MapFileCopyTask, which copies from the source folder to the target folder; it also starts a
 * fresh UnzipTask on demand. create builds that instance only when none exists, and getInstance
 * returns null before create and after release. Cancelling or deleting acts on the download task
 * and clears the downloading flag. startUnzip stores the listener that finishUnzip later calls, so
 * finishUnzip depends on startUnzip having run first.
 */
package app.download;

import app.unzip.UnzipTask;
import app.util.MapFileCopyTask;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * 管理档案的下载、复制与解压缩。
 */
public class DownloadManager2 {
    /**
     * Singleton
     */
    private static DownloadManager2 instance;

    static String tag = "DownloadManager";

    boolean downloading = false;
    FileDownloadTask downloadTask = null;

    UnzipTask unzipTask = null;

    DownloadManagerListener listener;

    MapFileCopyTask request;
    Context context;

    public static DownloadManager2 getInstance() {
        return instance;
    }

    /**
     * Arguments of any call after the first are ignored until release clears the instance.
     */
    public static void create(
            Context context,
            String mSourceFolder,
            String mTargetFolder,
            String mTempFolder,
            DownloadCallback callback,
            MapFileCopyTask.CopyCallback listener) {
        if (instance == null) {
            instance = new DownloadManager2(context, mSourceFolder, mTargetFolder, mTempFolder, callback, listener);
        }
    }

    /**
     * Public, so callers can also build an instance that getInstance does not return.
     */
    public DownloadManager2(
            Context context,
            String mSourceFolder,
            String mTargetFolder,
            String mTempFolderPath, DownloadCallback callback, MapFileCopyTask.CopyCallback listener) {
        this.context = context;
        initialize(context, mSourceFolder, mTargetFolder, mTempFolderPath, callback, listener);

    }

    private void initialize(Context context, String mSourceFolder, String mTargetFolder, String mTempFolderPath, DownloadCallback callback, MapFileCopyTask.CopyCallback listener) {
        downloadTask = new FileDownloadTask(context, mTempFolderPath, callback);
        request = new MapFileCopyTask(mSourceFolder, mTargetFolder, mTempFolderPath, listener);

    }


    /**
     * Only drops the shared reference; any running task is not cancelled.
     */
    public static void release() {
        instance = null;
    }


    public void cancelDownload2() {
        new StringBuilder().append(tag).append(":cancelDownload()");
        AsyncTask task = downloadTask;
        if (task != null) {
            // cancel(true) makes downloadFile stop after its current read, and AsyncTask then
            // calls onCancelled instead of onPostExecute, so neither onComplete nor onFailure is
            // sent.
            task.cancel(true);
            downloading = false;
        }
    }

    public interface DownloadManagerListener {


        /**
         * Download Canceled.
         */
        void onDownloadCanceled();

        void onFilesExtracted(ArrayList<ArrayList<String>> fileNamesList);

        void onFileDownloaded(String fileName, String url);

        void onFilesUpdated(ArrayList<ArrayList<String>> fileNamesList);

        void onUnzipComplete();

        /**
         * 通知有错误发生
         */
        void onError();
    }


    public void startUnzip(int mode, DownloadManagerListener downloadListener) {
        this.listener = downloadListener;
        // Each call creates and starts a new UnzipTask and replaces the stored listener.
        unzipTask = new UnzipTask(context, mode, downloadListener);
        unzipTask.execute();
    }

    public void deleteZipFile2() {
        new StringBuilder().append(tag).append(":deleteZipFile()");
        if (downloadTask != null) {
            // Deletes the whole temp folder recursively, not just the zip, before cancelling the
            // download.
            downloadTask.clearZipFile2();
            downloadTask.cancel(true);
            downloading = false;
        }
    }

    public void finishUnzip() {
        // The listener is null unless startUnzip ran first.
        listener.onUnzipComplete();
    }

    /**
     * The downloaded zip is unpacked: the map files are copied into place.
     */
    public void onZipReady() {
        request.execute();
    }
}
