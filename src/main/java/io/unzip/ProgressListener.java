/*
 * Receives an extraction's total byte count and its running byte progress.
 */
package io.unzip;

/**
 * 解析zip 文件进度回调
 */
public interface ProgressListener {
    void onProgress(long done, long total);

    void onTotal(long total);
}
