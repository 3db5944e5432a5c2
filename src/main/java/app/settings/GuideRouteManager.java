/*
 * Keeps the navigation route's guide data in shared static lists and attaches live traffic to it.
 * fetchRawGuideInfo reads the engine's parts, last first, into guideItems as RawGuideInfo entries.
 * Target and direction-name parts also go into routeItems as RouteStep entries that record the
 * range of raw entries they cover. updateTraffic then puts TMC, camera, accident, CMS and event
 * data on the raw entries, folds lengths and speeds into the steps through mergeTmcSpeedToShort,
 * and passes per-entry levels to the engine through sendTrafficInfo. The two lists double as their
 * own locks, so readers synchronize on the objects the getters return; GuideItemSelector picks the
 * steps at and after the engine's current part for display.
 */
package app.settings;

import app.util.AppConfig;
import util.AppUtils;

import android.content.Context;
import android.graphics.Point;

import com.tortafen.model.RouteStep;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.TmcSpeedView;

import nav.guide.RawGuideInfo;

import app.res2.DrawableRes;

import traffic.CctvInfo;
import traffic.RouteElement;
import traffic.RouteLink;
import traffic.RoutePoint;
import traffic.RouteSection;
import traffic.TmcInfo;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_TRAFFIC_INFO;

public abstract class GuideRouteManager {

    private static final boolean debugMode = AppConfig.debugEnabled;
    private static final boolean debugLogging = debugMode;

    static boolean isDebug() {
        return debugMode;
    }

    /** Maximum age of traffic data, in milliseconds, for it to count as fresh (10 min). */
    private static long TIME_OF_EMPTY_TMC = 600000L;

    /** Route steps shown in the guide list. */
    private static ArrayList routeItems = new ArrayList();
    /** Raw guide parts read from the engine. */
    private static ArrayList guideItems = new ArrayList();
    /** Traffic speed entries passed on to CitusApi. */
    private static ArrayList trafficInfos = new ArrayList();

    /**
     * Holds the road id last given to updateCurrentRoad; -1 until a first change is recorded.
     */
    private static int m_nTrafficLastRoadIdx = -1;
    /**
     * Time stamp taken by markTrafficTime at the end of updateTraffic; isTrafficFresh measures age
     * from it, and it stays 0 until an update runs with guide items.
     */
    private static long s_recentTotalElapsedTime = 0L;

    /**
     * Rebuilds trafficInfos with one entry per raw item and sends a copy to the engine;
     * updateTraffic calls it after mergeTmcSpeedToShort, so each step already holds its average
     * speed and turn index.
     */
    static void sendTrafficInfo(ArrayList guideItemsList, ArrayList displayItems) {
        trafficInfos = new ArrayList();
        int k = 0;

        for (int i = 0; i < guideItemsList.size(); i++) {
            RG_TRAFFIC_INFO pTrafficInfo = new RG_TRAFFIC_INFO();
            // r_idx counts from the end of the list: with 5 raw items, item 0 gets 4 and item 4
            // gets 0, reversing the last-part-first order in which fetchRawGuideInfo stores them.
            pTrafficInfo.r_idx = guideItemsList.size() - 1 - i;
            pTrafficInfo.tf_speed = ((RawGuideInfo) guideItemsList.get(i)).getTmcSpeed();
            // -1 stays on any entry that no display step claims below.
            pTrafficInfo.tf_combine_info = -1;
            trafficInfos.add(pTrafficInfo);
        }

        try {
            // k is the first raw entry not yet claimed by a step; each step claims the run of
            // entries up to its own road id.
            for (Iterator iterator = displayItems.iterator(); iterator.hasNext(); ) {
                RouteStep step = (RouteStep) iterator.next();
                // j marks where this step's run starts.
                int j = k;
                for (; k < guideItemsList.size(); k++) {
                    // The scan does not stop at a match, so a later entry with the same road id
                    // extends the run. Example: raw road ids A, B, C, D with steps B then D give
                    // entries 0 and 1 the level of step B, and entries 2 and 3 the level of step
                    // D.
                    if ((guideItemsList.get(k) != null) && (((RawGuideInfo) guideItemsList.get(k)).kwt_RoadId == step.getRoadId())) {
                        int m = k + 1;
                        new StringBuilder().append("****previousCollectIdx:").append(j).append(", startCollectIdx:").append(m);
                        for (; j < m; j++) {
                            ((RG_TRAFFIC_INFO) trafficInfos.get(j)).tf_combine_info = TmcSpeedView.getReversedLevel(step.getTurnIndex(), step.getTmcAvgSpeedIfAvailable());
                            new StringBuilder().append("index:").append(j).append(", r_idx:").append(((RG_TRAFFIC_INFO) trafficInfos.get(j)).r_idx).append(", tf_speed:").append(((RG_TRAFFIC_INFO) trafficInfos.get(j)).tf_speed).append(", tf_combine_info:").append(((RG_TRAFFIC_INFO) trafficInfos.get(j)).tf_combine_info);
                        }
                        j = m;
                    }
                }
                // Resetting k to j means that a step with no matching road id leaves the next step
                // scanning from the same place; after a match, scanning resumes just past it.
                k = j;
            }
        } catch (IndexOutOfBoundsException e) {
            // nothing
        }

        // The engine receives a field-by-field copy, and nothing is sent when there are no raw
        // items.
        RG_TRAFFIC_INFO[] infos = getTrafficInfoArray();
        if ((infos != null) && (infos.length > 0))
            CitusApi.setGuideTrafficInfo(infos.length, infos);

    }

