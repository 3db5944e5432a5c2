/*
 * Receives download lifecycle events: start, percentage progress, then either failure or
 * completion with temp-folder details.
 */
package app.download;

public interface DownloadCallback {

    void onStart();

    void onFailure(String tempFolderPath);

    void onProgress(float percentage);

    void onComplete(
            String tempFolderPath,
            boolean completeDownloaded,
            String errorType,
            boolean isFirstTimeDownload);
}
