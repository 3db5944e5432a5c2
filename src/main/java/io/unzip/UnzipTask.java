/*
 * Extracts a zip file into a folder on an AsyncTask background thread and reports start,
 * percentage progress, and success or error to an UnzipListener on the main thread. The
 * constructor picks StreamUnzipper on x86-only devices and ZipFileUnzipper otherwise. doUnzip runs
 * that unzipper; on devices that are not x86-only it then also extracts through
 * java.util.zip.ZipFile, taking either the one named entry or all entries. bytesDone and
 * totalBytes are shared by progressListener and copyStream. reportProgressValue turns them into a
 * percentage and publishes it only when it rises. Exceptions are caught into hasError and
 * errorMessage and delivered by onPostExecute.
 */
package io.unzip;

import util.AppUtils;
import app.util.FileUtils;
import app.util.SystemCompat;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 异步解析Zip文件
 */
public class UnzipTask extends AsyncTask<Void, Integer, String> {

    public interface UnzipListener {

        void onStart();

        void onSuccess(String zipPath);

        void onError(String zipPath, String message, long fileSize);

        void onProgressStep(Integer progress);
    }

    private final UnzipListener listener;
    /**
     * zip文件路径
     */
    String zipPath;
    /**
     * 解析文件生成文件夹目录
     */
    String folderPath;
    /**
     * 指定解压的 Entry
     */
    String entryName;
    /**
     * 是否解析出错
     */
    boolean hasError;
    /**
     * zip 解析错误信息
     */
    String errorMessage;
    /**
     * Highest percentage published so far; starting at 0 means 0% is never sent, and each later
     * value is sent at most once, in rising order.
     */
    long lastPercent = 0L;
    long bytesDone = 0L;
    long totalBytes = 0L;

    private final Unzipper unzipper;

    /**
     * Bridges the Unzipper's callbacks into this task's state: onProgress overwrites bytesDone
     * with an absolute count and onTotal sets the denominator.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesDone, long totalBytes) {
            UnzipTask.this.bytesDone = bytesDone;
            reportProgressValue(bytesDone, totalBytes);
        }

        @Override
        public void onTotal(long totalBytes) {
            UnzipTask.this.totalBytes = totalBytes;
        }
    };

    /**
     * Zip 文件解析线程
     *
     * @param zipPath    zip文件路径
     * @param folderPath 解析文件生成文件夹目录
     * @param entryName  指定解压的 Entry
     * @param listener   zip文件解析进度回调
     */
    public UnzipTask(String zipPath, String folderPath, String entryName, UnzipListener listener) {
        this.zipPath = zipPath;
        this.folderPath = folderPath;
        this.entryName = entryName;
        this.listener = listener;
        this.hasError = false;

        // The device check made here must match the one in doUnzip, which decides whether the
        // ZipFile pass also runs.
        if (SystemCompat.INSTANCE.isX86Only()) {
            unzipper = new StreamUnzipper();
        } else {
            unzipper = new ZipFileUnzipper();
        }
    }

    /**
     * Passes a null entryName, so doUnzip extracts every entry.
     */
    public UnzipTask(String mZipSourcePath, String mUnzipFolderPath, UnzipListener listener) {
        this(mZipSourcePath, mUnzipFolderPath, null, listener);
    }

    /**
     * 检查文件是否能写入文件夹中
     *
     * @param file       文件
     * @param folderPath 解析文件生成文件夹目录
     * @throws IOException 获取规范路径失败
     */
    private void checkPathTraversal(File file, String folderPath) throws IOException {
        // Canonical paths resolve ".." and links. A target is accepted only if it equals the
        // folder or starts with the folder plus a separator, and the separator stops "/data/out"
        // from matching "/data/outside". For example, entry "../x" under folder "/data/out/"
        // resolves to "/data/x" and throws.
        final String canonicalPathDir = new File(folderPath).getCanonicalPath();
        final String canonicalPath = file.getCanonicalPath();
        if (!canonicalPath.equals(canonicalPathDir)
                && !canonicalPath.startsWith(canonicalPathDir + File.separator)) {
            throw new IllegalArgumentException(
                    "Found Zip Path Traversal Vulnerability with" + canonicalPath);
        }
    }