    /**
     * 將 targetItems 的路段長度與車速合併到路線概要圖的 RouteStep
     *
     * @param targetItems 地圖引擎取得之GuideInfo
     */
    static synchronized void mergeTmcSpeedToShort(ArrayList targetItems) {
        // Rebuilds every step's totals from the raw items while holding the display list's lock;
        // the method is also synchronized on the class, which it shares with updateTraffic and
        // getRoadPoint.
        ArrayList displaySteps = GuideRouteManager.getRouteItems();
        synchronized (displaySteps) {
            int size = 0; // first raw item not merged into a step yet
            int size0 = targetItems.size();
            RouteStep item = null;
            int j = 0;
            // Old traffic entries are dropped here; sendTrafficInfo fills the list again.
            trafficInfos = new ArrayList();

            for (Iterator iterator = displaySteps.iterator(); iterator.hasNext(); ) {
                item = (RouteStep) iterator.next();
                // Each step is reset before anything is added, so its totals come only from this
                // call's raw items.
                item.reset();
                HighwayRouteMerger.resetLastPart();
                j = size;

                // Raw items are added to the step one by one, each item's length with its speed,
                // until one carries the step's road id. Example: raw road ids A, B, C and a step
                // with road id B take A and B, and the next step starts at C.
                while (j < size0) {
                    try {
                        if (size0 == 0 && targetItems.size() > 0)
                            break;

                        int speed = ((RawGuideInfo) targetItems.get(j)).getTmcSpeed();
                        double m = ((RawGuideInfo) targetItems.get(j)).length;
                        int turnIndex = ((RawGuideInfo) targetItems.get(j)).kwt_kind;
                        int roadID = ((RawGuideInfo) targetItems.get(j)).kwt_RoadId;
                        item.addDistance(speed, m);
                        item.setTurnIndex(turnIndex);
                        if (debugLogging) {
                            new StringBuilder().append("_mergeTmcSpeedToShort(").append(j).append("):").append(item.getNextRoadName()).append(",roadId:").append(roadID).append(",kind:").append(((RawGuideInfo) targetItems.get(j)).kwt_kind).append(",speed:").append(speed).append(",targDist:").append(((RawGuideInfo) targetItems.get(j)).targDist).append(" length:").append(((RawGuideInfo) targetItems.get(j)).length);
                        }

                        // When this raw item has the step's road id, the step ends here and the
                        // next step starts just after it; with no match, size stays put, so the
                        // next step rescans the same raw items.
                        if (roadID == item.getRoadId()) {
                            size = j + 1;

                            if (debugLogging) {
                                new StringBuilder().append("Merge routeItem:").append(item.next_road_name).append("\nTotal RoadLength:").append(item.getTotalDistance()).append(", Total Tmc RoadLength:").append(item.getTraveledDistance()).append(", _mergeTmcSpeedToShort,Speed:").append(item.getTmcAvgSpeedIfAvailable());
                            }
                            break;
                        }
                        j++;
                    } catch (IndexOutOfBoundsException e) {
                        break;
                    }
                }
            }
            // Each step but the last takes the average speed and turn index of the step after it:
            // with 3 steps, step 0 takes the values of step 1 and step 1 takes those of step 2,
            // while step 2 keeps its own.
            int index1 = displaySteps.size() - 1;
            for (j = 0; j < index1; j++) {
                item = (RouteStep) displaySteps.get(j);
                item.setSpeed(((RouteStep) displaySteps.get(j + 1)).getTmcAvgSpeedIfAvailable(), ((RouteStep) displaySteps.get(j + 1)).getTurnIndex());
                if (debugLogging)
                    new StringBuilder().append("_mergeTmcSpeedToShort:").append(item.getTurnIndex()).append(",next:").append(item.getSpeedSamples());

                new StringBuilder().append("routeItem:").append(item.getNextRoadName()).append(", routeItem.getTmcAvgSpeedIfAvailable():").append(item.getTmcAvgSpeedIfAvailable());
            }
        }
    }

