/*
 * Runs a background looper thread that fetches road and camera data from the server on a timer
 * and, when asked, scans the guidance route for the next camera worth reporting. run() prepares a
 * Looper, builds a Handler that dispatches the MSG_* codes, and queues an immediate
 * MSG_CAMERA_DATA. refreshCameraData then reschedules itself every INTERVAL_MS until the callback
 * already has cameras, and then it quits the looper. Route scans keep their progress in static
 * fields and work together with CctvState's check time, so each scan resumes where the previous
 * one stopped. All Callback methods are invoked from handler messages on this thread, and
 * sendCommand only works once run() has created the handler.
 */
package app.settings;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import app.api.ServerApi;
import app.json.request.CameraRequest;
import app.json.request.RoadInfoRequest;
import app.util.DebugUtil;
import app.res2.ResourceIds2;

import com.tortafen.model.CameraPlusResult;
import com.tortafen.navi.jni.EngineApi;

import app.roadinfo.RoadInfoResult;
import camera.CameraMarker;
import traffic.CctvInfo;
import traffic.RoutePoint;
import nav.guide.RawGuideInfo;
import tmc.TmcSupport;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

public class CameraInfoThread extends Thread {
    /**
     * Refresh period: 15 s in debug mode, otherwise 300000 ms (five minutes).
     */
    public final static int INTERVAL_MS = DebugUtil.isDebugMode() ? 15000 : (int) 300000L;
    /**
     * The one-second margin matters because the rescheduled message arrives about INTERVAL_MS
     * after lastCheckTime, and it still has to pass the elapsedTime <= SAFE_INTERVAL_MS guard in
     * refreshCameraData.
     */
    public final static int SAFE_INTERVAL_MS = INTERVAL_MS - 1000;
    /**
     * Scan progress is static, so it is shared by every instance and outlives any one thread; -1
     * means nothing has been scanned yet, and resetState puts all four fields back to their
     * starting values.
     */
    private static int lastPart = -1;
    private static int lastFindEnd = -1;
    private static int lastRoadId = -1; //上次找過的道路roadId
    private static boolean busy = false;

    /**
     * 0 means no fetch has happened yet, which lets the next refresh bypass the interval guard;
     * resetLastCheck restores it.
     */
    private long lastCheckTime = 0;

    boolean alertEnabled = true;
    /**
     * Read by refreshCameraData on each fetch; false makes the request use a fixed range end
     * instead of the context's range end date.
     */
    boolean autoRefresh = true;

    /**
     * Created in run(); it is null before then and again after stopLooper, which isStopped
     * reports.
     */
    private Handler handler;

    private Context appContext;

    /**
     * Animation frame offset, advanced only by animateCameras in test mode.
     */
    static int frameStep = 0;

    private Callback callback;
    /**
     * While the engine part is at or past this item's part, new scans return early; once the
     * engine part drops below it, the field is cleared.
     */
    private RawGuideInfo currentRoad = null; //紀錄找到鏡頭的道路

    /** The road info of the last refresh, which the callback may read whole (its road speeds, events, ...). */
    private RoadInfoResult roadInfo;


    /**
     * The thread name carries the creation time, for example GetCameraInfoThread-14-5-9, since %d
     * is not zero-padded; only the application context is kept for server calls and string
     * lookups.
     */
    public CameraInfoThread(android.app.Application cx, Callback callback) {
        Time time = new Time();
        time.setToNow();
        setName(String.format("GetCameraInfoThread-%d-%d-%d", time.hour, time.minute, time.second));

        this.callback = callback;
        appContext = cx.getApplicationContext();
    }