    private void unzipSingleEntry(ZipFile zipFile) throws IOException {
        final ZipEntry entry = zipFile.getEntry(entryName);
        if (entry != null) {
            // Plain concatenation means folderPath must end with a separator: "/data/out" +
            // "a.txt" gives "/data/outa.txt", which checkPathTraversal rejects.
            final String destPath = folderPath + entry.getName();
            // The single entry's uncompressed size becomes the percentage denominator.
            totalBytes = entry.getSize();

            File file = new File(destPath);
            checkPathTraversal(file, folderPath);
            file.getParentFile().mkdirs();

            final BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
            final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(destPath));

            copyStream(is, os);
        }
        // Closes the zip whether or not the named entry exists.
        zipFile.close();
    }

    /**
     * 将InputStream输入流复制到OutputStream输出流中
     */
    public void copyStream(BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream) throws IOException {
        int readBytes;
        // Copies in 4096-byte chunks until read returns -1. Cancellation is checked after each
        // chunk, so a cancelled copy leaves a partial file but still closes both streams.
        byte data[] = new byte[4096];
        while ((readBytes = bufferedInputStream.read(data, 0, 4096)) >= 0) {
            bufferedOutputStream.write(data, 0, readBytes);

            bytesDone += readBytes;
            reportProgressValue(bytesDone, totalBytes);
            if (isCancelled()) {
                break;
            }
        }

        bufferedOutputStream.flush();
        bufferedOutputStream.close();
        bufferedInputStream.close();
    }

    /**
     * 后台开启开启解析Zip 文件
     *
     * @param params 空
     * @return zip文件路径
     */
    protected String unzipInBackground(Void... params) {

        // Both branches record the same message; an IllegalArgumentException from the path check
        // lands in the second. zipPath is returned either way, so onPostExecute always gets the
        // path.
        try {
            doUnzip();
        } catch (IOException e) {
            hasError = true;
            e.printStackTrace();
            errorMessage = e + "; mZipSourcePath:" + zipPath + ", mUnzipFolderPath:" + folderPath;
        } catch (Exception e) {
            hasError = true;
            e.printStackTrace();
            errorMessage = e + "; mZipSourcePath:" + zipPath + ", mUnzipFolderPath:" + folderPath;
        }
        return zipPath;
    }

    /**
     *  统计 Zip 中所有文件的大小
     * @param enumeration ZipEntry 枚举
     * @return 文件大小总和
     */
    long totalSize(Enumeration enumeration) {
        // Sums uncompressed sizes of file entries only, because directories carry no data to copy.
        long totalSize = 0;
        while (enumeration.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry) enumeration.nextElement());
            if (entry != null && !entry.isDirectory()) {
                totalSize += entry.getSize();
            }
        }
        return totalSize;
    }

    protected void reportProgress(Integer... values) {
        // Only values[0] is forwarded, because publishProgress is always called with one
        // percentage.
        super.onProgressUpdate(values);
        listener.onProgressStep(values[0]);
    }

    void reportProgressValue(long bytesDone, long sizeBytes) {
        // The multiplication happens before the division so integer division keeps precision:
        // 2,500 of 10,000 bytes gives 250,000 / 10,000 = 25, which is published only if
        // lastPercent is below 25.
        int progress = (int) ((bytesDone * 100) / sizeBytes);
        if (progress > lastPercent) {
            lastPercent = progress;
            if (listener != null) {
                new StringBuilder().append("onProgressReport:").append(progress);
                publishProgress(progress);
            }
        }
    }

    public boolean doUnzip() throws IOException {

        unzipper.unzip(zipPath, folderPath, progressListener);

        // A non-null entryName extracts just that entry; otherwise all entries are extracted.
        // Failure is signalled only by exceptions, since the method returns true whenever it
        // completes.
        if (!SystemCompat.INSTANCE.isX86Only()) {
            final ZipFile zipFile = new ZipFile(this.zipPath);
            if (entryName != null) {
                unzipSingleEntry(zipFile);
            } else {
                unzipAllEntries(zipFile);
            }
        }

        return true;
    }

    void unzipAllEntries(ZipFile zipFile) throws IOException {
        // A first pass over the entries fixes the denominator before any bytes are copied; this
        // value replaces whatever onTotal set.
        totalBytes = totalSize(zipFile.entries());

        BufferedOutputStream os;

        for (Enumeration<? extends ZipEntry> enumeration = zipFile.entries(); enumeration.hasMoreElements(); ) {
            final ZipEntry entry = enumeration.nextElement();
            if (entry != null) {
                final String entryName = entry.getName();

                final String destPath = this.folderPath + entryName;

                File file = new File(destPath);
                // Runs before any directory or file is created for this entry, so a rejected entry
                // ends the whole extraction and leaves earlier entries in place.
                checkPathTraversal(file, this.folderPath);

                if (entry.isDirectory()) {
                    FileUtils.makeDir(destPath);
                } else {
                    FileUtils.ensureParentDir(destPath);

                    final BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    os = new BufferedOutputStream(new FileOutputStream(destPath));

                    copyStream(is, os);
                }
            }
            // Also checked between entries, so cancellation stops before the next entry is opened.
            if (isCancelled()) break;
        }

        zipFile.close();
    }

    @Override
    protected void onPostExecute(String str) {
        deliverResult(str);
    }

    /**
     * Runs on the main thread and reports onError, with the value AppUtils.getFileSize gives for
     * the zip path, or onSuccess.
     */
    protected void deliverResult(String str) {
        super.onPostExecute(str);

        new StringBuilder().append("Unzip - onPostExecute:").append(str).append(",bHasUnzipException:").append(hasError);
        if (hasError) {
            listener.onError(str, errorMessage, AppUtils.getFileSize(str));
        } else {
            listener.onSuccess(str);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onStart fires on the main thread before doInBackground begins.
        listener.onStart();
    }

    @Override
    protected String doInBackground(Void... params) {
        return unzipInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }
}