    /**
     * 將 routeItem 範圍內的事件點與攝影機各自包成 RouteStep 加入 routeItems
     */
    public static void appendRouteItems(ArrayList routeItems, RouteStep routeItem) {
        // Both helpers read the raw range stored on routeItem, so guideItems must still hold the
        // items that fetchRawGuideInfo built that range from.
        ArrayList allLink = collectLinkList(routeItem);
        ArrayList nodeLink = collectGuideNodes(routeItem);

        for (int i = 0; i < nodeLink.size(); i++) {
            RouteElement unitGuideItem = (RouteElement) nodeLink.get(i);
            // Only RoutePoint events become steps; other RouteElement kinds are dropped.
            if (unitGuideItem instanceof RoutePoint) {
                RouteStep routeItemByPoint = RouteStep.ofPoint((RoutePoint) unitGuideItem);
                routeItems.add(routeItemByPoint);
            }
        }
        // All cameras in the range go into one step appended after the event steps; with no
        // cameras, collectLinkList returns null and no step is added.
        if (allLink != null) {
            RouteStep routItemByLinkList = new RouteStep();
            routItemByLinkList.setRouteNodes(allLink);
            routeItems.add(routItemByLinkList);
        }
    }

    /**
     * 清除所有list資料
     */
    public static void clearLists() {
        // Each list is cleared under its own lock, one after the other; trafficInfos is left as it
        // is.
        synchronized (GuideRouteManager.getRouteItems()) {
            GuideRouteManager.getRouteItems().clear();
        }
        synchronized (GuideRouteManager.getGuideItems()) {
            GuideRouteManager.getGuideItems().clear();
        }
    }

