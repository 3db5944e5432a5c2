/*
 * Background looper thread that samples driving during navigation and feeds two upload streams. A
 * self-rescheduling message runs every 200 ms. It detects when the guidance part's road id changes
 * and turns the finished segment into a speed record, and every fifth tick it records a GPS
 * position record. Speed records are flushed every two minutes, or at once when their speed level
 * differs from the traffic level. Position records are flushed once MAX_LINE_RECORD of them exist.
 * Each flush either posts the joined text on a new thread or, with no network, appends it to a
 * TmcCacheUtils cache. Leftover cache files are uploaded by TmcCacheUploadThread when online.
 */
package app.settings;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.TmcSpeedView;

import app.api.ServerApi;
import app.json.request.DeviceRequest;
import app.ui.feedback.TmcLogger;
import util.AppUtils;
import location.CurrentLocation;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;

import map.vehicle.FileRecord;
import map.vehicle.SessionStats;

import nav.guide.RawGuideInfo;

public class TmcSampleThread extends Thread {
    /**
     * Evaluates to 120. collectSample adds at most one record per call, so a batch spans at least
     * 120 calls.
     */
    private  static final int MAX_LINE_RECORD = (60 / 5) * 10;
    private final static String threadName = "H";
    /**
     * Position records, read and changed only on the looper thread.
     */
    private final ArrayList cacheRecords = new ArrayList();
    /**
     * Finished-segment speed records; additions and flushes hold recordLock.
     */
    private final ArrayList pendingRecords = new ArrayList();
    private final Semaphore recordLock = new Semaphore(1, true);
    private final boolean enabled = false;
    private final Application application;
    private Handler handler;
    /**
     * Counts 200 ms ticks toward the next position sample.
     */
    private int tickCount = 0;

    /**
     * Static, so it is shared by every instance. The starting value of −1 makes the first finished
     * segment only record the sequence number.
     */
    private static int lastSequenceNo = -1;
    private TmcRoadState roadState = new TmcRoadState();
    /**
     * Fix time of the last accepted location, used to skip repeated fixes.
     */
    private long lastFixTime = 0;

    public TmcSampleThread(Application application) {
        super(threadName);
        this.application = application;
    }

    static DeviceRequest createUploadPayload(Context context, String tmcData) {
        // The upload id is the device id with a "3d_" prefix.
        String uuid = "3d_" + UtilityApi.getDeviceId(context);

        DeviceRequest tmcUpload = new DeviceRequest(tmcData, uuid);
        return tmcUpload;
    }

