/*
 * Runs a bound background service that downloads groups of map or voice data files, unzips them,
 * and then either runs a copy task or marks the data as ready. It reports progress to one client
 * over a Messenger and in a progress notification. A client's resume message supplies a list of
 * groups. The head group becomes the current item list: its items are downloaded one after
 * another, then unzipped one after another, and when the group completes it is removed and the
 * next group starts. A failed download waits on a five-second countdown before retrying the same
 * item, and for maps it may first fetch a fresh URL on a single background thread. Terminating
 * paths stop the service and kill the process.
 */
package com.tortafen.service;

import app.util.AnalyticsLogger;
import app.api.ServerApi;
import app.config.VoiceDataManager;
import app.config.WaveFilePaths;
import data.DownloadItem;
import app.download.AppInfo;
import app.download.DownloadCallback;
import app.download.DownloadManager2;
import app.download.FileDownloadTask;
import app.download.FileDownloadTask2;
import events.DownloadFailEvent;
import app.util.FileUtils;
import app.res2.ResourceIds2;
import io.unzip.UnzipTask;
import app.util.AppConfig;
import app.util.ErrorReporter;
import app.util.MapFileCopyTask;
import app.util.FilePaths;
import app.util.MapVersion;
import app.util.NavigationHandlerService;
import app.util.NotificationHelper;
import app.util.SettingsStore;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tortafen.model.NetworkType;
import com.tortafen.model.UpdateResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {

    public static boolean debugEnabled = AppConfig.debugMode;

    /* messages */
    private static final int MSG_EXIT = -1;
    /**
     * Message codes shared with the client. The handler in initMessenger dispatches the inbound
     * ones. MSG_ACK, MSG_DOWNLOAD_FINISHED, MSG_NEW_MAP_READY, MSG_ALER_READY_DOWNLOAD,
     * MSG_FINISHED_REFRESH_DOWNLOAD_SETTINGS and DOWNLOAD_SERVICE_ERROR are only sent outward.
     */
    private static final int MSG_GET_STATUS = 0;		//get status, what we have download, runing or not, and so on ..
    private static final int MSG_RESUME = 1;
    private static final int MSG_TERMINATE = 3;
    private static final int MSG_TERMINATE_AND_EXIT = 10;

    private static final int MSG_SET_RECEIVER = 7;
    private static final int MSG_GET_DOWNLOAD_ALL_DATA = 6;
    private static final int MSG_FINISHED_REFRESH_DOWNLOAD_SETTINGS = 5;
    private static final int MSG_SEND_ACK_TO_RECEIVER = 8;
    private static final int MSG_ACK = 0x04;

    private static final int NOTIFICATION_FINISHED_ID = 254;
    private static final int NOTIFICATION_ID = 255;
    private static final int MSG_CANCEL_DOWNLOAD = 19;
    private static final int MSG_ALER_READY_DOWNLOAD = 9;
    private static final int MSG_REMOVE_NOTIFICATION = 2;

    /**
     * Outbound codes that push results to the client without a request from it.
     */
    private static final int MSG_DOWNLOAD_FINISHED = 11;
    private static final int MSG_NEW_MAP_READY = 18;
    private final static int DOWNLOAD_SERVICE_ERROR = 17; //internal service for show error

    //service state, notify to user status, progress
    private static final int STATUS_INITIAL = 0;
    /**
     * These values are stored in status and put into the state bundle unchanged as mStatus, so
     * their numbers are what the client receives; getStatusText maps each one to notification
     * text.
     */
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_DOWNLOAD_DONE = 2;
    private static final int STATUS_UNZIP_START = 3;
    private static final int STATUS_UNZIPPING = 4;
    private static final int STATUS_UNZIP_DONE = 5;
    private static final int STATUS_COPYING = 6;
    private static final int STATUS_UNZIP_FAIL = 7;
    private static final int STATUS_COPY_CANCELLED = 8;
    private static final int STATUS_COPY_DONE = 9;
    private static final int STATUS_COPY_STARTED = 10;
    private static final int STATUS_FINISHED = 11;
    private static final int STATUS_TERMINATE = 12;
    private static final int STATUS_WAIT_FOR_START = 13;
    private static final int STATUS_ERROR = 14;

    //category type of download item
    private static final int CATEGORY_MAP = 0;
    /**
     * Compared with DownloadItem.categoryType. Only a group's first item is ever checked, so a
     * whole group is handled as map or as voice.
     */
    private static final int CATEGORY_VOICE = 7;

    /**
     * Tick length of the retry countdown, and the divisor that turns its remaining milliseconds
     * into whole seconds for display.
     */
    private static final int PERIODIC_TIMER_UNIT = 1000; //ms

    /**
     * Dispatches client requests on the thread that created it; see initMessenger.
     */
    private Handler messageHandler;
    /**
     * Its binder is what onBind returns, so onCreate must build it before any client binds.
     */
    private Messenger serviceMessenger;// receive
    /**
     * Replaced by the replyTo of each status, receiver or data request. Each sender checks it for
     * null, and sendToClient also drops it once the binder is dead.
     */
    private Messenger clientMessenger;// reply

    /**
     * Set when a download task starts and cleared on finishing, terminating or cancelling. While
     * it is true, resume requests are ignored.
     */
    boolean isDownloading;
    /**
     * Incremented by startDownloadTask, so it counts the downloads started in the current group
     * and is one past the item being downloaded. The retry countdown decrements it before
     * restarting, and the state bundle reports it minus one.
     */
    int categoryIndex; //current index of items in currentItemList

    DownloadCallback downloadListener;
    /**
     * The head list of downloadQueue itself, holding DownloadItem entries; it is replaced each
     * time startDownloadQueue begins a group.
     */
    ArrayList currentItemList;

    FileDownloadTask2 downloadTask; //new task for download

    /**
     * One of the STATUS_ codes. It drives the notification text and is reported to the client.
     */
    int status;

    private CountDownTimer reconnectTimer;

    /**
     * Guards startReconnectTimer so that only one countdown runs at a time. It is cleared in the
     * countdown's onFinish and in resetReconnectTimer.
     */
    private boolean timerActive;

    /**
     * Percentage, 0 to 100, of the current download or unzip. Reset to 0 before each next download
     * in a group.
     */
    float progressValue;
    /**
     * Milliseconds since the retry countdown began, raised by 1000 per tick.
     */
    int elapsedTimeMs;

    /**
     * Number of groups finished since the last resume; restartFromBeginning resets it to zero.
     */
    int downloadItemIndex;

    private boolean foregroundUnsupported = false;  // 無法啟動前景服務時改用普通通知
    private boolean foregroundStarted = false;      // 追蹤前景服務是否已啟動
    
    /**
     * Copy task built from the first item's source and target paths when a group starts. It runs
     * only when isCopyReady reports false after all of the group's archives have extracted.
     */
    NavigationHandlerService postDownloadTask;
    /**
     * Incremented as each unzip starts, so filePaths.get(unzipIndex - 1) is the archive that just
     * finished.
     */
    int unzipIndex; //check unzip map done and start copy task
    /**
     * A list of groups, each a list of DownloadItem. The head group is removed when it completes.
     */
    ArrayList downloadQueue;
    ArrayList savedDownloadArray; //saved download info, not include download status. only use to build downloadQueue
    /**
     * Paired with unzipPaths at the same index: each successful download appends its file name
     * here and its extraction folder there, and the unzip chain reads both in order.
     */
    ArrayList filePaths;
    ArrayList unzipPaths;

    boolean lastDownloadSuccess; //boolean value of last download is success
    /**
     * Stays -1 until the first countdown starts, so the state bundle reports -1 remaining before
     * any retry.
     */
    int reconnectDelayMs = -1; //retry delay
    boolean lastTokenExpired; //is last download request token expire?

    /**
     * Set from isCopyReady when a map group finishes extracting, and pushed to the client as
     * MSG_NEW_MAP_READY.
     */
    boolean newMapFlag = false;
    String downloadedFileName; //last download complete file name

    /**
     * Counts failed downloads over the life of this service instance. It is sent with each failure
     * event and never reset here.
     */
    private int failureCount = 0;
    /**
     * Network type detected at the start of each download; its label goes into failure reports.
     */
    private NetworkType mapMode = NetworkType.OFFLINE;

    UnzipTask unzipTask;
    MapFileCopyTask.CopyCallback statusListener;
    UnzipTask.UnzipListener unzipListener;

    /**
     * One worker thread, so URL lookups run one at a time and off the main thread. onDestroy shuts
     * it down with interruption.
     */
    private final ExecutorService singleThreadExecutor =
            Executors.newSingleThreadExecutor();
    /**
     * Lookup results are posted here so that they update service state on the main looper, the
     * same thread that handles client messages.
     */
    private final Handler mainHandler =
            new Handler(Looper.getMainLooper());  // 回主執行緒 start task 用

    // ⭐ 空 URL 連續次數計數
    private int emptyUrlCount = 0;
    /**
     * Once this many lookups in a row return no URL, onUrlResolved terminates instead of waiting
     * again.
     */
    private static final int MAX_EMPTY_URL_WARN = 6;  // 提醒門檻 (6 × 5s = 30s)

    @Override
    public IBinder onBind(final Intent intent) {
        // Every bind gets the same Messenger, so all clients talk to one handler.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The messenger must exist before onBind runs, and the listeners before any download task
        // is created.
        initMessenger();
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupts any URL lookup still running, then cancels the download and posts the
        // terminating notification.
        singleThreadExecutor.shutdownNow();  // ⭐ 保險
        if (downloadTask != null) downloadTask.cancel(true);
        status = STATUS_TERMINATE;
        isDownloading = false;
        updateNotification(STATUS_TERMINATE, progressValue, getItemTitle(STATUS_TERMINATE), getStatusText(status), true);
        removeForeground(true);
        // Ends the whole process, so all in-memory queue and index state is lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Handle intent
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // The stop action terminates with a broadcast to the client and asks not to be
            // restarted. The other two actions only clear the finished notification and then fall
            // through to the initial notification.
            switch (action) {
                case "com.tortafen.service.DownloadService.stop":
                    terminateDownload(true);
                    return START_NOT_STICKY;
                case "com.tortafen.service.DownloadService.restart":
                    cancelFinishedNotification();
                    break;
                case "com.tortafen.service.DownloadService.clean.notification":
                    cancelFinishedNotification();
                    break;
            }
        }
        // Posting the first notification also promotes the service to the foreground (see
        // updateNotification). START_STICKY asks the system to recreate the service if it is
        // killed.
        updateNotification(STATUS_INITIAL, progressValue, getString(ResourceIds2.notification_title), getString(ResourceIds2.notification_text_initial), false);
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 取得進度百分比 ex:50%
     */
    String getProgressText() {
        // One decimal place, for example 50f gives "50.0%".
        return String.format("%3.1f", progressValue) + "%";
    }

    /**
     * Returns the empty string for a code not listed.
     */
    String getStatusText(int status) {
        String statusText = "";
        switch (status) {
            case STATUS_INITIAL:
                statusText = getString(ResourceIds2.notification_text_initial);
                break;
            case STATUS_DOWNLOADING:
                statusText = getString(ResourceIds2.notification_text_downloading) + getProgressText();
                break;
            case STATUS_DOWNLOAD_DONE:
                statusText = getString(ResourceIds2.notification_text_download_done);
                break;
            case STATUS_UNZIP_START:
                statusText = getString(ResourceIds2.notification_text_unzip_start);
                break;
            case STATUS_UNZIPPING:
                statusText = getString(ResourceIds2.notification_text_unzipping) + getProgressText();
                break;
            case STATUS_UNZIP_DONE:
                statusText = getString(ResourceIds2.notification_text_unzip_done);
                break;
            case STATUS_COPYING:
                statusText = getString(ResourceIds2.notification_text_copying);
                break;
            case STATUS_UNZIP_FAIL:
                statusText = getString(ResourceIds2.notification_text_unzip_fail);
                break;
            case STATUS_COPY_CANCELLED:
                statusText = getString(ResourceIds2.notification_text_copy_cancelled);
                break;
            case STATUS_COPY_DONE:
                statusText = getString(ResourceIds2.notification_text_copy_done);
                break;
            case STATUS_COPY_STARTED:
                statusText = getString(ResourceIds2.notification_text_copy_started);
                break;
            case STATUS_FINISHED:
                statusText = getString(ResourceIds2.notification_text_finished);
                break;
            case STATUS_TERMINATE:
                statusText = getString(ResourceIds2.notification_text_terminating);
                break;
            case STATUS_WAIT_FOR_START:
                // Shows the whole seconds left in the retry wait, for example (5000 - 2000) / 1000
                // = 3.
                statusText = getString(ResourceIds2.notification_text_wait_for_start, String.valueOf((reconnectDelayMs - elapsedTimeMs) / PERIODIC_TIMER_UNIT));
                break;
            case STATUS_ERROR:
                statusText = getString(ResourceIds2.notification_text_error);
                break;
        }
        return statusText;
    }

    /**
     * Ignores the value passed in and always returns 5000 ms, so every retry waits five seconds.
     */
    int getReconnectDelay(int lastReconnectCount) {
        return PERIODIC_TIMER_UNIT * 5;
    }

    /**
     * Uses categoryIndex, which is already one past the downloading item, so it reads as a 1-based
     * position; unzip states use unzipIndex the same way. For example, the second of three items
     * gives the resource text followed by "2/3)". Returns empty before any group starts, and
     * get(0) requires a non-empty group.
     */
    String getItemTitle(int status) {

        if (currentItemList == null) {
            return "";
        }

        //供通知面板的 title 使用
        int index = categoryIndex;
        final int itemSize = currentItemList.size();

        switch (status) {
            case STATUS_UNZIP_START:
            case STATUS_UNZIPPING:
            case STATUS_UNZIP_DONE:
                index = unzipIndex; //current unzip index
                break;
        }

        int categoryItem;
        // Voice groups get a different title resource from all other categories.
        if (((DownloadItem) currentItemList.get(0)).categoryType == CATEGORY_VOICE) {
            categoryItem = ResourceIds2.notification_title_care;
        } else {
            categoryItem = ResourceIds2.notification_title;
        }

        return getString(categoryItem) + index + "/" + itemSize + ")";
    }

    /**
     * For voice, this is whether all wave files are present; for map, whether a non-empty map
     * version is stored. Any other category gives false.
     */
    boolean isCopyReady(int categoryItem) {
        boolean isReady = false;
        if (categoryItem == CATEGORY_VOICE) {
            isReady = VoiceDataManager.isAllWavesPresent(this);
        } else if (categoryItem == CATEGORY_MAP) {
            String version = MapVersion.getMapVersion(this);
            isReady = version != null && version.length() > 0;
        }
        return isReady;
    }

    void initListeners() {

        // Download callbacks shared by every FileDownloadTask2 this service creates; they move the
        // group on to the next item, to unzipping, or to a retry.
        downloadListener = new DownloadCallback() {

            /**
             * call when download start
             */
            @Override
            public void onStart() {
                status = STATUS_INITIAL;
                sendStateUpdate();
            }

            @Override
            public void onFailure(String errorMessage) {
                status = STATUS_ERROR;
                sendStateAfterError();
                terminateDownload(false);
            }

            @Override
            public void onProgress(float progress) {
                // Voice downloads refresh the notification only on whole-number percentages (see
                // isWholeStep) to limit updates. Other categories, or no current group, update on
                // every call. The client is told on every call.
                if (currentItemList == null || ((DownloadItem) currentItemList.get(0)).categoryType != CATEGORY_VOICE || isWholeStep(progress)) {
                    updateNotification(STATUS_DOWNLOADING, progress, getItemTitle(status), getStatusText(status), false);
                }
                progressValue = progress;
                status = STATUS_DOWNLOADING;
                sendStateUpdate();
            }

            /**
             *
             * @param fileName
             * @param bSuccess
             * @param errorMessage
             * @param isTokenExpired
             */
            @Override
            public void onComplete(String fileName, boolean bSuccess, String errorMessage, boolean isTokenExpired) {
                // The three fields record the outcome. The success path queues the file for
                // extraction, and the failure path schedules a retry.
                lastDownloadSuccess = bSuccess;
                downloadedFileName = fileName;
                lastTokenExpired = isTokenExpired;

                if (bSuccess) {

                    //update status
                    updateNotification(STATUS_DOWNLOAD_DONE, 100, getItemTitle(status), getStatusText(status), false);
                    status = STATUS_DOWNLOAD_DONE;

                    final String destinationDirectory = FilePaths.PathResolver.getUnzipFolder(DownloadService.this);
                    String voiceZipFilePath = WaveFilePaths.getFolderForZip(DownloadService.this, fileName);
                    // The extraction target is chosen from the head group's first item: voice
                    // archives go to a folder derived from the file name, and maps go to the
                    // shared unzip folder.
                    String unzipPath = ((DownloadItem) ((ArrayList) downloadQueue.get(0)).get(0)).categoryType == CATEGORY_VOICE ?
                            voiceZipFilePath : destinationDirectory;
                    // Appended in download order so that filePaths and unzipPaths stay
                    // index-aligned with the group's items. A failed download appends nothing.
                    filePaths.add(fileName);
                    unzipPaths.add(unzipPath);
                    // categoryIndex was incremented when this download started, so equality with
                    // the group size means the last item just finished. For example, with three
                    // items, finishing the third gives 3 == 3, and only then does unzipping begin.
                    boolean isAllUnzipTaskDone = currentItemList.size() == categoryIndex;
                    if (isAllUnzipTaskDone) {

                        String currentFilePath = (String) filePaths.get(unzipIndex);
                        unzipPath = (String) unzipPaths.get(unzipIndex);
                        unzipIndex++;

                        // Starts the first unzip. Later ones are chained from
                        // unzipListener.onSuccess, so archives extract one at a time.
                        unzipTask = new UnzipTask(currentFilePath, unzipPath, unzipListener);
                        unzipTask.executeOnExecutor(Executors.newCachedThreadPool());

                        //如果目前是解壓縮地圖則記錄時間
                        if (((DownloadItem) ((ArrayList) downloadQueue.get(0)).get(0)).categoryType == CATEGORY_MAP) {
                            // For map groups, the retry count and the time since the first attempt
                            // are reported, then reset; the unzip folder path is passed as the
                            // file name.
                            reportDownloadStats(DownloadService.this, destinationDirectory, ((DownloadItem) ((ArrayList) downloadQueue.get(0)).get(0)).isRequiredUpdate);
                        }

                    } else {
                        //download next file
                        progressValue = 0;
                        // categoryIndex already points at the next item, and startDownloadTask
                        // increments it again.
                        DownloadItem currentItem = (DownloadItem) currentItemList.get(categoryIndex);
                        startDownloadTask(currentItem.url, currentItem.fileName, currentItem.categoryType); //url, fileName, dataType
                    }

                } else { //download failed, wait and retry
                    // Wait and retry. The countdown later decrements categoryIndex so the same
                    // item downloads again. isTokenExpired decides whether a map item looks up a
                    // new URL first.
                    failureCount++;
                    status = STATUS_WAIT_FOR_START;
                    reportDownloadFailure(failureCount, errorMessage);
                    startReconnectTimer(isTokenExpired);
                    sendStateUpdate();
                }
            }
        };

        // Built only if absent, so an existing unzip listener is kept.
        if (unzipListener == null) {
            unzipListener = new UnzipTask.UnzipListener() {

                @Override
                public void onStart() {
                    status = STATUS_UNZIP_START;
                    updateNotification(STATUS_UNZIP_START, progressValue, getItemTitle(STATUS_UNZIP_START), getStatusText(status), true);
                    sendStateUpdate();
                }

                @Override
                public void onError(String filePath, String error, long zipFileSize) {
                    // Appends the archive size and the last recorded download length to the
                    // report. It then deletes the file at the failing path and ends the process
                    // through terminateDownload.
                    status = STATUS_UNZIP_FAIL;
                    updateNotification(STATUS_UNZIP_FAIL, progressValue, getItemTitle(STATUS_UNZIP_FAIL), getStatusText(status), true);
                    sendStateUpdate();
                    //report error
                    error += ", zipFileSize:" + zipFileSize + ", lastTimeDownloadFileFullSize:" + FileDownloadTask.getLastDownloadTotalLength(DownloadService.this);
                    ErrorReporter.ErrorUploader.reportException(DownloadService.this, error);
                    FileUtils.deleteRecursively(filePath);
                    terminateDownload(false);
                }

                @Override
                public void onProgressStep(Integer progressStep) {
                    status = STATUS_UNZIPPING;
                    // Step values arrive as whole Integers, so isWholeStep is true for each of
                    // them.
                    progressValue = progressStep.floatValue();
                    if (currentItemList == null || ((DownloadItem) currentItemList.get(0)).categoryType != CATEGORY_VOICE || isWholeStep(progressStep.floatValue())) {
                        updateNotification(STATUS_UNZIPPING, progressValue, getItemTitle(status), getStatusText(status), true);
                    }
                    sendStateUpdate();
                }

                @Override
                public void onSuccess(String filePath) {

                    status = STATUS_UNZIP_DONE;

                    //delete unzip finish file
                    FileUtils.deleteRecursively((String) filePaths.get(unzipIndex - 1));
                    // The archive is deleted before the next step, so only extracted data remains
                    // on disk.
                    updateNotification(STATUS_UNZIP_DONE, progressValue, getItemTitle(status), getStatusText(status), true);

                    // With no queue, the group is left without advancing and no state update is
                    // sent.
                    if (downloadQueue == null) {
                        return;
                    }

                    // All of the group's archives have extracted; the next steps decide between
                    // skipping the copy and running it.
                    if (currentItemList.size() == unzipIndex) {
                        boolean needCopyData = isCopyReady(((DownloadItem) currentItemList.get(0)).categoryType);
                        applyCopyResult(((DownloadItem) currentItemList.get(0)).categoryType, needCopyData);

                        sendCleanUpdateFlag(((DownloadItem) currentItemList.get(0)).categoryType);

                        // A true result from isCopyReady skips the copy task and advances straight
                        // to the next group. Otherwise the copy task's onFinished callback
                        // advances the queue.
                        if (needCopyData) {
                            // 繼續下一個下載項目
                            onItemFinished();
                        } else {
                            postDownloadTask.executeOnExecutor(Executors.newCachedThreadPool());
                        }

                    } else {
                        //start next unzip task
                        String currentFilePath = (String) filePaths.get(unzipIndex);
                        // Same pairing as the first unzip: the path at unzipIndex, then increment
                        // before starting.
                        String unzipPath = (String) unzipPaths.get(unzipIndex);
                        unzipIndex++;
                        unzipTask = new UnzipTask(currentFilePath, unzipPath, unzipListener);
                        unzipTask.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                    sendStateUpdate();

                }
            };
        }

        // Callbacks from the copy task; each updates status, the notification and the client.
        statusListener = new MapFileCopyTask.CopyCallback() {
            @Override
            public int getMode() {
                // Tells the copy task the head group's category.
                return ((DownloadItem) ((ArrayList) downloadQueue.get(0)).get(0)).categoryType;
            }

            @Override
            public void onStart() {
                status = STATUS_COPY_STARTED;
                updateNotification(STATUS_COPY_STARTED, progressValue, getItemTitle(STATUS_COPY_STARTED), getStatusText(status), true);
                sendStateUpdate();
            }

            @Override
            public void onCancel() {
                status = STATUS_COPY_CANCELLED;
                updateNotification(STATUS_COPY_CANCELLED, progressValue, getItemTitle(STATUS_COPY_CANCELLED), getStatusText(status), true);
                sendStateUpdate();
            }

            @Override
            public void onCopyDone() {
                status = STATUS_COPY_DONE;
                updateNotification(STATUS_COPY_DONE, progressValue, getItemTitle(STATUS_COPY_DONE), getStatusText(status), true);
                sendStateUpdate();
            }

            // Advances to the next group whether or not the copy succeeded, because isCopySuccess
            // is not read.
            @Override
            public void onFinished(boolean isCopySuccess) {
                // 每載入完一項的 callback
                onItemFinished();
                sendStateUpdate();
            }
        };

    }

    /**
     * Only map groups update newMapFlag and notify the client; voice groups are ignored here.
     */
    void applyCopyResult(int downloadFlag, boolean copyAfterNextStartUp) {
        if (downloadFlag == CATEGORY_MAP) {
            newMapFlag = copyAfterNextStartUp;
            sendNewMapFlag(newMapFlag);
        }
    }

    /**
     * Sends MSG_DOWNLOAD_FINISHED carrying the finished group's category under
     * cleanClientUpdateFlag. Nothing is sent if no client is set.
     */
    void sendCleanUpdateFlag(int downloadFlag) {
        Message msgToClient = Message.obtain(null, MSG_DOWNLOAD_FINISHED);
        Bundle bundle = new Bundle();
        bundle.putInt("cleanClientUpdateFlag", downloadFlag);
        msgToClient.setData(bundle);
        try {
            if (clientMessenger != null) {
                clientMessenger.send(msgToClient);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在背景取得下載 URL 後開始下載此項目
     */
    private void startDownloadItem(DownloadItem currentItem) {

        // Copies categoryIndex now, because retry code may change the field before the lookup
        // finishes; onUrlResolved uses this copy.
        String fileName = currentItem.fileName;
        int categoryTypeId = currentItem.categoryType;
        int category = categoryIndex;

        // Queued on the single worker thread, so overlapping lookups run in order rather than in
        // parallel.
        singleThreadExecutor.execute(() -> {
            resolveUrlAndStart(category, currentItem, fileName, categoryTypeId);
        });
    }

    private void resolveUrlAndStart(int category, DownloadItem currentItem,
                                    String fileName, int categoryTypeId) {

        // Blocking network call; it runs only on the worker thread.
        String url = fetchDownloadUrl();  // 背景執行緒網路 (不阻塞 main)

        // Hands the result back to the main looper, so fields are read and written from one
        // thread.
        mainHandler.post(() -> {
            onUrlResolved(url, category, currentItem, fileName, categoryTypeId);
        });
    }

    /**
     * Asks the server for update info and returns the first non-empty preferred URL among its VR
     * items. A null or failed result, no items, or any exception all yield null, which
     * onUrlResolved counts as an empty URL.
     */
    private String fetchDownloadUrl() {
        try {
            UpdateResult updateResult =
                    ServerApi.checkClientUpdate(this, 4, false);

            if (updateResult == null) return null;
            if (!updateResult.isSuccess()) return null;

            ArrayList vrItems = updateResult.getVrItems();
            if (vrItems == null || vrItems.isEmpty()) return null;

            for (int i = 0; i < vrItems.size(); i++) {
                AppInfo vr = (AppInfo) vrItems.get(i);
                if (vr == null) continue;
                String url = vr.getPreferredUrl();
                if (!TextUtils.isEmpty(url)) return url;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void onUrlResolved(String url, int category, DownloadItem currentItem,
                               String fileName, int categoryTypeId) {
        // A lookup that completes after termination is dropped.
        if (status == STATUS_TERMINATE) return;

        if (TextUtils.isEmpty(url)) {
            emptyUrlCount++;
            // For example, the sixth empty result in a row reaches 6 and terminates; the first
            // five each wait another five-second countdown.
            if (emptyUrlCount >= MAX_EMPTY_URL_WARN) {
                // 連續多次仍取不到 URL 就放棄
                status = STATUS_WAIT_FOR_START;
                sendStateUpdate();
                terminateDownload(false);
                return;
            }
            // TRUE makes the next timer round fetch the URL again instead of reusing the empty
            // one. The index is set one past the item so the timer's decrement retries it.
            categoryIndex = category + 1;
            startReconnectTimer(Boolean.TRUE);
            sendStateUpdate();
            return;
        }

        // ⭐ 拿到真 URL 才 reset 計數
        emptyUrlCount = 0;

        // 拿到 URL 後寫回陣列
        if (currentItemList != null && category >= 0 && category < currentItemList.size()) {
            // Writes the URL into the list item so that later retries without a new lookup reuse
            // it. If the index is out of range for the current group, only the passed item gets
            // the URL.
            DownloadItem fresh = (DownloadItem) currentItemList.get(category);
            fresh.url = url;
            currentItemList.set(category, fresh);
        } else {
            currentItem.url = url;  // fallback
        }

        // Downloads with the new URL; startDownloadTask increments categoryIndex again.
        startDownloadTask(url, fileName, categoryTypeId);
    }

    /**
     * Logs an analytics event with the running failure count, the network label and the error
     * text.
     */
    private void reportDownloadFailure(int failureCount, String errorMessage) {
        AnalyticsLogger.logEventBundle(DownloadService.this, "map_download_fail",
                new DownloadFailEvent().build(failureCount, mapMode.getLabel(), errorMessage)
        );
    }

    /**
     * Unlike the other senders, this one checks that the binder is alive and answers a ping before
     * sending. It forgets the client when the binder is dead or the send fails, and returns
     * whether the message went out.
     */
    private boolean sendToClient(Message msg) {
        if (clientMessenger == null) return false;
        IBinder binder = clientMessenger.getBinder();
        if (!binder.isBinderAlive() || !binder.pingBinder()) {
            clientMessenger = null;
            return false;
        }
        try {
            clientMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            clientMessenger = null;
            return false;
        }
    }

    void startDownloadTask(String url, String fileName, int categoryTypeId) {
        // Detected again for every attempt, so a failure report labels the network of that
        // attempt.
        mapMode = NetworkType.Companion.detect(this);
        // Incremented before the task starts, so callbacks already see the next index; the retry
        // countdown undoes this.
        categoryIndex++; // unzip 會修改
        // For maps, a stored reconnect count of zero or less marks a fresh attempt, so the count
        // is zeroed and the start time saved for reportDownloadStats. Retries keep the earlier
        // start time, because incrementReconnectCount has raised the count.
        if (categoryTypeId == CATEGORY_MAP) {
            int reconnectCount = SettingsStore.DownloadRetryPrefs.getReconnectCount(getApplicationContext());
            if (reconnectCount <= 0) {
                SettingsStore.DownloadRetryPrefs.setReconnectCount(getApplicationContext(), 0);
                SettingsStore.DownloadRetryPrefs.setDownloadMapElapsedTime(getApplicationContext(), System.currentTimeMillis());
            }
        }
        //start download
        downloadTask = new FileDownloadTask2(DownloadService.this, fileName, downloadListener);//pass file name to obtain last download info
        // Each download gets a new cached thread pool executor, with the URL as its only
        // parameter.
        downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
        isDownloading = true;
    }

    /**
     * called when all items of current category finished, start next category or finish all
     */
    void onItemFinished() {
        // Drops the finished head group. The next group restarts all per-group lists and indexes
        // in startDownloadQueue.
        downloadItemIndex++;
        downloadQueue.remove(0);
        if (downloadQueue.size() > 0) {
            startDownloadQueue();
        } else {
            status = STATUS_FINISHED;
            updateNotification(STATUS_FINISHED, progressValue, getItemTitle(STATUS_FINISHED), getStatusText(status), true);
            // When neither map nor voice data is flagged as new, the client is told false for
            // already-downloaded, and the finished notification appears only for a map group.
            // Otherwise the client is told true and the notification is shown.
            boolean hasMapUpdate = SettingsStore.DbUpdatePrefs.hasNewMapData(this);
            boolean hasVoiceUpdate = SettingsStore.DbUpdatePrefs.hasNewVrData(this);
            if (!hasMapUpdate && !hasVoiceUpdate) {
                sendAlreadyDownloaded(false);
                if (isCurrentDownloadMap()) {
                    notifyDownloadFinished();
                }
            } else {
                notifyDownloadFinished();
            }
            isDownloading = false;
        }
    }

    /**
     * Floors to one decimal and tests whether the tenths digit is zero. For example, 42.0 gives
     * 420 % 10 = 0, so true; 42.5 gives 425 % 10 = 5, so false.
     */
    boolean isWholeStep(Float f) {
        // 保留小數點第一位，若後面沒有數字就是 Whole step
        BigDecimal b = new BigDecimal(f.floatValue());
        float rank = b.setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
        return ((rank * 10) % (1 * 10)) == 0;
    }

    boolean isCurrentDownloadMap() {
        boolean isMap = false;
        if (currentItemList != null && ((DownloadItem) currentItemList.get(0)).categoryType == CATEGORY_MAP) {
            isMap = true;
        }
        return isMap;
    }

    /**
     * Pushes the current state under MSG_GET_STATUS, the same code the client uses to ask for it.
     */
    void sendStateUpdate() {
        sendStateMessage(MSG_GET_STATUS);//update status
    }

    /**
     * Same state bundle, sent under DOWNLOAD_SERVICE_ERROR.
     */
    void sendStateAfterError() {
        sendStateMessage(DOWNLOAD_SERVICE_ERROR);
    }

    //General remote call method
    void sendStateMessage(int messengerEvent) {
        // A fresh bundle is built on every send, so the client always gets current values. Nothing
        // is sent when no client is set.
        Message msg = Message.obtain(null, messengerEvent);
        msg.setData(createStateBundle());
        try {
            if (clientMessenger != null) {
                clientMessenger.send(msg);
            }
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * start reconnect timer, retry download after getReconnectDelay()
     */
    void startReconnectTimer(final Boolean isTokenExpired) {
        // A call made while a countdown is running is ignored, including its isTokenExpired value.
        if (timerActive) {
            return;
        }
        timerActive = true;
        elapsedTimeMs = 0;
        // Always 5000 ms (see getReconnectDelay); elapsedTimeMs restarts from zero above.
        reconnectDelayMs = getReconnectDelay(reconnectDelayMs);

        updateNotification(STATUS_WAIT_FOR_START, progressValue, getItemTitle(status), getStatusText(status), false);

        // Runs on the main looper. While the status is not terminating, each tick refreshes the
        // remaining seconds in the notification and sends state to the client.
        reconnectTimer = new CountDownTimer(reconnectDelayMs, PERIODIC_TIMER_UNIT) { //run every 1 second
            @Override
            public void onTick(long millisUntilFinished) {
                elapsedTimeMs += PERIODIC_TIMER_UNIT;
                if (status != STATUS_TERMINATE) {
                    updateNotification(STATUS_WAIT_FOR_START, progressValue, getItemTitle(status), getStatusText(status), false);
                    sendStateUpdate(); //update every second
                }
            }

            @Override
            public void onFinish() {
                // Undoes the increment from the failed start so that startNextItem picks the same
                // item; for example, a failure on item 1 leaves categoryIndex at 2, which becomes
                // 1. This step and the reconnect count increment run even after termination; only
                // the restart is skipped.
                categoryIndex--; //start next, for plus index, minus first
                timerActive = false;
                incrementReconnectCount();
                if (status == STATUS_TERMINATE) return;
                startNextItem(isTokenExpired);
            }

        };
        reconnectTimer.start();
    }

    /**
     * With no current group, this waits another countdown instead of starting a download.
     */
    void startNextItem(final Boolean isTokenExpired) {
        if (currentItemList == null || currentItemList.isEmpty()) {
            startReconnectTimer(Boolean.FALSE);
            sendStateUpdate(); //need send state update to client. for status may wrong at client side
            return;
        }
        // An out-of-range index is clamped, for example 3 in a three-item group becomes 2.
        if (categoryIndex < 0 || categoryIndex >= currentItemList.size()) {
            categoryIndex = Math.max(0, Math.min(categoryIndex, currentItemList.size() - 1));
        }
        DownloadItem currentItem = (DownloadItem) currentItemList.get(categoryIndex);
        boolean getDownloadUrl = currentItem.categoryType == CATEGORY_MAP;
        // Reuses the stored URL unless the token expired. Even then, only map items look up a new
        // URL.
        if (!Boolean.TRUE.equals(isTokenExpired)) {
            //使用原本的url
            startDownloadTask(currentItem.url, currentItem.fileName, currentItem.categoryType);
            return;
        }
        if (!getDownloadUrl) {
            startDownloadTask(currentItem.url, currentItem.fileName, currentItem.categoryType);
            return;
        }
        //request download URL again for map
        startDownloadItem(currentItem);
    }

    /**
     * build downloadQueue from savedDownloadArray
     */
    void buildDownloadQueue() {
        // Copies each saved group into a new list, so removing groups from downloadQueue leaves
        // savedDownloadArray whole. The DownloadItem objects are the same in both, so URLs written
        // by onUrlResolved appear in both.
        downloadQueue = new ArrayList();
        for (final Object savedItem : savedDownloadArray) {
            final ArrayList component = (ArrayList) savedItem;
            final ArrayList components = new ArrayList();
            for (final Object componentObj : component) {
                final DownloadItem c = (DownloadItem) componentObj;
                components.add(c);
            }
            downloadQueue.add(components);
        }
    }

    /**
     * for return to UI, ex: status, currentItemIndex
     */
    Bundle createStateBundle() {
        // Indexes are reported minus one because both counters are raised as a task starts, which
        // gives the client zero-based positions.
        Bundle bundle = new Bundle();
        //current download progress
        bundle.putInt("mUnzipIndex", unzipIndex - 1);
        bundle.putInt("mDownloadingItemIndex", downloadItemIndex);
        bundle.putInt("mCategoryIndex", categoryIndex - 1); //current downloading index, minus 1 for UI

        bundle.putInt("mStatus", status);
        bundle.putFloat("progressValue", progressValue);
        bundle.putBoolean("isDownloading", isDownloading);
        // Value in milliseconds despite the key name, for example 5000 - 2000 = 3000.
        bundle.putInt("mCurrentTimeIntervalSec", reconnectDelayMs - elapsedTimeMs);
        return bundle;
    }

    /**
     * With broadCast set, the client is told STATUS_TERMINATE first; without it, the status stays
     * as the caller set it and nothing is sent here. It then drops the foreground state,
     * cancelling the notification only when broadCast is set, stops the service and kills the
     * process, so callers must send anything they need beforehand.
     */
    void terminateDownload(final boolean broadCast) {
        if (downloadTask != null) downloadTask.cancel(true);
        isDownloading = false;
        if (broadCast) {
            status = STATUS_TERMINATE;
            sendStateUpdate();
        }
        updateNotification(STATUS_TERMINATE, progressValue, getItemTitle(status), getStatusText(status), true);
        removeForeground(broadCast);
        stopSelf();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * call by MSG_RESUME, restart download queue from first item
     *
     * @param replyMsg
     */
    void restartFromBeginning(final Message replyMsg) {
        // Ignored while a download runs. Otherwise it restarts from the head group of
        // downloadQueue, which restoreState may just have rebuilt.
        if (isDownloading) {
            return;
        }
        downloadItemIndex = 0;
        startDownloadQueue();
    }

    /**
     * savedDownloadArray is from activity, build download queue from this download info
     *
     * @param message
     */
    void restoreState(final Bundle message) {
        // Ignored while a download runs, so a resume cannot replace the queue mid-download.
        if (isDownloading) {
            return;
        }
        if (message != null) {
            // Sets the service's class loader so the DownloadItem objects in the serialized list
            // can be read.
            message.setClassLoader(getClass().getClassLoader());
            savedDownloadArray = (ArrayList) message.getSerializable("downloadArray");
            buildDownloadQueue();
        }
    }

    /**
     * build currentItemList, unzipPaths, filePaths, and start download item task
     */
    void startDownloadQueue() {
        // Does nothing when there is no head group, leaving isDownloading unchanged.
        if (downloadQueue == null || downloadQueue.isEmpty() || downloadQueue.get(0) == null) {
            return;
        }
        //Set currentItemList
        currentItemList = (ArrayList) downloadQueue.get(0);

        // New per-group lists and indexes; entries from the previous group are dropped.
        filePaths = new ArrayList();
        unzipPaths = new ArrayList();
        categoryIndex = 0;
        unzipIndex = 0;

        if (downloadQueue == null || downloadQueue.get(0) == null) {
            return; // guard against null download queue
        }
        DownloadItem item = (DownloadItem) currentItemList.get(categoryIndex); //start at index 0
        // Built from the group's first item only; it runs after the whole group has extracted.
        postDownloadTask = new NavigationHandlerService(this, item.sourcePath, item.targetPath, item.fileName, statusListener);
        startDownloadTask(item.url, item.fileName, item.categoryType); //url, fileName, dataType

    }

    /**
     * Uses its own ID, so it stays visible after the progress notification is cancelled.
     */
    public void showFinishedNotification() {
        NotificationCompat.Builder builder = NotificationHelper.buildCleanNotification(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_FINISHED_ID, builder.build());
    }

    /**
     * @param state        current download status
     * @param percentText  current progress
     * @param title
     * @param isOnGoing
     */
    public void updateNotification(int state, float percentText, String title, String text, boolean isOnGoing) {
        // Every status change goes through here and posts under NOTIFICATION_ID.
        NotificationCompat.Builder builder = NotificationHelper.buildProgressNotification(this, state, percentText, title, text, isOnGoing);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    
        // 第一次啟動前景服務
        if (!foregroundStarted && !foregroundUnsupported) {
            // Only the first call tries to enter the foreground; later calls just repost.
            try {
                // Q and later pass the data-sync foreground service type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  // API 29+
                    startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else {
                    startForeground(NOTIFICATION_ID, builder.build());
                }
                foregroundStarted = true;
            } catch (RuntimeException e) {
                // Remembered so that later calls skip startForeground and just post the
                // notification.
                foregroundUnsupported = true;
                // 退回普通通知
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        } else {
            // Same ID as the foreground notification, so this replaces its content.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * stopForeground is attempted only after a successful start, and any exception from it still
     * clears the flag.
     */
    public void removeForeground(boolean isStopService) {
        try {
            if (foregroundStarted) {
                stopForeground(isStopService);
                foregroundStarted = false;
            }
        } catch (Exception e) {
            foregroundStarted = false; // 強制重置狀態
        }
        
        // Also cancels the notification when the service never entered the foreground.
        if (isStopService) {
            NotificationManager list = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            list.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Clears only the finished notification, leaving any progress notification.
     */
    public void cancelFinishedNotification() {
        NotificationManager list = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        list.cancel(NOTIFICATION_FINISHED_ID);
    }

    /**
     * Bare MSG_ACK with no data, sent in reply to MSG_SEND_ACK_TO_RECEIVER.
     */
    void sendAck() {
        try {
            final Message msgToClient = Message.obtain(null, MSG_ACK);
            if (clientMessenger != null) {
                clientMessenger.send(msgToClient);
            }
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the full state bundle plus alreadyDownloadFlag under MSG_ALER_READY_DOWNLOAD.
     */
    void sendAlreadyDownloaded(boolean alreadyDownloadFlag) {
        Message msgToClient = Message.obtain(null, MSG_ALER_READY_DOWNLOAD);
        Bundle bundle = createStateBundle();
        bundle.putBoolean("alreadyDownloadFlag", alreadyDownloadFlag);
        msgToClient.setData(bundle);
        try {
            if (clientMessenger != null) {
                clientMessenger.send(msgToClient);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through sendToClient, so a dead client is detected and dropped here.
     */
    void sendNewMapFlag(boolean newMapFlag) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("setNewMap", newMapFlag);
        Message msg = Message.obtain(null, MSG_NEW_MAP_READY);
        msg.setData(bundle);
        sendToClient(msg);
    }

    void replyToClient(final Message message, final int messageEvent, final Bundle bundle) {
        try {
            final Message replyMsg = Message.obtain(null, messageEvent);
            // The last sender becomes the target of all later pushes. A request without replyTo
            // clears it, and the reply is skipped.
            clientMessenger = message.replyTo; //Reset client Messenger
            if (bundle != null) {
                replyMsg.setData(bundle);
            }
            if (clientMessenger != null) {
                clientMessenger.send(replyMsg);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the sender's replyTo without replying; MSG_SET_RECEIVER replies right after.
     */
    void updateClientMessenger(final Message message) {
        clientMessenger = message.replyTo;
    }

    /*
     * after download finish
     * */
    private void notifyDownloadFinished() {
        // Tells the client true for already-downloaded and shows the finished notification.
        sendAlreadyDownloaded(true);
        showFinishedNotification();
    }

    /**
     * cancel this download UI progress update and do not auto restart download
     *
     * @param replyStatus
     */
    private void cancelDownload(final boolean replyStatus, final boolean deleteTempFolder, final boolean deleteShareFreferenceValue) {
        // Unlike terminateDownload, this keeps the process alive. It stops the retry countdown,
        // cancels the task, deletes its temp folder if asked, clears saved download state if
        // asked, releases DownloadManager2 and stops the service.
        status = STATUS_TERMINATE;
        isDownloading = false;
        progressValue = 0;
        resetReconnectTimer();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            if (deleteTempFolder)
                downloadTask.deleteTempFolder(); //當還在下載時候取消才需要刪除
            downloadTask = null;
        }
        // Clears the task's saved state so that a later start does not resume this download.
        if (deleteShareFreferenceValue)
            FileDownloadTask.clearAllState2(DownloadService.this); //Avoid countinue download after kill app
        if (replyStatus) {
            sendStateUpdate();
        }
        // Released even when no task existed.
        DownloadManager2.release();
        removeForeground(replyStatus);
        stopSelf();
    }

    /**
     * Cancels and forgets the countdown so that a new one can start.
     */
    private void resetReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        timerActive = false;
        elapsedTimeMs = 0;
    }

    /**
     * Reports whole seconds since the stored start time along with the reconnect count; for
     * example, 90500 ms later gives 90. It then zeroes both so the next map attempt starts a fresh
     * measurement.
     */
    void reportDownloadStats(Context context, String fileName, boolean isRequiredUpdate) {
        long elapsedTimeMs = SettingsStore.DownloadRetryPrefs.getDownloadMapElapsedTime(context);
        // If the start time was already reset to 0, this is the seconds since the epoch.
        long elapsedSec = (System.currentTimeMillis() - elapsedTimeMs) / 1000;
        ErrorReporter.ErrorUploader.reportDownloadResult(
                context,
                SettingsStore.DownloadRetryPrefs.getReconnectCount(context),
                elapsedSec,
                fileName,
                isRequiredUpdate
        );
        // 重設狀態
        SettingsStore.DownloadRetryPrefs.setReconnectCount(context, 0);
        SettingsStore.DownloadRetryPrefs.setDownloadMapElapsedTime(context, 0L);
    }

    /**
     * Counts one per finished retry countdown; reportDownloadStats reads and resets it.
     */
    void incrementReconnectCount() {
        int reconnectCount = SettingsStore.DownloadRetryPrefs.getReconnectCount(getApplicationContext());
        SettingsStore.DownloadRetryPrefs.setReconnectCount(getBaseContext(), ++reconnectCount);
    }
    
    void initMessenger() {
        // The no-argument Handler uses the creating thread's looper, which is the main thread when
        // called from onCreate.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_GET_STATUS:
                        replyToClient(msg, MSG_GET_STATUS, createStateBundle());
                        break;
                    case MSG_RESUME:
                        // Replaces the queue from the bundle, then restarts it; both steps are
                        // skipped while a download runs. Without a bundle, the existing queue is
                        // restarted.
                        restoreState(msg.getData());
                        restartFromBeginning(msg);
                        break;
                    case MSG_EXIT:
                        // Sends the finished notice to the client and shows the finished
                        // notification.
                        notifyDownloadFinished();
                        break;
                    case MSG_TERMINATE:
                        terminateDownload(true);
                        break;
                    case MSG_TERMINATE_AND_EXIT:
                        // Terminates without telling the client or cancelling the notification.
                        terminateDownload(false);
                        break;
                    case MSG_CANCEL_DOWNLOAD:
                        // Replies with state and clears saved download state, but keeps the temp
                        // folder.
                        cancelDownload(true, false, true);
                        break;
                    case MSG_REMOVE_NOTIFICATION:
                        removeForeground(true);
                        break;
                    case MSG_SEND_ACK_TO_RECEIVER:
                        sendAck();
                        break;
                    case MSG_SET_RECEIVER:
                        // Registers the sender as the client and sends it the current state
                        // straight away.
                        updateClientMessenger(msg);
                        replyToClient(msg, MSG_GET_STATUS, createStateBundle());
                        break;
                    case MSG_GET_DOWNLOAD_ALL_DATA:
                        // reply saved download info
                        Bundle replyBundle = new Bundle();
                        // Null until a resume has supplied a list.
                        replyBundle.putSerializable("downloadArray", savedDownloadArray);
                        replyToClient(msg, MSG_FINISHED_REFRESH_DOWNLOAD_SETTINGS, replyBundle);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        serviceMessenger = new Messenger(messageHandler);
    }

}