    /**
     * 從導航引擎重新讀取所有 part，建立原始 guide 資料與路線概要圖的 RouteStep
     */
    public static void fetchRawGuideInfo(Context context) {
        // The engine's part count bounds the backward loop below; both lists are rebuilt from
        // scratch on every call.
        int _2d_route_size = EngineApi.RG_GetPartNum(-1);

        ArrayList gI = GuideRouteManager.getRouteItems();
        ArrayList raw = GuideRouteManager.getGuideItems();
        GuideRouteManager.clearLists();

        synchronized (gI) {
            synchronized (raw) {

                RG_GUIDE_INFO guide = new RG_GUIDE_INFO();
                RG_GUIDE_INFO guide2 = new RG_GUIDE_INFO();

                // Index in raw where the next step's range begins.
                int rawIdxGuideI = 0;
                int rawIdxGuideI_next;

                // parts are read from the last one back to the first
                for (int i = _2d_route_size - 1; i >= 0; i--) {
                    // A part for which the engine returns no guide info adds nothing to either
                    // list.
                    if (EngineApi.RG_GetGuideInfo(i, guide, true, true)) {
                        RawGuideInfo rawGuide = RawGuideInfo.from(guide);
                        RouteStep routeItem = new RouteStep();

                        rawGuide.part = i; // 目前 part 索引
                        // A part that is its own target gets a turn step; a negative targDist
                        // skips the part entirely and leaves it out of raw as well.
                        if (guide.targIdx == i) {
                            if (guide.targDist < 0)
                                continue;

                            int g2_dir_iconIdx = StatusMapper.imageForCode(guide.snd_info_code, guide.snd_dir_code);
                            routeItem.setImageId(g2_dir_iconIdx);
                            routeItem.setPartIdx(guide.targIdx);

                            int dist_from_start = getDistanceToPart(i);
                            guide2.rname = "";
                            routeItem.setRoadId(guide.kwt_RoadId);
                            if (guide.targIdx >= 0)
                                EngineApi.RG_GetGuideInfo(guide.targIdx - 1, guide2, false, true);
                            routeItem.fillRoadName(context, guide.snd_info_code, guide2);

                            routeItem.setXpos(guide.targX);
                            routeItem.setYpos(guide.targY);
                            routeItem.setTargetPart(guide.targIdx);
                            routeItem.setDistFromStart(dist_from_start);

                            new StringBuilder().append("fetchRawGuideInfo_i:").append(i).append(",Name:").append(guide2.rname).append(",sndCode:").append(guide.snd_info_code).append(",sndDir:").append(guide.snd_dir_code).append(",imgResId:").append(g2_dir_iconIdx).append("setDistance:").append(dist_from_start);

                            // The range ends at raw.size(), the index this part's raw entry takes
                            // once it is added below, and the next range starts one past it.
                            // Example: with raw entries 0 and 1 already added, this step covers 0
                            // through 2 and the next starts at 3.
                            rawIdxGuideI_next = raw.size();
                            routeItem.setRawIdx(rawIdxGuideI, rawIdxGuideI_next);
                            gI.add(routeItem);
                            rawGuide.valid = true;
                            rawIdxGuideI = rawIdxGuideI_next + 1;

                        } else if (guide.cpDirName != null && guide.kwt_kind <= 2 && guide.cpDirName.length() > 0) {
                            routeItem.setImageId(DrawableRes.dirNameIcon);
                            int dist_from_start = getDistanceToPart(i);
                            routeItem.setNextRoadName(guide.cpDirName);
                            routeItem.setXpos(guide.nodeX);
                            routeItem.setYpos(guide.nodeY);
                            routeItem.setDistFromStart(dist_from_start);
                            routeItem.setRoadId(guide.kwt_RoadId);

                            rawIdxGuideI_next = raw.size();
                            routeItem.part_idx = i;
                            routeItem.setRawIdx(rawIdxGuideI, rawIdxGuideI_next);
                            gI.add(routeItem);
                            rawGuide.valid = true; // 找到對應之part
                            rawIdxGuideI = rawIdxGuideI_next + 1;
                        }
                        // Each part that reaches here lands in raw, whether or not it got a step,
                        // so raw is in descending part order.
                        raw.add(rawGuide);
                    }
                }
            }
        }
    }

    /**
     * Returns the first index whose road id matches, or 0 when none does, so a result of 0 alone
     * does not show a match. The local variable shadows the static field of the same name, and the
     * field is left unchanged.
     */
    public static int findRoadIndex(ArrayList GuideItems, int roadId) {
        int m_nTrafficLastRoadIdx = 0;
        for (int i = 0; i < GuideItems.size(); i++) {
            if (((RawGuideInfo) GuideItems.get(i)).kwt_RoadId == roadId) {
                m_nTrafficLastRoadIdx = i;
                break;
            }
        }
        return m_nTrafficLastRoadIdx;
    }

    /**
     * Returns the TMC speed of the first raw item on the road, read under the guide list's lock,
     * or 0 when the road is not in the list.
     */
    public static int getRoadSpeed(int roadId) {
        ArrayList guideItems = GuideRouteManager.getGuideItems();
        synchronized (guideItems) {
            for (Iterator iterator = guideItems.iterator(); iterator.hasNext(); ) {
                RawGuideInfo element = (RawGuideInfo) iterator.next();
                if (element.kwt_RoadId == roadId) {
                    return element.getTmcSpeed();
                }
            }
            return 0;
        }
    }

    /**
     * 收集 routeItem 範圍內所有 guide 資料的攝影機清單
     */
    static ArrayList collectLinkList(RouteStep routeItem) {
        // Gathers the cameras from each raw item in the step's inclusive raw range; returns null
        // rather than an empty list when guideItems is empty or no item there has a camera.
        ArrayList cctvList = null;
        ArrayList tList = GuideRouteManager.getGuideItems();
        if (tList.isEmpty())
            return null;
        synchronized (tList) {
            for (int k = routeItem.getRawStartIdx(); k <= routeItem.getRawEndIdx(); k++) {
                ArrayList cl = ((RawGuideInfo) tList.get(k)).getCameraList();
                if (cl != null && cl.size() > 0) {
                    if (cctvList == null)
                        cctvList = new ArrayList();
                    cctvList.addAll(cl);
                }
            }
        }
        return cctvList;
    }