    /**
     * Runs on every tick. It returns early under a mock location, when the navigation state is not
     * 2, or when guide info for the current part is unavailable. A changed road id ends the
     * tracked segment: if that segment had a nonzero id and the engine reports RG_IsAble, a speed
     * record may be added. Tracking then restarts with the new road, fresh times and the new
     * part's target distance.
     */
    private void checkRoadChange() {
        int tmcRoadId;
        try {
            if (isTmcBusy())
                return;

            if (RouteGuide.getNaviState() != 2)
                return;

            int part = EngineApi.RG_GetCurrentPart();
            RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();
            if (part >= 0 && EngineApi.RG_GetGuideInfo(part, guideInfo,
                    true, true)) {
                tmcRoadId = guideInfo.kwt_RoadId;
            } else {
                return;
            }

            double targetDistance = TmcRecordFormat.calcTargetDistance(part, guideInfo);

            // While the road id stays the same, nothing is updated, so startTime keeps the
            // segment's first tick.
            if (tmcRoadId != roadState.roadId) {
                if (roadState.roadId != 0) {
                    roadState.changeTime = SystemClock.elapsedRealtime();

                    if (!isOffRoute()) {
                        boolean isFetchedNewTraffic = GuideRouteManager.isTrafficFresh();
                        boolean isTmcExisted = EngineApi.RG_IsAble();
                        int rawSeqNo = EngineApi.RG_GetSequenceNo();

                        if (isTmcExisted) {
                            maybeAddSpeedRecord(roadState, tmcRoadId, rawSeqNo, isFetchedNewTraffic);
                        }
                    }
                }

                TmcRoadState.setPart(roadState, part);
                roadState.roadId = tmcRoadId;
                roadState.startTime = SystemClock.elapsedRealtime();
                roadState.timestamp = System.currentTimeMillis();
                roadState.targetDistance = targetDistance;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the engine sequence number differs from the last one seen, pending records are dropped
     * and only the new number is stored, so that segment yields no record. Otherwise the guide
     * item for the finished road is looked up. The record is kept only if its speed is between 0
     * and 150, and message 4 requests an immediate flush when the speed level differs from the
     * traffic level.
     */
    private void maybeAddSpeedRecord(TmcRoadState roadState, int tmcRoadId, int rawSeqNo, boolean isFetchedNewTraffic) {
        if (lastSequenceNo != rawSeqNo) {
            pendingRecords.clear();
            lastSequenceNo = rawSeqNo;
        } else {

            int tmcSpeed;
            try {
                ArrayList guideArrayList = GuideRouteManager.getGuideItems();
                int index = GuideRouteManager.findRoadIndex(guideArrayList, roadState.roadId);
                // If findRoadIndex returns an index outside the list, get throws and the outer
                // catch skips this record.
                RawGuideInfo rawGuideInfo = ((RawGuideInfo) guideArrayList.get(index));
                tmcSpeed = TmcRecordFormat.getGuideValue(isFetchedNewTraffic, rawGuideInfo);

                if (rawGuideInfo != null) {
                    try {
                        if (rawGuideInfo.targDist > 0) { // make sure it's valid

                            SessionStats sessionStatsTmc = TmcRecordFormat.toSpeedRecord(roadState, tmcRoadId, tmcSpeed);

                            // For example, 500 over 30 s gives 60 and is kept, while 10 over 20 ms
                            // gives 1800 and is dropped.
                            boolean isReal = sessionStatsTmc.total <= 150 && sessionStatsTmc.total >= 0;
                            if (isReal) {
                                // The uninterruptible acquire keeps flushRecords from reading the
                                // list in the middle of an add.
                                recordLock.acquireUninterruptibly();
                                pendingRecords.add(sessionStatsTmc);
                                recordLock.release();

                                if (isSpeedChanged(sessionStatsTmc, rawGuideInfo.kwt_kind)) {
                                    handler.sendEmptyMessage(4);
                                }
                            }
                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean isSpeedChanged(SessionStats sessionStatsTmc, int roadKind) {
        if (sessionStatsTmc == null)
            return false;

        // Compares the TmcSpeedView level of the measured speed (total) with that of the traffic
        // value (status) for the road kind. A status of −1 from stale traffic is passed through
        // unchanged.
        int curSpeed = TmcSpeedView.getLevel(roadKind, sessionStatsTmc.total);
        int preSpeed = TmcSpeedView.getLevel(roadKind, sessionStatsTmc.status);
        return curSpeed != preSpeed;
    }

    /**
     * Rejects null fixes, zero coordinates and any fix whose time equals the last accepted one.
     * The first valid fix seeds lastFixTime. Under a mock location lastFixTime still advances, but
     * false is returned.
     */
    private boolean isNewFix(Location l) {
        if (l == null || l.getLongitude() == 0 || l.getLatitude() == 0)
            return false;

        long currentFix = l.getTime();

        boolean isMockLocation = isTmcBusy();

        if (lastFixTime <= 0) {
            lastFixTime = currentFix;
            return !isMockLocation;
        }

        if (currentFix == lastFixTime)
            return false;

        lastFixTime = currentFix;

        return !isMockLocation;
    }

    private boolean isOffRoute() {
        return false;
    }

    private void sendLineSpeedPayload(DeviceRequest tmcSpeed) {
        ServerApi.TmcUpdateApi.updateTmcRoadEpoch(getAppContext(), tmcSpeed);
    }

    private void sendDotPayload(DeviceRequest uploadData) {
        ServerApi.TmcUpdateApi.updateTmcEpoch(getAppContext(), uploadData);
    }

    private void collectSample() {
        if (!isNavigating()) // only get tmc when we're navigating
            return;

        String tmcData = null;
        // The batch text is built before this call's sample is taken, so a full batch of 120 is
        // sent and the current fix starts the next batch. The list is cleared even if building
        // failed.
        if (cacheRecords.size() >= MAX_LINE_RECORD) {
            tmcData = buildCacheText();
            cacheRecords.clear();
        }

        Location location = getLocation();

        // The do/while(false) lets break skip the sampling while still reaching the send step
        // below.
        do {
            if (!isNewFix(location)) {
                break;
            }

            float rawSpeed = location.getSpeed();
            // Android reports speed in m/s, and × 3.6 converts it to km/h, so 10 m/s gives 36.
            float currentSpeed = rawSpeed * 3.6f; // kilometre per hour

            if (currentSpeed <= 0) {
                break;
            }

            try {
                int networkCode = TmcRecordFormat.getNetworkCode(getAppContext());
                long elapsedTime = SystemClock.elapsedRealtime();

                MAP_MATCH_RESULT_INFO mapMatchInfo = new MAP_MATCH_RESULT_INFO();
                EngineApi.MM_GetResult(mapMatchInfo);

                // The speed is truncated to whole km/h, so 36.9 becomes 36.
                FileRecord cache = TmcRecordFormat.buildCacheRecord(mapMatchInfo, location, networkCode, elapsedTime, (int) currentSpeed);
                cacheRecords.add(cache);
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } while (false);

        if (tmcData != null && !tmcData.isEmpty()) { // tmcData is retrieved from cacheRecords
            // Offline batches go to the dot cache, which is then trimmed to its file limit.
            if (AppUtils.isNetworkConnected(getAppContext())) {
                uploadDotCache(tmcData);
            } else {
                TmcCacheUtils.appendCacheRecord(getAppContext(), tmcData, TmcCacheUtils.CacheType.DotTmcArray);
                TmcCacheUtils.trimCache(getAppContext(), TmcCacheUtils.CacheType.DotTmcArray);
            }
        }
    }

    /**
     * Sends the batch on a new thread. It also starts draining any dot cache files left from
     * offline periods, since the caller has just found the network connected.
     */
    private void uploadDotCache(String tmcData) {
        DeviceRequest tmcUpload = createUploadPayload(getAppContext(), tmcData);

        new Thread(() -> sendDotPayload(tmcUpload)).start();

        TmcLogger.log(tmcData);

        if (TmcCacheUtils.hasCachedFiles(getAppContext(), TmcCacheUtils.CacheType.DotTmcArray)) {
            new TmcCacheUploadThread(getAppContext(), TmcCacheUtils.CacheType.DotTmcArray).start();
        }
    }

    private Context getAppContext() {
        return application.getApplicationContext();
    }

    private CurrentLocation getLocationState() {
        return CurrentLocation.getInstance();
    }

    private void flushDotRecords() {
        flushRecords(false);
    }

    private void flushLineRecords() {
        flushRecords(true);
    }

    /**
     * Joins all pending speed records with ';' while holding the lock, then clears them, so later
     * records go into the next batch. Message 3 passes repeat true and schedules the next timed
     * flush; message 4 flushes without rescheduling, leaving the two-minute chain as it was. Both
     * paths use the line cache type.
     */
    private void flushRecords(boolean repeat) {
        StringBuilder builder = null;
        recordLock.acquireUninterruptibly();
        if (!pendingRecords.isEmpty()) {
            builder = new StringBuilder();

            SessionStats first = (SessionStats) pendingRecords.get(0);
            // The network code is read once per flush and written into every record of it.
            int networkCode = TmcRecordFormat.getNetworkCode(getAppContext());
            String record = TmcRecordFormat.formatSpeedRecord(first, networkCode);
            builder.append(record);

            for (int i = 1; i < pendingRecords.size(); i++) {
                SessionStats next = (SessionStats) pendingRecords.get(i);
                record = TmcRecordFormat.formatSpeedRecord(next, networkCode);
                builder.append(";").append(record);
            }
            pendingRecords.clear();
        }
        recordLock.release();

        // Rescheduled before the upload steps, so the timed chain continues even if a later step
        // throws.
        if (repeat) // time task
            handler.sendEmptyMessageDelayed(3, 2 * 60 * 1000);

        boolean isNetworkConnected = UtilityApi.isNetworkConnected(getAppContext());

        if (isNetworkConnected)
            try {
                // Leftover line cache files are handed to an upload thread before this batch is
                // sent or stored.
                if (TmcCacheUtils.hasCachedFiles(getAppContext(), TmcCacheUtils.CacheType.LineTmcRoadArray)) {
                    new TmcCacheUploadThread(getAppContext(), TmcCacheUtils.CacheType.LineTmcRoadArray).start();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        if (builder != null && builder.length() > 0) { // tmcSpeedText is retrieved from pending
            String tmcSpeedText = builder.toString();

            if (isNetworkConnected) {
                DeviceRequest tmcUpload = createUploadPayload(getAppContext(), tmcSpeedText);

                new Thread(() -> sendLineSpeedPayload(tmcUpload)).start();
            } else {
                // When offline, the batch is appended to the line cache and the directory is
                // trimmed.
                TmcCacheUtils.appendCacheRecord(getAppContext(), tmcSpeedText, TmcCacheUtils.CacheType.LineTmcRoadArray);
                TmcCacheUtils.trimCache(getAppContext(), TmcCacheUtils.CacheType.LineTmcRoadArray);
            }
        }
    }

    /** Ends the thread (message 1) when the guidance it samples ends. */
    public void quit() {
        if (handler != null) handler.sendEmptyMessage(1);
    }

    public Location getLocation() {
        return CurrentLocation.getCurrentLocation();
    }

    public boolean isNavigating() {
        return CurrentLocation.isServiceActive();
    }

    /**
     * True when the location source reports a mock location. Sampling is skipped in that case.
     */
    public boolean isTmcBusy() {
        CurrentLocation tracker = getLocationState();
        return tracker != null && tracker.isMockLocation();
    }

    /**
     * Joins the formatted position records with ';', skipping empty results after the first. With
     * an empty list, get(0) throws, the exception is caught, and null is returned.
     */
    private String buildCacheText() {
        String tmcData = null;
        try {
            FileRecord cache = (FileRecord) cacheRecords.get(0);
            String dataStr = TmcRecordFormat.formatCacheRecord(cache);
            StringBuilder builder = new StringBuilder();
            builder.append(dataStr);
            for (int r = 1; r < cacheRecords.size(); r++) {
                cache = (FileRecord) cacheRecords.get(r);
                dataStr = TmcRecordFormat.formatCacheRecord(cache);
                if (!dataStr.isEmpty()) {
                    builder.append(";").append(dataStr);
                }
            }
            tmcData = builder.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tmcData;
    }

    /**
     * With 200 ms ticks, one position sample every five ticks comes to about one per second, plus
     * handler delay.
     */
    private void tickSample() {
        final int MAX_PARTS = 5;
        tickCount++;
        if (tickCount >= MAX_PARTS) {
            tickCount = 0;
            collectSample();
        }
    }

    /**
     * The Handler must be created after Looper.prepare so that it binds to this thread. The 200 ms
     * tick (message 2) and the first two-minute flush (message 3) are queued before Looper.loop.
     * handler stays null until then, so calling quit before this point does nothing.
     */
    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Looper.quit discards queued messages, ending both the tick chain and the
                        // flush chain. Pending speed records are not flushed.
                        handler.getLooper().quit();
                        break;
                    case 2:
                        try {
                            checkRoadChange();
                            tickSample();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Rescheduled after the work, so 200 ms separate the end of one tick from
                        // the start of the next.
                        handler.sendEmptyMessageDelayed(2, 200);
                        break;
                    case 3:
                        try {
                            flushLineRecords();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            flushDotRecords();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        };
        setPriority(MIN_PRIORITY);
        cacheRecords.clear();
        pendingRecords.clear();
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessageDelayed(3, 2 * 60 * 1000);
        Looper.loop();
    }

    /**
     * State of the road segment being timed: its road id, its start and change times in elapsed
     * realtime, its wall-clock start timestamp, and the target distance captured at its start.
     */
    public static class TmcRoadState {
        private int part;
        public long startTime;
        public long changeTime;
        public int roadId;
        public long timestamp;
        double targetDistance;

        static void setPart(TmcRoadState state, int part) {
            state.part = part;
        }
    }

}
