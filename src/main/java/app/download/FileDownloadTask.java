/*
 * Downloads one URL into a temp folder on a background thread and reports start, progress and
 * outcome through DownloadCallback. runDownload resolves a file name from the content-disposition
 * header or else the URL tail, prepares the target file, and decides whether to start over using
 * the URL and total length saved in shared preferences. downloadFile then streams the body,
 * appending to the file and sending a Range header when resuming. A size mismatch against the
 * saved total causes one wipe-and-retry. handleResult sends onFailure only when an IOException
 * escaped runDownload's own steps, and otherwise sends onComplete with the path, a completion flag
 * and errorType, which the background step fills in.
 */
package app.download;

import app.util.FileUtils;
import app.util.DebugFlags;
import app.util.ErrorReporter;
import app.util.SettingsStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.tortafen.api.utility.UtilityApi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Types are the URL string in, Float percentages as progress, and the DownloadRequest handed to
 * onPostExecute.
 */
public class FileDownloadTask extends
        AsyncTask<String, Float, DownloadRequest> {
    /**
     * Kept per instance; reset in onPreExecute. When set, the result goes to
     * onFailure instead of onComplete.
     */
    private boolean hadIoError = false;
    /**
     * handleResult assigns this on both of its branches before passing it on, so its starting true
     * never reaches a callback.
     */
    boolean complete = true;
    /**
     * When false, every run is treated as a first download: the temp file is recreated empty and
     * the saved total is reset, so no Range header is sent.
     */
    boolean resumeEnabled = false;// 开关，测试
    /**
     * When false, runDownload skips the network and only reports whether the existing file passes
     * isFileComplete.
     */
    boolean downloadAllowed = true;// 开关，测试
    /**
     * Cleared at the start of each runDownload and set by the catch blocks there and in
     * downloadFile; a failure inside downloadFile therefore reaches onComplete with an error name
     * rather than onFailure.
     */
    private String errorType = "";

    /**
     * 下载请求用参数组
     */
    DownloadRequest request;


    /**
     * DownloadRequest.setFile appends the file name to this path directly, and clearZipFile2
     * deletes the folder with everything inside it.
     */
    String tempFolderPath;
    DownloadCallback callback;
    private Context context;

    public FileDownloadTask(Context mContext, String mTempFolderPath, DownloadCallback callback) {

        log("Download", "Downloader()");
        context = mContext;
        this.callback = callback;
        tempFolderPath = mTempFolderPath;
    }

    /**
     * 清除所有Sharedpreferences的Value
     */
    public static void clearAllState2(Context mContext) {
        log("Download", "clearAllState()");
        setLastUnZipState2(mContext, "");
        setLastDownloadTotalLength2(mContext, 0);
        // An empty saved URL makes isFirstTimeDownload return true, so the next run starts from
        // byte 0.
        setLastDownloadUrl(mContext, "");
    }

    // Logging is disabled.
    private static void log(String tag, String content) {
    }

    /**
     * 从HttpHeader中取出文件名字
     *
     * @param url
     * @return fileName
     */
    static String getFileNameFromHeader2(URL url) {
        log("Download", "getFileNameFromHeader()");
        String mResultString = null;
        HttpURLConnection conn = null;

        try {
            // A separate connection only for headers; it is closed in finally, and downloadFile
            // later opens its own.
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Must call this function,otherwise can't get any header field
            conn.connect();
            String value = conn.getHeaderField("content-disposition");
            boolean mIsHeaderFileNameExist = value != null;
            log("Download", "getDownloadFileName():getHeaderField,content is exist ? " + mIsHeaderFileNameExist);
            if (mIsHeaderFileNameExist) {

                String prefix = "filename=\"";
                // Text after the prefix is kept with every double quote removed, then cut to its
                // last path segment, e.g. filename="maps/a.zip" gives a.zip.
                int index = value.indexOf(prefix);
                if (index >= 0) {
                    mResultString = lastPathSegment(value.substring(index + prefix.length())
                            .replaceAll("\"", ""));
                }
            }
        } catch (IOException e) {
            // Any failure is printed and yields null, so the caller falls back to the URL.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return mResultString;
    }

    private static String lastPathSegment(String name) {
        // Keeps what follows the last slash or backslash, e.g. a\b.zip gives b.zip, while dir/..
        // or a trailing slash gives null.
        String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
            return null;
        }
        return segment;
    }

    /**
     * 从URL字串中取出文件名字
     *
     * @param url
     * @return fileName
     */
    static String getFileNameFromUrl2(URL url) {

        log("Download", "getFileNameFromUrl()");

        if (url == null)
            return null;

        String mResultString = null;

        try {
            String path = url.toString();
            int idx = path.lastIndexOf("/") + 1;

            mResultString = path.substring(idx, path.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mResultString;
    }

    /**
     * 取得档案名称由两种方式
     * 1.URL 取得档案名称
     * 2.HttpHeader 取得档案名称
     *
     * @param url
     * @return fileName
     */
    private static String getDownloadFileName2(URL url) {

        log("Download", "getDownloadFileName()");
        String mResultString = null;
        // The header name wins, and the URL is used only when the header lookup returns null.
        mResultString = getFileNameFromHeader2(url);
        if (mResultString == null) {
            mResultString = getFileNameFromUrl2(url);
        }

        // The NoSuchFieldError is caught in runDownload and recorded as errorType; a name with a
        // question mark, as left by a URL query, is refused here.
        if (mResultString == null || mResultString.isEmpty() || mResultString.contains("?")) {
            log("Download", "getDownloadFileName(),get filename failed..");
            throw new NoSuchFieldError("Can't get filename from url");

        } else {

            return mResultString;
        }
    }


    /**
     * 取得上次下载完的档案总长度，储存在DownloadTotalLength key value
     *
     * @param mContext
     * @return
     */
    public static long getLastDownloadTotalLength(Context mContext) {
        // Returns 0 when nothing is saved, which the size checks treat as no known total.
        return SettingsStore.getSettingsPreferences(mContext, "NaviKing2_Settings").getLong("DownloadTotalLength", 0);
    }

    /**
     * 取得上次执行下载的URL
     *
     * @param mContext
     * @return URL String
     */
    private static String getLastDownloadUrl(Context mContext) {
        log("Download", "getLastDownloadURL()");
        // Null when never saved, which makes isFirstTimeDownload treat the run as a first
        // download.
        return SettingsStore.getSettingsPreferences(mContext, "NaviKing2_Settings").getString("DownloadURL", null);
    }

    /**
     * 撰制第一笔需要的档案,当遇到空档时
     *
     * @param request
     * @throws IOException
     */
    private void initFirstFile(DownloadRequest request) throws IOException {
        log("Download", "setFirstFile():File not exits,try to init make file.");
        // The first-time flag makes downloadFile start at byte 0 and save the new total and URL.
        request.markFirstTime();
        File file = request.getFile();
        new File(file.getPath()).mkdirs();
        file.delete();// 建立前,先把file删除,大小会变成0
        // Leaves an empty file so the append stream in downloadFile writes from the start; an
        // IOException here escapes to runDownload and ends as onFailure.
        request.getFile().createNewFile();
    }

    /**
     * 储存所要之档案最後一次下载之总长度,刚开始下载时set初始值为0
     *
     * @param mContext
     * @param value
     */
    public static void setLastDownloadTotalLength2(Context mContext, long value) {
        log("Download", "setLastDownloadTotalLength():" + value);

        SharedPreferences.Editor editor = SettingsStore.getSettingsPreferences(mContext, "NaviKing2_Settings").edit();
        editor.putLong("DownloadTotalLength", value);
        // commit is synchronous, so the saved total is stored before the download goes on.
        editor.commit();
    }

    /**
     * 储存所要下载的URL,个别key value也有不同
     *
     * @param mContext
     * @param value
     */
    public static void setLastDownloadUrl(Context mContext, String value) {
        log("Download", "setLastDownloadURL():" + value);
        SharedPreferences.Editor editor = SettingsStore.getSettingsPreferences(mContext, "NaviKing2_Settings").edit();

        editor.putString("DownloadURL", value);
        editor.commit();
    }

    /**
     * 最後个档案解压缩位置,目前只输出log,不储存任何值
     *
     * @param mContext
     * @param value
     */
    private static void setLastUnZipState2(Context mContext, String value) {
        log("Download", "setLastUnZipState()");
    }

    /**
     * 更新进度小於0.1,不会继赎更新Progress。
     *
     * @param currentProgress
     * @param fileOffset
     * @param tempCount
     * @return
     */
    private float updateProgress(float currentProgress, long fileOffset, long tempCount) {
        // Share of total_length written so far, as a percentage: 4194304 of 10485760 bytes gives
        // 40.0.
        float mProgress = (float) ((double) fileOffset / tempCount) * 100;// 档案进度计算

        // Publishes only when progress has grown by more than 0.1 points and returns that as the
        // new baseline; smaller steps keep the old baseline, so they add up until they pass the
        // threshold.
        if (mProgress - currentProgress > 0.1f) {
            //设定进度
            publishProgress(mProgress);
            log("Download", "doInBackground_getFile(),updateProgressUI:" + mProgress + "%,Count:" + fileOffset + "/" + tempCount);
            return mProgress;
        }
        return currentProgress;
    }

    private void publishZeroProgress() {
        publishProgress(0.0f);
    }

    public void clearZipFile2() {
        // 清除所有暂存档
        log("Download", "clearZipFile()");
        StringBuilder sb = new StringBuilder().append(tempFolderPath);
        // Removes the partial download together with the folder, so the next initFirstFile finds
        // no leftover file.
        FileUtils.deleteRecursively(new File(sb.toString()));
    }

    protected DownloadRequest runDownload(String... params) {
        log("Download", "doInBackground()");

        // No parameter, or a null or empty URL, returns null, which handleResult reports as
        // incomplete with a null path.
        if (params.length > 0) {
            String url = params[0];

            if (url == null || url.isEmpty()) {
                log("Download", "doInBackground(),url is null or empty...");

                return null;
            }
            errorType = "";

            log("Download", "doInBackground(),update to progress 0.0%,url=" + url);
            // Resets the caller's progress display before any network work.
            publishZeroProgress();

            request = new DownloadRequest(url);
            // A whitespace-only URL fails here, and the request is returned with no file, so
            // handleResult reports a null path.
            boolean dnd = request.prepareUrl();
            if (dnd) {
                try {
                    log("Download", "doInBackground(),start to get HttpHeaderFileName");
                    // Throws NoSuchFieldError when no usable name is found; it is handled in the
                    // catch below.
                    String fileName = getDownloadFileName2(request.getUrl());
                    log("Download", "doInBackground(),fileName=" + fileName);

                    request.setFileName(fileName);// 设定档名称
                    // Creates tempFolderPath if it is missing; a fresh file is created only by
                    // initFirstFile.
                    request.setFile(tempFolderPath, fileName);// 设定档路径

                    boolean isFirstFileToDownload = isFirstTimeDownload(request);
                    log("Download", "doInBackground(),isFirstFileToDownload:" + isFirstFileToDownload);
                    // 1.只有第一次下载才需要设定; with resume off every run starts afresh, so a partial
                    // file left by an interrupted run is not taken as complete.
                    if (isFirstFileToDownload || !resumeEnabled) {
                        // Recreates the file empty and, together with the reset below, zeroes the
                        // saved total, which also turns off the size check in downloadFile.
                        initFirstFile(request);
                        // 清除下载总大小值。
                        setLastDownloadTotalLength2(context, 0);
                    }

                    // 2.是否已经下载过？不然重新再来一次。
                    long lastDownloadTotalLength = getLastDownloadTotalLength(context);
                    // On a fresh start the file is empty, so this is false and the download goes
                    // ahead; on resume, a file at least as long as the saved total counts as
                    // finished and no request is sent.
                    boolean isFileFine = isFileComplete(request, lastDownloadTotalLength);

                    if (isFileFine) {
                        // 档案ok,回传应该不用继续下载，直接解压缩
                        log("Download", "doInBackground(),File is already fine, return to continues unzip file");
                        request.setCompleteDownload(isFileFine);
                    }

                    // 关闭按键，可以避开下载动作，直接回传解压路径
                    if (downloadAllowed && !isFileFine) {
                        File resultFile = null;
                        log("Download", "doInBackground(),start to getFile()");
                        try {
                            // A size mismatch wipes the temp folder and retries once from the
                            // start without the saved-size comparison.
                            resultFile = downloadFile(request, lastDownloadTotalLength);
                        } catch (DownloadSizeException e) {
                            e.printStackTrace();
                            // 清除所有档案，重新再下载
                            try {
                                // The retry passes 0 as the saved total, so the size check cannot
                                // throw again; an IOException from initFirstFile here escapes to
                                // the outer catch.
                                clearZipFile2();
                                initFirstFile(request);
                                setLastDownloadTotalLength2(context, 0);
                                lastDownloadTotalLength = 0;
                                resultFile = downloadFile(request, lastDownloadTotalLength);
                            } catch (DownloadSizeException e1) {
                                log("Download", "doInBackground(),download failed because cdn content size.");
                                e1.printStackTrace();
                            }
                        }
                        // A null result, from cancellation, a short read, empty content or an I/O
                        // error caught inside downloadFile, leaves isFileFine false. Otherwise the
                        // file is checked against the total read before downloading, which is 0 on
                        // a fresh start, so any non-empty file passes.
                        if (resultFile != null) {
                            isFileFine = isFileComplete(request, lastDownloadTotalLength);
                        }
                        request.setCompleteDownload(isFileFine);
                    }

                    log("Download", "doInBackground(),getFile() done!");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    log("Download", "doInBackground(),exception:" + e.getMessage());
                    errorType = "MalformedURLException";

                } catch (IOException e) {
                    e.printStackTrace();
                    // Only failures outside downloadFile reach here, such as createNewFile
                    // failing; this flag routes the result to onFailure.
                    hadIoError = true;
                    log("Download", "doInBackground(),exception:" + e.getMessage());
                    errorType = "IOException";

                } catch (NoSuchFieldError e) {
                    e.printStackTrace();
                    log("Download", "doInBackground(),exception:" + e.getMessage());
                    request.completeDownload = false;
                    errorType = "NoSuchFieldError";

                }
            }

            // Returned even after a caught error; handleResult reads its file and completion flag.
            return request;
        } else
            return null;
    }

    @Override
    protected DownloadRequest doInBackground(String... params) {
        return runDownload(params);
    }

    /**
     * 开启网路联机，储存SourceRequest连线, 根据last offset,来开启继赎下载功能
     *
     * @param url
     * @param lastOffset
     * @return
     * @throws IOException
     */
    public HttpURLConnection openDownloadConnection(URL url, long lastOffset) throws IOException {

        log("Download", "getConnectionByLastOffset()");
        HttpURLConnection mSourceRequest = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // 欲设定部分
        mSourceRequest.setRequestProperty("User-Agent", "NaviKingClient");
        mSourceRequest.setRequestProperty("Connection", "Keep-Alive");
        // Read and connect timeouts of 30 seconds; a stalled read surfaces in downloadFile as
        // SocketTimeoutException.
        mSourceRequest.setReadTimeout(30000);
        mSourceRequest.setConnectTimeout(30000);
        mSourceRequest.setUseCaches(false);
        mSourceRequest.setDefaultUseCaches(false);

        // 设定继续下载开关
        if (lastOffset > 0) {
            // Asks for the bytes from lastOffset to the end; with 300 bytes on disk the header is
            // bytes=300-.
            mSourceRequest.setRequestProperty("RANGE", "bytes=" + lastOffset + "-");
        }

        // 联机
        mSourceRequest.connect();

        return mSourceRequest;
    }

    /**
     * 下载档案特定方法，并且回传档案
     *
     * @param request
     * @param lastDownloadTotalLength
     * @return
     * @throws MalformedURLException
     */
    File downloadFile(DownloadRequest request, long lastDownloadTotalLength) throws DownloadSizeException, MalformedURLException {

        log("Download", "doInBackground_getFile(),Start to download file :" + request.fileName);
        URL source = request.getUrl();
        File file = request.getFile();
        // One 4 MiB array per call, and each read fills at most this much.
        int bufferSize = 4 * 1024 * 1024; // 4mb
        byte[] buffer = new byte[bufferSize];
        HttpURLConnection mSourceRequest = null;
        InputStream in = null;
        BufferedOutputStream fis = null;
        long mStartByte = 0, total_length = 0;
        // Starts below zero so that the first chunk passes the 0.1-point threshold in
        // updateProgress.
        float mProgress = -1.0f;

        boolean bFirstTimeDownload = request.isFirstTime();
        // A resume continues after the bytes already on disk; a first download starts at 0 against
        // an empty file.
        if (!bFirstTimeDownload)
            mStartByte = file.length();

        if (!bFirstTimeDownload) {
            log("Download", "doInBackground_getFile(),Resume to download file:" + request.fileName);
        }

        try {

            mSourceRequest = openDownloadConnection(source, mStartByte);
            // For a ranged response this is only the remaining bytes, which is why the bytes on
            // disk are added further down.
            long contentLength = mSourceRequest.getContentLengthLong();
            logHeaders(mSourceRequest);// Print All Headers Info.

            in = mSourceRequest.getInputStream();

            // Unknown or zero length, or no stream, reports the HTTP status and returns null.
            if (contentLength <= -1 || contentLength == 0 || in == null) {
                int responseCode = mSourceRequest.getResponseCode();
                ErrorReporter.ErrorUploader.reportResponseCode(context, responseCode, request.getUrlString());
                return null;
            }

            // e.g. with 300 bytes on disk and a ranged response of 700, total_length becomes 1000
            // after the addition below.
            total_length = contentLength;

            //假如是第一次下载我们才将最後总长度储存
            if (bFirstTimeDownload) {
                // Only a first download records the total and URL; later runs compare against them
                // to decide whether to resume and to detect a changed size.
                setLastDownloadTotalLength2(context, total_length);
                //储存所要下载URL
                setLastDownloadUrl(context, source.toString());
            } else {
                //最後总长度 + 得到已下载之长度
                total_length += mStartByte;
            }

            if (!bFirstTimeDownload) {
                // first time download, http status = 200
                int responseCode = mSourceRequest.getResponseCode();
                // A resume expects 206 Partial Content; any other status is only reported, and the
                // body is still appended.
                if (responseCode != 206) {
                    ErrorReporter.ErrorUploader.reportException(context, "not First download, but status != 206, status:" + responseCode);
                }
            }

            // Compares the expected full size with the saved one; e.g. a saved 1000 against a new
            // 1200 throws, and runDownload wipes the folder and retries once, while a saved 0
            // skips the check.
            if (lastDownloadTotalLength != 0 && total_length != lastDownloadTotalLength) {
                ErrorReporter.ErrorUploader.reportError(context, "WrongSizeException", request.getUrlString());
                log("Download", "doInBackground_getFile(),Wrong size." + total_length);
                throw new DownloadSizeException();
            }

            log("Download", "doInBackground_getFile(),total_length:" + total_length);

            //档案撰制
            fis = new BufferedOutputStream(new FileOutputStream(file, true));

            boolean bStopDownload = false;
            do {
                if (in.available() == -1)// 无档案
                    continue;

                // 重点步骤 1:读档
                // 因为buffer = byte[buffer length] ,所以每次档案大小会小於等於buffer length

                int count = in.read(buffer);
                // Checked after each read, so cancel(true) stops the loop before that chunk is
                // written.
                bStopDownload = isCancelled();

                // 没档读档就不撰写
                if (count <= 0 || bStopDownload)
                    break;
                // 重点步骤 2:撰写档案(暂存用,尚未真正复制到档案内)
                fis.write(buffer, 0, count);
                // The running byte count that is compared with total_length after the loop.
                mStartByte += count;

                mProgress = updateProgress(mProgress, mStartByte, total_length);

            } while (true);

            // 真正执行写档过程
            fis.flush();

            fis.close();

            in.close();

        } catch (FileNotFoundException e) {
            // HttpURLConnection raises this from getInputStream for a 404. Each caught error here
            // is recorded and reported, then treated as a short download by the final check.
            errorType = "FileNotFoundException";
            log("Download", "doInBackground_getFile(),FileNotFoundException");
            ErrorReporter.ErrorUploader.reportError(context, "FileNotFoundException", request.getUrlString());
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            errorType = "SocketTimeoutException";
            log("Download", "doInBackground_getFile(),SocketTimeoutException");
            ErrorReporter.ErrorUploader.reportError(context, "SocketTimeoutException", request.getUrlString());
            e.printStackTrace();
        } catch (IOException e) {
            errorType = "IOException";
            log("Download", "doInBackground_getFile(),Get file occurs exception !");
            ErrorReporter.ErrorUploader.reportError(context, "IOException", request.getUrlString());
            e.printStackTrace();
        } finally {
            UtilityApi.closeQuietly(fis);
            UtilityApi.closeQuietly(in);
            if (mSourceRequest != null) {
                mSourceRequest.disconnect();
            }
        }

        long fileSize = file.length();


        // Success needs both the bytes counted in this call and the file length to equal
        // total_length; a cancelled or broken transfer returns null and leaves the partial file on
        // disk.
        if (mStartByte == total_length && fileSize == total_length) {
            return file;
        } else
            return null;
    }

    /**
     * 判断档案是否已全部下载回本地
     *
     * @param request
     * @param lastTimeFileLength
     * @return
     */
    boolean isFileComplete(DownloadRequest request, long lastTimeFileLength) {
        log("Download", "isFileComplete:" + request.toString() + ",LastLen:" + lastTimeFileLength);
        boolean bIsFileComplete = false;

        File f = request.getFile();
        boolean bFileExist = f != null;
        // With a saved length of 0 this reduces to the non-empty check; otherwise the file must
        // reach the saved length, e.g. 1000 bytes on disk against a saved 1000 passes.
        boolean bCheckLengthIsEqual = f.length() >= lastTimeFileLength;
        boolean bFileLengthValid = f.length() != 0;

        if (bFileExist && bCheckLengthIsEqual && bFileLengthValid)
            bIsFileComplete = true;

        log("Download", "isFileComplete ? " + bIsFileComplete);

        return bIsFileComplete;
    }

    /**
     * Returns true, meaning start over, when there is no file name, no file on disk, a missing
     * saved or current URL, or an empty file; otherwise resuming is allowed only if the saved URL
     * equals the current one.
     */
    public boolean isFirstTimeDownload(DownloadRequest request) {

        String sFileName = request.getFileName();
        if (sFileName == null || sFileName.length() == 0)
            return true;

        //之前未储存所要下载URL时则请判断成第一次下载
        File f = request.getFile();
        String mLastTimeUrl = getLastDownloadUrl(context);
        boolean bFileExist = f.exists();
        if (!bFileExist)
            return true;

        String mCurTimeUrl = request.getUrlString();
        long fileLength = f.length();

        boolean bUrlValid = mCurTimeUrl != null && mLastTimeUrl != null;
        bUrlValid = bUrlValid && mLastTimeUrl.length() != 0 && mCurTimeUrl.length() != 0;

        bUrlValid = bUrlValid && fileLength != 0;

        if (!bUrlValid)
            return true;

        return !mCurTimeUrl.equals(mLastTimeUrl);
    }

    protected void handleResult(DownloadRequest result) {
        super.onPostExecute(result);

        log("Download", "onPostExecute()");
        String filePath = null;

        // 1.当解压档不存在回传空值

        if (result != null) {
            File resultFile = result.getFile();
            filePath = resultFile != null ? resultFile.getAbsolutePath() : null;
            complete = result.isCompleteDownload();
        } else {
            // A null result, from no parameter or an empty URL, is reported as incomplete with a
            // null path.
            complete = false;
        }


        // An IOException caught in runDownload sends onFailure with the temp folder; every other
        // outcome, including errors caught inside downloadFile, goes through onComplete.
        if (hadIoError) {
            log("Download", "mTempFolderPath:" + tempFolderPath);
            callback.onFailure(tempFolderPath);
        } else {
            // The last argument is always false here, whatever the request's first-time flag is.
            callback.onComplete(filePath, complete, errorType, false);
        }

    }

    protected void handleProgress(Float... values) {
        super.onProgressUpdate(values);
        // Forwards only the first value; both publishProgress calls here pass a single value.
        callback.onProgress(values[0]);
    }

    /**
     * onPostExecute报告下载结束讯息
     *
     * @param result
     */
    @Override
    protected void onPostExecute(DownloadRequest result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so onStart comes before the zero-progress
        // update.
        callback.onStart();
        // Reset after onStart.
        hadIoError = false;
    }

    @Override
    protected void onProgressUpdate(Float... values) {



        handleProgress(values);


    }

    /**
     * Log print all Headers information only when debug mode.
     *
     * @param request
     */
    void logHeaders(HttpURLConnection request) {
        // Header logging runs only when the debug flag is on, and any exception while reading
        // headers is printed and ignored.
        if (DebugFlags.isEnabled()) {

            try {
                Map<String, List<String>> headers = request.getHeaderFields();
                Set<String> keys = headers.keySet();
                for (String mHead : keys) {
                    List<String> mContent = headers.get(mHead);
                    for (String mValue : mContent) {
                        log("Download", "HeadKey:" + mHead + "," + mValue);
                    }
                }
            } catch (Exception e) {
                log("Download", "HeadKey" + ":Exception..");
                e.printStackTrace();
            }
        }
    }

    /**
     * An inner class that is not static; it is thrown only by the size check in downloadFile and
     * handled in runDownload.
     */
    class DownloadSizeException extends Exception {
        public DownloadSizeException() {
        }
    }


}