    /**
     * 收集 routeItem 範圍內所有 guide 資料的事件點
     */
    public static ArrayList collectGuideNodes(RouteStep routeItem) {
        // Returns a list, possibly empty, of the event set on each raw item in the step's
        // inclusive range, skipping items without one; updateTraffic is what sets those events.
        ArrayList<RouteElement> pointInfos = null;
        ArrayList roadList = GuideRouteManager.getGuideItems();
        ArrayList<RouteElement> pointInfosEmpty = new ArrayList<RouteElement>();

        synchronized (roadList) {
            for (int k = routeItem.getRawStartIdx(); k <= routeItem.getRawEndIdx(); k++) {
                addIfNotNull(pointInfosEmpty, ((RawGuideInfo) roadList.get(k)).getEventInfo());
            }
            pointInfos = pointInfosEmpty;
        }
        return pointInfos;
    }

    static void addIfNotNull(ArrayList array, RouteElement pt) {
        if (pt != null) {
            array.add(pt);
        }
    }

    /**
     * @return 最後一個符合 roadId 的 guide 節點座標，找不到時為 (0, 0)
     */
    public static synchronized Point getRoadPoint(int roadId) {
        // The loop keeps going after a match, so a later item with the same road id overwrites the
        // point.
        Point p = new Point();
        ArrayList guideItems = GuideRouteManager.getGuideItems();
        synchronized (guideItems) {
            if (guideItems.size() > 0) {
                for (int i = 0; i < guideItems.size(); i++) {
                    if (roadId == ((RawGuideInfo) guideItems.get(i)).kwt_RoadId) {
                        {
                            p.x = ((RawGuideInfo) guideItems.get(i)).nodeX;
                            p.y = ((RawGuideInfo) guideItems.get(i)).nodeY;
                        }
                    }
                }
            }
        }
        return p;
    }

    /**
     * @param roadId 道路 id，正負號不計
     * @return 剩餘距離(m)
     */
    public static int getRemainDistance(int roadId) {
        // Uses the part of the first matching raw item and iterates without the list's lock.
        // Example: a total of 12000, 3000 already passed and a part length of 4000 give 5000.
        ArrayList guideItems = GuideRouteManager.getGuideItems();
        for (Iterator iterator = guideItems.iterator(); iterator.hasNext(); ) {
            RawGuideInfo raw = (RawGuideInfo) iterator.next();
            if (Math.abs(roadId) == Math.abs(raw.kwt_RoadId)) {
                return RouteGuide.getTotalDistance() - RouteGuide.getPastDistance() - (int) EngineApi.RG_GetPartLength(raw.part);
            }
        }
        return 0;
    }

    public static int getDistanceToPart(int current) {
        // Subtracts the engine's RG_GetPartLength for the part from ApiProxy_getInteger(17, 0);
        // fetchRawGuideInfo stores the result as a step's distance from the start.
        return EngineApi.ApiProxy_getInteger(17, 0) - (int) EngineApi.RG_GetPartLength(current);
    }

    /**
     * @return 待傳輸之 RG_TRAFFIC_INFO 陣列的複本，無資料時為 null
     */
    public static RG_TRAFFIC_INFO[] getTrafficInfoArray() {
        // Each entry is copied into a new struct, so the returned array does not share objects
        // with trafficInfos.
        if (trafficInfos != null && trafficInfos.size() >= 1) {
            RG_TRAFFIC_INFO[] aInfo = new RG_TRAFFIC_INFO[trafficInfos.size()];
            for (int i = 0; i < trafficInfos.size(); i++) {
                aInfo[i] = new RG_TRAFFIC_INFO();
                aInfo[i].r_idx = ((RG_TRAFFIC_INFO) trafficInfos.get(i)).r_idx;
                aInfo[i].tf_speed = ((RG_TRAFFIC_INFO) trafficInfos.get(i)).tf_speed;
                aInfo[i].tf_combine_info = ((RG_TRAFFIC_INFO) trafficInfos.get(i)).tf_combine_info;
            }
            return aInfo;
        } else {
            return null;
        }
    }

