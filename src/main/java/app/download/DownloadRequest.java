/*
 * Holds one download's URL, target file and status flags while FileDownloadTask works on it.
 * setFile makes the folder and then joins it with the name by plain string concatenation.
 * prepareUrl trims the URL in place and rejects blank ones. toString builds a one-line summary for
 * logging.
 */
package app.download;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadRequest {
    /**
     * 下载地址
     */
    String url = null;
    /**
     * 下载档名称
     */
    public String fileName = null;
    /**
     * 档案本身
     */
    File file = null;
    /**
     * 第一次下载
     */
    boolean firstTimeDownload;

    /**
     * 继续下载
     */
    boolean continueDownload;

    /**
     * 下载完的档案 download completed
     */
    public boolean completeDownload = false;

    boolean started = false;


    public DownloadRequest(String mUrl) {
        this.url = mUrl;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * A null value prints as empty, e.g. label Url with a null value gives Url:.
     */
    String joinLabel(String label, String value){
        return label + ":" + (value == null ? "" : value);
    }

    public File getFile() {
        return file;
    }

    /**
     * No separator is inserted, so path must end with one: /tmp/dl and a.zip give /tmp/dla.zip.
     */
    File buildFile(String path, String fileName) {
        return new File(path + fileName);
    }

    /**
     * Parsed anew on each call; a malformed string throws every time it is asked for.
     */
    public URL getUrl() throws MalformedURLException {
        return new URL(url);
    }

    public String getUrlString() {
        return url;
    }

    public boolean isCompleteDownload() {
        return this.completeDownload;
    }

    public boolean isFirstTime() {
        return this.firstTimeDownload;
    }

    String ensureDirectory(String tempFolder){
        // 资料夹不存在则主动建立档案夹。
        File tempFile = new File(tempFolder);
        if (!tempFile.exists()) {
            // mkdirs also creates any missing parent folders.
            tempFile.mkdirs();
        }
        // Returned unchanged so setFile can chain it straight into buildFile.
        return tempFolder;
    }

    public void setCompleteDownload(boolean b) {
        completeDownload = b;
    }

    public void setFileName(String s) {
        this.fileName = s;
    }

    public void markFirstTime() {
        this.firstTimeDownload = true;
    }

    public void setFile(String path, String fileName) {
        // Only the folder is created here; the file itself is left for the caller to create.
        file = buildFile(ensureDirectory(path), fileName);
    }

    public boolean prepareUrl() {
        if (url == null)
            return false;
        // Trimmed in place, so getUrlString and the saved URL later see the trimmed form; a value
        // of three spaces becomes empty and fails the check.
        url = url.trim();
        if (url.length() == 0)
            return false;

        return true;

    }

    @Override
    public String toString() {
        String output = joinLabel("Url", url)+",";
        output += joinLabel("FileName", fileName);
        output += "," + (file != null ? file.getAbsolutePath() : "");
        output += ",bContinueDownload:" + continueDownload;
        output += ",bFirstTimeDownload:" + firstTimeDownload;
        output += ",bCompleteDownload:" + completeDownload;
        return output;
    }
}