    /**
     * Finds the guide item matching the engine's current part, searches forward for one camera,
     * and passes it with its server details to callback.onCameraFound. A start road of kind > 2
     * (highway, per the comments) searches from the next item or resumes at lastFindEnd. Any other
     * start skips past the next valid general road and then searches.
     */
    private void scanRouteCameras() {
        int part = EngineApi.RG_GetCurrentPart();

        //超過範圍重置
        if (part > lastPart) {
            resetState();
            currentRoad = null;
        }

        //已有檢查時間時,停止偵測
        if (CctvState.hasCheckTime()) {
            if (currentRoad != null && part <= currentRoad.part) {
                int dudTimeout = CctvState.timeoutMs;
                CctvState.resetCheckState();
                currentRoad = null;
            }
            return;
        }

        // busy is static, so it also blocks a scan from another instance; every return path below
        // clears it first.
        if (busy) return;

        busy = true;
        ArrayList<RawGuideInfo> guideItems = GuideRouteManager.getGuideItems();
        if (guideItems == null) {
            busy = false;
            return;
        }

        // Equal to the list size only after a previous scan ran off the end (see the bump after
        // the highway loop), so nothing is left to search.
        if (lastFindEnd == guideItems.size()) {
            busy = false;
            return;
        }

        if (currentRoad != null) {
            if (part >= currentRoad.part) {
                busy = false;
                return;
            } else {
                currentRoad = null;
            }
        }

        RG_GUIDE_INFO markInfo = new RG_GUIDE_INFO();
        RawGuideInfo startInfo = null;
        RawGuideInfo foundInfo = null;
        CctvInfo foundCam = null;
        // A scan needs a non-negative part, one that differs from the last scanned part, and guide
        // info filled in by the engine; lastPart is recorded before the search, so the same part
        // is never scanned twice in a row.
        if (part >= 0 && lastPart != part && EngineApi.RG_GetGuideInfo(part, markInfo, true, true)) {
            lastPart = part;
        } else {
            busy = false;
            return;
        }

        //起始part
        int startPart = -1;
        // The start is the first guide item whose road id equals the engine part's road id; with
        // no match, the scan ends.
        for (int i = 0; i < guideItems.size(); i++) {
            RawGuideInfo item = guideItems.get(i);
            if (markInfo.kwt_RoadId == item.kwt_RoadId) {
                startPart = i;
                startInfo = item;
                break;
            }
        }

        if (startPart < 0) {
            busy = false;
            return;
        }

        boolean containsHighway = startInfo.kwt_kind > 2;

        if (containsHighway) {
            startPart = startPart + 1;

            int endPart = lastFindEnd;

            //有找到上次結束的part
            if (endPart > 0 && endPart > startPart && endPart < guideItems.size()) {
                startPart = endPart;
                int dudTimeout = CctvState.timeoutMs;
                new StringBuilder().append("startIdx = mLastFindEndPart :").append(lastFindEnd);
                RawGuideInfo guideInfo = guideItems.get(startPart);
                foundInfo = guideInfo;

                //上次結束的part已是一般道路,則停止
                if (guideInfo.kwt_kind <= 2) {
                    int len = CctvState.timeoutMs;
                    busy = false;
                    return;
                }
            }

            //繼續找鏡頭
            while (startPart < guideItems.size()) {
                RawGuideInfo laterInfo = guideItems.get(startPart);
                foundInfo = laterInfo;
                // Each visited item is recorded, so the next scan resumes here even if nothing is
                // found.
                lastFindEnd = startPart;

                if (laterInfo.kwt_kind <= 2) {
                    containsHighway = false;
                }

                if (laterInfo.hasCameras()) {
                    ArrayList<CctvInfo> cameras = laterInfo.getCameraList();
                    for (CctvInfo cam : cameras) {
                        cam.setTmcSpeed(laterInfo.getTmcSpeed());
                        // Cameras with negative ids are skipped. The first valid camera is taken.
                        // A later camera replaces it only if its distance is non-negative and
                        // either the held distance is -1 or the new distance is smaller. Example:
                        // holding 800, a candidate at 500 replaces it and one at 900 is skipped.
                        if (cam.getId() < 0 || foundCam != null && (cam.getDistance() < 0 || foundCam.getDistance() != -1 && cam.getDistance() >= foundCam.getDistance()))
                            continue;
                        currentRoad = laterInfo;
                        foundCam = cam;
                        // Set just past this part so the next scan resumes after it.
                        lastFindEnd = startPart + 1;
                    }
                }

                //找到鏡頭或已到一般道路,則停止
                if (laterInfo.valid && (foundCam != null || !containsHighway))
                    break;

                //高速上沒有找到鏡頭且剩餘距離超過5000,則停止
                int nextPartRemainDistance = RouteGuide.getRemainDistance(laterInfo);
                // The remaining-distance cutoff applies only while still on highway with no camera
                // held.
                if (foundCam == null && nextPartRemainDistance > 5000 && containsHighway)
                    break;

                startPart = startPart + 1;
            }

            // When the search ended on the last item, lastFindEnd is pushed to the list size,
            // which the early check treats as finished.
            if (lastFindEnd == guideItems.size() - 1)
                lastFindEnd = lastFindEnd + 1;

        } else {
            //從這道路之後的一般道路的下一個part開始找鏡頭
            boolean nextPartIsPublic = startInfo.kwt_kind == 2 && !startInfo.valid;
            RawGuideInfo item;
            int part2 = startPart + 1;
            startPart = -1;
            while (part2 < guideItems.size()) {
                item = guideItems.get(part2);
                if (item.valid && item.kwt_kind <= 2) {
                    if (!nextPartIsPublic) {
                        startPart = part2 + 1;
                        break;
                    } else {
                        nextPartIsPublic = false;
                    }
                }
                part2 = part2 + 1;
            }

            //找鏡頭時候是否尚未找到高速公路
            boolean canFindHighway = true;

            //繼續找鏡頭
            for (int i = startPart; i < guideItems.size(); i++) {
                if (i < 0) continue;
                RawGuideInfo laterInfo = guideItems.get(i);
                foundInfo = laterInfo;
                if (laterInfo.kwt_kind > 2) {
                    lastFindEnd = i;
                    canFindHighway = false;
                }

                if (laterInfo.hasCameras()) {
                    ArrayList<CctvInfo> cameras = laterInfo.getCameraList();
                    for (CctvInfo cam : cameras) {
                        cam.setTmcSpeed(laterInfo.getTmcSpeed());
                        // Same selection rule as in the highway branch.
                        if (cam.getId() < 0 || foundCam != null && (cam.getDistance() < 0 || foundCam.getDistance() != -1 && cam.getDistance() >= foundCam.getDistance()))
                            continue;
                        currentRoad = laterInfo;
                        foundCam = cam;
                    }
                }

                //到了一般道路,或在高速上找到鏡頭,則停止
                boolean found = laterInfo.valid && (laterInfo.kwt_kind <= 2 || foundCam != null && !canFindHighway);
                if (found)
                    break;

                //高速上沒有找到鏡頭且剩餘距離超過5000,則停止
                found = !canFindHighway && foundCam == null && RouteGuide.getRemainDistance(laterInfo) > 5000;
                if (found)
                    break;
            }
        }

        if (foundCam != null) {
            // Reporting is skipped when the last visited road was already reported, or when the
            // camera lies on the first or last road of the route.
            if (foundInfo != null && foundInfo.kwt_RoadId != lastRoadId) {
                //鏡頭不在起點或終點道路上
                if (foundCam.getRoadId() != guideItems.get(0).kwt_RoadId &&
                        foundCam.getRoadId() != guideItems.get(guideItems.size() - 1).kwt_RoadId) {
                    try {
                        int lenw = CctvState.timeoutMs;
                        new StringBuilder().append("GetCameraInfoThread - Found Slowest!").append(foundCam.getId()).append(",Name:").append(foundCam.getName());

                        // The server call runs synchronously on this looper thread.
                        CameraPlusResult result = loadCameraDetail(foundCam);
                        callback.onCameraFound(foundCam, result);
                        result.getUrl().isEmpty();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (foundInfo != null) {
            // Recorded from the last visited item, whether or not a camera was reported.
            lastRoadId = foundInfo.kwt_RoadId;
        }

        busy = false;
    }

    /**
     * Feeds the guide list to tmcTracker, incrementally with msg or as a whole depending on
     * TmcSupport, and alerts the callback with the first RoutePoint of the tracker's list.
     */
    private void checkRoad(String msg) {
        if (TmcSupport.isDisabled())
            return;

        ArrayList<RawGuideInfo> guideItems = GuideRouteManager.getGuideItems();
        if (guideItems == null)
            return;
        // Locking the list keeps it unchanged while the tracker reads it, but only against other
        // code that synchronizes on the same list.
        synchronized (guideItems) {
            if (TmcSupport.isIncremental()) {
                TmcSupport.tmcTracker.addItem(guideItems, msg);

                if (TmcSupport.tmcTracker.hasItems()) {
                    ArrayList list = TmcSupport.tmcTracker.getFirstList();
                    RoutePoint tmcRp = (RoutePoint) list.get(0);
                    callback.onCameraAlert(tmcRp);
                }
            } else {
                TmcSupport.tmcTracker.setAll(guideItems);

                if (TmcSupport.tmcTracker.hasAll()) {
                    ArrayList list = TmcSupport.tmcTracker.getAllList();
                    RoutePoint tmpCmp = (RoutePoint) list.get(0);
                    callback.onCameraAlert(tmpCmp);
                }
            }
        }
    }

    /**
     * Also clears the CctvState check time; callers clear currentRoad themselves.
     */
    private void resetState() {
        CctvState.resetCheckState();
        lastPart = -1;
        lastFindEnd = -1;
        lastRoadId = -1;
        busy = false;
    }

    private CameraPlusResult loadCameraDetail(CctvInfo cam) {
        CameraRequest requestData = new CameraRequest(String.valueOf(cam.getId()));

        CameraPlusResult result;
        result = ServerApi.getCameraPlusJson(appContext, requestData);

        return result;
    }

    /**
     * Falls back to a built-in literal when appContext is null.
     */
    private String getNoDataText() {
        return appContext != null ? appContext.getString(ResourceIds2.disasterText) : "災變";
    }

    /**
     * 從Server取得Camera資料，搭配Handler接收到的訊息，將此邏輯放在執行緒中
     */
    private synchronized void refreshCameraData() {
        // The order is: interval guard, stop if the callback already has cameras, fetch, publish,
        // record the time, reschedule. An extra MSG_CAMERA_DATA inside the window returns without
        // rescheduling, so the already queued delayed message keeps a single cycle going.
        int elapsedTime = (int) (System.currentTimeMillis() - lastCheckTime);
        boolean continueToRun = !callback.hasCameras();

        // lastCheckTime != 0 is tested first because, with 0, elapsedTime would be the whole epoch
        // time truncated to int.
        boolean shortTerm = lastCheckTime != 0 && elapsedTime <= SAFE_INTERVAL_MS;
        if (shortTerm) return;

        // Quitting the looper ends run() after the current message, so this instance does no
        // further work.
        if (!continueToRun) {
            stopLooper();
            return;
        }

        int[] indexes = callback.getRouteIndexes();
        RoadInfoResult returns = fetchCameraData(appContext, indexes, autoRefresh);
        roadInfo = returns;

        HashMap<Integer, CameraMarker> markers = null;
        ArrayList<ArrayList<CameraMarker>> routes = null;
        HashMap<String, CctvInfo> cameraMap = null;
        HashMap<String, CctvInfo> alertMap = null;
        HashMap<String, CameraPlusResult> detailMap = null;
        // A null server result still reaches the callback, with every argument null, and the cycle
        // continues.
        if (returns != null) {
            markers = returns.getMarkers();
            routes = returns.getRouteList();
            cameraMap = returns.getCameraMap();
            alertMap = returns.getAlertMap();
            detailMap = returns.getDetailMap();
        }

        //動畫
        animateCameras(markers);

        callback.onCameraDataLoaded(markers, routes, cameraMap, alertMap, detailMap);
        // The timestamp is taken after the callback returns, so the next interval counts from
        // publication.
        lastCheckTime = System.currentTimeMillis();
        sendCommand(MSG_CAMERA_DATA, INTERVAL_MS);
    }

    public RoadInfoResult getRoadInfo() {
        return roadInfo;
    }

    public static RoadInfoResult loadCameraData(Context context, final int[] indexes) {
        // Fetches on the caller's thread with autoRefresh forced on.
        return fetchCameraData(context, indexes, true);
    }

    public static RoadInfoResult fetchCameraData(Context context, final int[] indexes, final boolean autoRefresh) {
        String currentDate = RoadInfoResult.getDateString(context);
        String yesterday = RoadInfoResult.getDateString(context);

        //不自動更新，回傳2099-01-11的內容
        String rangeEnd = autoRefresh
                ? RoadInfoResult.getRangeEndDate(context)
                : "2099-01-11";

        RoadInfoRequest request = new RoadInfoRequest(indexes, currentDate, yesterday, rangeEnd);

        return ServerApi.getRoadInfo(context, request);
    }

    private void stopLooper() {
        // quit lets the current message finish; with handler null, isStopped returns true and
        // later sendCommand calls fall into its catch.
        handler.getLooper().quit();
        handler = null;
    }

    /**
     * 測試用
     */
    private void animateCameras(HashMap<Integer, CameraMarker> markers) {
        // Active only in DebugUtil.testMode.
        if (!DebugUtil.testMode)
            return;

        try {
            for (Integer id : markers.keySet()) {
                CameraMarker marker = markers.get(id);
                marker.setFrameStep(frameStep);
            }

            // Steps through 0, 15, …, 105; then 120 reaches the 110 limit and wraps to 0.
            frameStep = frameStep + 15;
            if (frameStep >= 110)
                frameStep = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isStopped() {
        return handler == null;
    }

    public void resetLastCheck() {
        lastCheckTime = 0;
    }

    public void sendCommand(int what, int delayTime) {
        try {
            new StringBuilder().append("sendCommand:").append(what).append(",delayTime:").append(delayTime);
            // Before run() or after stopLooper, the handler is null, so the NullPointerException
            // is printed and the message dropped.
            Message msg = handler.obtainMessage(what);

            handler.sendMessageDelayed(msg, delayTime);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes dispatched in run(); each value must stay distinct.
     */
    public final static int MSG_STOP = 1;
    public final static int MSG_CAMERA_DATA = 2;
    public final static int MSG_CLEAR_CHECK_TIME = 3;
    public final static int MSG_CHECK_ROAD = 6;
    public final static int MSG_FIND_CAMERA = 5;

    @Override
    public void run() {
        // The no-argument Handler binds to the calling thread's looper, so prepare() must come
        // first; loop() blocks until quit.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_STOP: {
                        stopLooper();
                        break;
                    }

                    case MSG_CAMERA_DATA: {
                        refreshCameraData();
                        break;
                    }
                    case MSG_CLEAR_CHECK_TIME: {
                        // Zeroing lastCheckTime forces the immediate refresh past the interval
                        // guard.
                        resetLastCheck();
                        sendCommand(MSG_CAMERA_DATA, 0);
                        break;
                    }
                    case MSG_FIND_CAMERA: {
                        scanRouteCameras();
                        break;
                    }
                    case MSG_CHECK_ROAD: {
                        checkRoad(getNoDataText());
                        break;
                    }
                }
            }
        };

        //將執行緒優先權降低
        setPriority(MIN_PRIORITY);
        // Queued before loop() starts and handled as soon as it runs.
        sendCommand(MSG_CAMERA_DATA, 0);
        Looper.loop();
    }

    /**
     * The new autoRefresh value takes effect at the next refresh.
     */
    public void setAlertEnabled(boolean autoRefresh, boolean enabled) {
        this.autoRefresh = autoRefresh;
        this.alertEnabled = enabled;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Every method is invoked on this thread.
     */
    public interface Callback {
        void onCameraDataLoaded(HashMap<Integer, CameraMarker> markers, ArrayList<ArrayList<CameraMarker>> routeMarkers, HashMap<String, CctvInfo> cameraMap, HashMap<String, CctvInfo> alertMap, HashMap<String, CameraPlusResult> detailMap);

        void onCameraAlert(RoutePoint tmpCmp);

        void onCameraFound(CctvInfo minCam, CameraPlusResult detail);

        boolean hasCameras();

        int[] getRouteIndexes();

    }
}