    /**
     * Road ids in raw list order, last part first; an empty array rather than null when there are
     * no raw items.
     */
    public static int [] getRoadIds() {
        int[] ids = new int[0];
        ArrayList guideItems = GuideRouteManager.getGuideItems();
        synchronized (guideItems) {
            if (guideItems.size() > 0) {
                ids = new int[guideItems.size()];
                for (int i = 0; i < guideItems.size(); i++) {
                    ids[i]=((RawGuideInfo) guideItems.get(i)).kwt_RoadId;
                }
            }
        }
        return ids;
    }

    /**
     * Returns the shared list itself. Other methods lock on this object, and it is replaced only
     * when null, so the lock object stays the same.
     */
    public static ArrayList getGuideItems() {
        if (guideItems == null) {
            guideItems = new ArrayList();
        }
        return guideItems;
    }

    /**
     * Uses the same lazy creation as getGuideItems; the returned list is the lock for all access
     * to display steps.
     */
    public static ArrayList getRouteItems() {
        if (routeItems == null) {
            routeItems = new ArrayList();
        }
        return routeItems;
    }

    /**
     * True when at most TIME_OF_EMPTY_TMC ms have passed since the stamp that markTrafficTime sets
     * at the end of updateTraffic.
     */
    public static boolean isTrafficFresh() {
        return AppUtils.getCurrentTime() - s_recentTotalElapsedTime <= TIME_OF_EMPTY_TMC;
    }

    /**
     * 更新交通資訊<b>繪圖物件</b>所需要之交通狀況
     *
     * @param infos     TMC交通資訊
     * @param cctvInfos 交通攝影機(CCTV)
     */
    public static synchronized void updateTraffic(HashMap<Integer, TmcInfo> infos, ArrayList<CctvInfo> cctvInfos, HashMap<Integer, RouteSection> regionTrafficInfos, HashMap<Integer, RouteLink> regionTrafficCmsInfos, HashMap<Integer, RoutePoint> roadTrafficProps) {
        // An empty guide list returns before anything is marked, so the freshness stamp keeps its
        // old value.
        AppUtils.markStartTime();
        ArrayList items = getGuideItems();
        if (items == null || items.size() == 0)
            return;

        // Road ids of the first and last raw items; cameras and events on these two roads are not
        // attached.
        int startRoadId = ((RawGuideInfo) items.get(0)).kwt_RoadId;
        int endRoadId = ((RawGuideInfo) items.get(items.size() -1)).kwt_RoadId;

        synchronized (items) {
            for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                RawGuideInfo guideItem = (RawGuideInfo) iterator.next();
                // reset runs on every item before any of this update's data is set on it.
                guideItem.reset();
                Integer roadId = Integer.valueOf(guideItem.kwt_RoadId);

                // The TMC, accident and CMS maps are looked up by the signed road id, while
                // roadTrafficProps below uses its absolute value: road -15 reads its TMC under -15
                // but its event under 15.
                if (infos != null)
                    guideItem.setTmcInfo((TmcInfo) infos.get(roadId));
                if (cctvInfos != null) {
                    for (CctvInfo cctv: cctvInfos) {
                        // cameras on the first and last road are skipped
                        if (guideItem.kwt_RoadId == cctv.getRoadId() && startRoadId != cctv.getRoadId() && endRoadId != cctv.getRoadId())
                            guideItem.addCamera(cctv);
                    }

                }
                if (regionTrafficInfos != null)
                    guideItem.setAccInfo((RouteSection) regionTrafficInfos.get(roadId));
                if (regionTrafficCmsInfos != null)
                    guideItem.setCmsInfo((RouteLink) regionTrafficCmsInfos.get(roadId));
                if (roadTrafficProps != null) {
                    RoutePoint eventInfo = roadTrafficProps.get(Math.abs(guideItem.kwt_RoadId));
                    // events on the first and last road are skipped
                    if (eventInfo != null && eventInfo.getRoadId() != startRoadId && eventInfo.getRoadId() != endRoadId) {
                        guideItem.setEventInfo(eventInfo);
                    }
                }
            }

            // Still under the guide list's lock: the steps get merged speeds first, and
            // sendTrafficInfo then reads them to build the engine's levels.
            mergeTmcSpeedToShort(items);
            sendTrafficInfo(items, getRouteItems()); // 將車速傳進引擎
        }
        // The stamp is taken after the engine call, so isTrafficFresh counts from the end of the
        // update.
        markTrafficTime();
        AppUtils.logElapsedTime("TMC_Caculate");

    }

    public static boolean updateCurrentRoad(int freshRoadId) {
        // Returns true only when the id differs from the stored one, and then stores it; the first
        // call returns true for any id except -1.
        boolean changed = m_nTrafficLastRoadIdx != freshRoadId;
        if (changed)
            m_nTrafficLastRoadIdx = freshRoadId;
        return changed;
    }

    private static void markTrafficTime() {
        s_recentTotalElapsedTime = AppUtils.getCurrentTime();
    }

    /**
     * Each logger walks its list only when debug mode is on, under that list's lock, building one
     * line per item; a ConcurrentModificationException is printed, not thrown.
     */
    public abstract static class GuideDebugLogger {
        public static void logGuideItems() {
            if (isDebug()) {
                try {
                    isDebug();
                    ArrayList guideItems = GuideRouteManager.getGuideItems();
                    synchronized (guideItems) {
                        Iterator iterator = guideItems.iterator();
                        int i = 0;
                        while (iterator.hasNext()) {
                            RawGuideInfo g = (RawGuideInfo) iterator.next();
                            GuideRouteManager.isDebug();
                            new StringBuilder().append("").append(i).append(":").append(g.toString());
                            i++;
                        }

                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void logRouteItems() {
            if (isDebug()) {
                try {
                    ArrayList displayItems = GuideRouteManager.getRouteItems();
                    synchronized (displayItems) {
                        Iterator<RouteStep> iterator = displayItems.iterator();
                        while (iterator.hasNext()) {
                            RouteStep m = iterator.next();
                            GuideRouteManager.isDebug();
                            m.toString();
                        }
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * refreshSelection must run before the getters, because it sets currentItem and fills
     * selectedItems, which getNextItems and getDistanceToNext read.
     */
    public abstract static class GuideItemSelector {
        static ArrayList selectedItems; // 顯示用的下一批 RouteStep
        /**
         * Step whose part_idx matched the guide target in the last successful search; it keeps an
         * earlier value when a later search finds no match.
         */
        static RouteStep currentItem;
        /**
         * Engine part under examination; seekPreviousPart moves it back.
         */
        private static int currentPartIdx;

        /**
         * 取得引擎目前所在 part，找出對應的 RouteStep 並重建 selectedItems
         */
        public static synchronized void refreshSelection() {
            // The selection is emptied first, so any early return leaves it empty.
            if (selectedItems == null) {
                selectedItems = new ArrayList();
            }
            selectedItems.clear();

            try {
                ArrayList displayItems = GuideRouteManager.getRouteItems();
                if (displayItems == null || displayItems.size() == 0) {
                    return;
                }
                currentPartIdx = EngineApi.RG_GetCurrentPart(); // 目前 part
                RG_GUIDE_INFO guide = new RG_GUIDE_INFO();
                // Searching starts at the engine's current part; if no usable part remains, the
                // selection stays empty.
                if (seekPreviousPart(guide)) {
                    collectSelected(displayItems, binarySearchPart(displayItems, -1, currentPartIdx, guide));
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        /**
         * 從 startIndex 開始加入可顯示的 RouteStep
         *
         * @param displayItems 路線概要圖資料
         * @param startIndex   開始的索引
         */
        private static void collectSelected(ArrayList displayItems, final int startIndex) {
            // -1 from binarySearchPart means no step matched, so nothing is added.
            if (startIndex < 0) {
                return;
            }

            RouteStep item = null;
            for (int i = startIndex; i < displayItems.size(); i++) {
                item = (RouteStep) displayItems.get(i);
                // Only target-part steps whose icon is not the hidden guide icon are shown, kept
                // in list order from startIndex on.
                if (isSelectableItem(item) && !isSpecialType(item)) {
                    selectedItems.add(item);
                }
            }
        }

        /**
         * 針對某特定類型的圖示,濾掉不顯示
         *
         * @param item routeItem
         * @return true if is special type
         */
        private static boolean isSpecialType(RouteStep item) {
            return item.getImageId() == DrawableRes.hiddenGuideIcon;
        }

        /**
         * @param item routeItem
         * @return true if isTargetPart
         */
        private static boolean isSelectableItem(RouteStep item) {
            return item.isTargetPart();
        }

        /**
         * 從目前 part 往前找，略過 snd_info_code 為 9 的 part
         *
         * @param guide 接收引擎 guide 資料
         * @return true if found
         */
        private static boolean seekPreviousPart(RG_GUIDE_INFO guide) {
            boolean found;
            boolean isCurPartInList;
            do {
                // The loop stops when currentPartIdx drops below 0 or the engine has no info for
                // the part; a part with snd_info_code 9 moves the search one part back. Example:
                // parts 7 and 6 coded 9 and part 5 not: the search ends on 5 with its data in
                // guide.
                found = currentPartIdx >= 0 && EngineApi.RG_GetGuideInfo(currentPartIdx, guide, false, true);
                isCurPartInList = guide.snd_info_code == 9;
                if (found && isCurPartInList) {
                    currentPartIdx--;
                }

            } while (found && isCurPartInList);
            return found;
        }

        /**
         * 以二分搜尋找出 part_idx 等於 guide.targIdx 的 item，再往前找 part_idx 不大於 curPartI 的 item
         *
         * @param defVal   default value of currentItemIndex
         * @param curPartI current g2 part
         * @param guide    g2 guide
         * @return index of item
         */
        private static int binarySearchPart(ArrayList displayItems, final int defVal, final int curPartI,
                final RG_GUIDE_INFO guide) {
            int itemIndex = defVal;
            int low = 0;
            int high = displayItems.size() - 1;

            // Example: part_idx 30, 20, 12, 10, 5 with target 10 and current part 12. Mid 2 holds
            // 12, above 10, so low becomes 3; mid 3 matches. The walk back then takes index 2,
            // since 12 is not above 12, stops at 20, and returns 2.
            while (low <= high) {
                int mid = (low + high) / 2;
                RouteStep item = (RouteStep) displayItems.get(mid);

                if (item.part_idx != guide.targIdx) {
                    // the list is ordered by descending part index
                    if (item.part_idx > guide.targIdx) {
                        low = mid + 1;
                    } else {
                        high = mid - 1;
                    }
                    continue;
                }

                currentItem = item;
                itemIndex = mid;

                // From the match, the walk moves toward index 0 while part_idx is at most
                // curPartI, so the result is the earliest step not past the current part.
                int tmpIndex = mid - 1;
                while (tmpIndex >= 0) {
                    item = (RouteStep) displayItems.get(tmpIndex);
                    if (item.part_idx > curPartI) {
                        break;
                    }

                    itemIndex = tmpIndex--;
                }
                break;
            }
            return itemIndex;
        }

        public static RouteStep getCurrentItem() {
            return currentItem;
        }

        /**
         * Example: a first selected step with dist_from_start 5200 and 4800 already passed gives
         * 400; the result is 0 with no selection or no display steps.
         */
        public static int getDistanceToNext() {
            return selectedItems == null || selectedItems.isEmpty()
                    || GuideRouteManager.getRouteItems().size() <= 0 ? 0
                    : (((RouteStep) selectedItems.get(0)).dist_from_start - EngineApi.RG_GetPastDist());
        }

        public static ArrayList getNextItems() {
            ArrayList nextItems = new ArrayList();
            try {
                // Works on a copy, so removals leave selectedItems alone; a selection never built
                // makes the copy throw NullPointerException, which is caught below, and an empty
                // list is returned.
                ArrayList array = new ArrayList(getSelectedItems());
                if (array.isEmpty()) {
                    return array;
                }
                RouteStep curItem = getCurrentItem();
                // A missing current step also ends in NullPointerException and an empty result.
                Objects.requireNonNull(curItem);
                // The first selected step is dropped when it has the current step's part, so the
                // list starts with the steps ahead.
                if (((RouteStep) array.get(0)).part_idx == curItem.part_idx) {
                    array.remove(0);
                }

                if (!array.isEmpty()) {
                    // At most three steps are returned.
                    for (int i = 0; i < 3; i++) {
                        if (i >= array.size()) {
                            continue;
                        }
                        nextItems.add((RouteStep)array.get(i));
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return nextItems;
        }

        static ArrayList getSelectedItems() {
            return selectedItems;
        }
    }

}
