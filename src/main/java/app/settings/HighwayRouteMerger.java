/*
 * Builds the list of highway facilities along the current route from the engine, picks the group
 * the car is in and attaches merged TMC speeds to the first entries of that group. getHighwayItems
 * drives the flow: it rebuilds the full list through buildAllHighwayItems when needed, walks one
 * group with collectGroupItems, lets pollArrivingItem pull out a lone item at the target part,
 * then applyCachedTmcSpeed either copies cached speeds or calls buildTmcSpeeds. All state is
 * static and shared by every caller.
 */
package app.settings;

import app.util.AppConfig;

import com.tortafen.model.RouteStep;
import com.tortafen.model.TmcData;
import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_HIWAY_INFO;
import kr.co.citus.engine.struct.ROUTE_ITEM;

/**
 * 从引擎读取高速公路设施列表，并为其合并 TMC 路况速度。
 */
public abstract class HighwayRouteMerger {

    /**
     * Later calls reuse these same item objects until the next rebuild, so TmcData set on them
     * persists between calls.
     */
    private static ArrayList routeItems;  // full list of highway items
    /**
     * Built in the same order as the items it was computed for; applyCachedTmcSpeed copies it back
     * by position.
     */
    private static ArrayList mergedTmcData;  // merged TMC data of the highway items
    /**
     * Overwritten by each getHighwayItems call; null unless a lone target item was pulled out.
     */
    private static HighwayRouteItem pendingItem;
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * -999 means unknown; set by buildAllHighwayItems and by each collectGroupItems call, and read
     * by pollArrivingItem.
     */
    private static int targetDistance = -999;
    private static int lastQueryDist = -1;
    /**
     * -1 means no cache, so the next speed pass must rebuild.
     */
    private static int lastPart = -1;

    public static void resetLastPart() {
        lastPart = -1;
    }

    /**
     * Walks downwards from startIndex while items share the first item's group_count; an
     * out-of-range start such as -1 yields an empty list. Each visited item's dist_from_start is
     * overwritten with the engine's distance from the car.
     */
    private static ArrayList collectGroupItems(ArrayList items, int startIndex, RG_GUIDE_INFO gf) {
        ArrayList groupItems = new ArrayList();

        targetDistance = (int) RouteGuide.getRemainLength(gf.targIdx);

        int pastDistance = EngineApi.RG_GetPastDist();
        int matchingGroup = -1;
        for (int i = startIndex; i >= 0 && i < items.size(); ) {
            HighwayRouteItem hwItem = (HighwayRouteItem) items.get(i);
            ROUTE_ITEM curitem = hwItem.getRouteItem();

            int distanceFromStart = EngineApi.HighwayFacilities.RG_GetHiwayInfoDistanceFromCar(curitem.idx);
            curitem.dist_from_start = distanceFromStart;

            if (matchingGroup != -1 && curitem.group_count != matchingGroup){
                break;
            }

            matchingGroup = curitem.group_count;

            // With one item already collected, a second is refused when snd_info_code is 7 and the
            // target lies nearer than this item; for example, targetDistance 300 against
            // distanceFromStart minus pastDistance of 500 stops at one item.
            if (targetDistance != -999) {
                double passedDistance = distanceFromStart - pastDistance;
                if (targetDistance < passedDistance && groupItems.size() == 1) {
                    if (gf.snd_info_code == 7) {
                        break;
                    }
                }
            }

            i--;
            groupItems.add(hwItem);

        }

        return groupItems;

    }

    public static ArrayList getHighwayItems(int mGuideCount) {
        // Rebuilds only on the first call or when mGuideCount exceeds every earlier value; calls
        // with 5, 5, 3 reuse the list, while a later 6 rebuilds it and clears pendingItem.
        if (lastQueryDist == -1 || lastQueryDist < mGuideCount) {
            lastQueryDist = mGuideCount;
            routeItems = buildAllHighwayItems();
            pendingItem = null;
        }

        // ipart = current part of the route guidance
        int ipart = EngineApi.RG_GetCurrentPart();
        int hIdx = EngineApi.HighwayFacilities.RG_GetCurrentHiwayInfoIdx();
        RG_GUIDE_INFO gf = new RG_GUIDE_INFO();
        EngineApi.RG_GetGuideInfo(ipart, gf, false, true);

        // Order matters: collectGroupItems refreshes targetDistance, which pollArrivingItem reads,
        // and the polled item leaves groupItems before speeds are attached.
        ArrayList groupItems = collectGroupItems(routeItems, hIdx, gf);
        pendingItem = pollArrivingItem(groupItems, gf);

        ArrayList mergedItems = applyCachedTmcSpeed(groupItems, ipart, hIdx);

        return mergedItems;
    }

    /**
     * Sums total length, TMC-covered length and time factor; a speed is kept only when at least
     * 70% of the length has TMC data, otherwise it is -1. Example: 10000 total, 8000 covered, time
     * 0.1 gives 0.8 and speed 8 / 0.1 = 80. An empty list gives 0/0, NaN, which fails the check
     * and also yields -1.
     */
    private static TmcData mergeTmcData(RouteStep routeItem,
                             ArrayList<RouteStep> currentHiRoutes) {
        double allTmcLength = 0d;
        double allLength = 0d;
        double allTmcAverageTimeInMs = 0d;
        double newSpeed;
        for (RouteStep srouteItem : currentHiRoutes) {
            allLength = allLength + srouteItem.getTotalDistance();
            allTmcLength = allTmcLength
                    + srouteItem.getTraveledDistance();
            allTmcAverageTimeInMs = allTmcAverageTimeInMs
                    + srouteItem.getTimeFactor();
        }

        float percentageWithTmcData = (float) (allTmcLength / allLength);
        if (percentageWithTmcData >= 0.7f) {
            newSpeed = (float) ((allTmcLength / 1000d) / allTmcAverageTimeInMs);
        } else {
            newSpeed = -1;
        }
        new StringBuilder().append("merge size:").append(currentHiRoutes.size())
                .append("\n all Merge TmcLength, :").append(allTmcLength)
                .append("\n all Merge Length, :").append(allLength)
                .append("\n all Tmc AverageTimeInMs:")
                .append(allTmcAverageTimeInMs).append("\n newSpeed:")
                .append(newSpeed);
        // Name, turn index and speed values come from the step that ended the collection, not from
        // the summed steps.
        TmcData tmcData = new TmcData(routeItem.getNextRoadName().toString(),
                routeItem.getTurnIndex(), newSpeed, routeItem.getSpeedSamples(),routeItem.getSpeed());

        return tmcData;
    }

    public static HighwayRouteItem getPendingItem() {
        return pendingItem;
    }

    private static ArrayList buildAllHighwayItems() {
        ArrayList items = new ArrayList();

        RG_GUIDE_INFO gf = new RG_GUIDE_INFO();
        targetDistance = -999;

        if (EngineApi.RG_IsAble()) {
            EngineApi.RG_GetGuideInfo(EngineApi.RG_GetCurrentPart(), gf, false, true);
            targetDistance = (int) RouteGuide.getRemainLength(gf.targIdx);
        }

        int pastDistance = EngineApi.RG_GetPastDist();
        int count = EngineApi.HighwayFacilities.RG_GetHiwayInfoNum();
        for (int i = 0; i < count; i++) {
            RG_HIWAY_INFO info = new RG_HIWAY_INFO();
            EngineApi.HighwayFacilities.RG_GetHiwayInfo(i, info);

            ROUTE_ITEM routeItem = new ROUTE_ITEM();
            // Offset by the distance already driven; collectGroupItems later replaces this value.
            routeItem.dist_from_start = info.distFromStart + pastDistance;
            routeItem.next_road_name = info.szText;
            routeItem.part_idx = info.partIdx;
            routeItem.idx = i;
            routeItem.group_count = info.group_count;

            RG_GUIDE_INFO gf2 = new RG_GUIDE_INFO();
            // When this lookup fails, road_id stays unset and the item is not treated as the
            // target; the codes below keep gf2's initial values.
            boolean hasGuideInfo = EngineApi.RG_GetGuideInfo(info.partIdx, gf2, false, true);
            if (hasGuideInfo) {
                routeItem.road_id = gf2.kwt_RoadId;
            }

            boolean isTarget = hasGuideInfo && gf2.targIdx == info.partIdx;
            int kind = info.kind;
            int sndDirCode = gf2.snd_dir_code;
            int sndInfoCode = gf2.snd_info_code;

            HighwayRouteItem highwayRouteItem = new HighwayRouteItem(routeItem, gf2, info, isTarget, kind, sndDirCode, sndInfoCode);
            items.add(highwayRouteItem);
        }

        return items;

    }

    // reuse the cached traffic data while the current part is unchanged,
    // otherwise rebuild it
    private static ArrayList applyCachedTmcSpeed(
            ArrayList highwayItems, int ipart, int hIdx) {
        new StringBuilder()
                .append("***** mergeTmcSpeedToAllRawHighWayList() current position ipart:")
                .append(ipart).append(",hIdx:").append(hIdx);
        boolean reuseMergedSpeed  = true;
        // Reuse needs a cache built for this same part that is not longer than the current list; a
        // part change, a reset to -1 or a shorter list forces a rebuild.
        if((mergedTmcData != null && highwayItems != null && mergedTmcData.size() > highwayItems.size()) ||
                lastPart == -1 ||  lastPart != ipart)
            reuseMergedSpeed = false;
        if (reuseMergedSpeed) {
            if (mergedTmcData != null && mergedTmcData.size() > 0) {
                for (int i = 0; i < mergedTmcData.size()
                        && i < highwayItems.size(); i++) {
                    try {
                        ((HighwayRouteItem) highwayItems.get(i))
                                .setTmcData((TmcData) (mergedTmcData.get(i)));
                        TmcData mTmcData = ((HighwayRouteItem) highwayItems
                                .get(i)).getTmcData();

                        new StringBuilder().append("i:").append(i)
                                .append(",  mTmcData.get(i):")
                                .append(mTmcData.roadName).append("mTopSpeed:")
                                .append(mTmcData.secondLevel);

                    } catch (IndexOutOfBoundsException iobe) {
                    }
                }
            }

        } else {

            highwayItems = buildTmcSpeeds(highwayItems,ipart);
        }
        // Recorded on both paths, so the next call in the same part reuses what was just built.
        lastPart = ipart;
        return highwayItems;
    }

    /**
     * Handles at most the first three items, each over a window of route steps between its own
     * part and the part above it. Example: current part 12 and item parts 10, 7, 4 give windows
     * 10–12, 7–9 and 4–6. Steps are scanned in list order until the first one in the item's part,
     * which triggers the merge.
     */
    private static ArrayList buildTmcSpeeds(ArrayList highwayRouteItems, int ipart) {
        int firstPart;
        ArrayList resultItems = new ArrayList();
        mergedTmcData = new ArrayList();
        // Route steps from GuideRouteManager; this local shadows the static routeItems field.
        ArrayList  routeItems = GuideRouteManager.getRouteItems();

        if (highwayRouteItems != null && !highwayRouteItems.isEmpty()) {
            firstPart = ((HighwayRouteItem) highwayRouteItems.get(0)).getRouteItem().part_idx;
            for (int k = 0; k < highwayRouteItems.size() && k < 3; k++) {
                HighwayRouteItem  highwayItem = (HighwayRouteItem) highwayRouteItems
                        .get(k);
                ArrayList currentHiRoutes = new ArrayList();
                for (int i = 0; i < routeItems.size(); i++) {
                    RouteStep routeItem = (RouteStep) routeItems.get(i);
                    if ((k == 0 && routeItem.getPartIdx() == ipart)
                            || (routeItem.getPartIdx() < ipart
                            && routeItem.getPartIdx() >= firstPart)) {
                        currentHiRoutes.add(routeItem);

                        new StringBuilder()
                                .append("routeItem of along highway, :")
                                .append(routeItem.getNextRoadName())
                                .append(", part:")
                                .append(routeItem.getPartIdx())
                                .append(", Road Length with Tmc, :")
                                .append(routeItem.getTraveledDistance())
                                .append(", all of Road Length, :")
                                .append(routeItem.getTotalDistance())
                                .append(", Tmc Avg Speed:")
                                .append(routeItem.getTmcAvgSpeedIfAvailable()).append(", Time:")
                                .append(routeItem.getAvgSpeed());
                    }

                    // If no step has the item's part, the item keeps its earlier TmcData, nothing
                    // is cached for it and the window does not move.
                    if (routeItem.getPartIdx() == firstPart) {

                        TmcData tmcData = mergeTmcData(routeItem,
                                currentHiRoutes);
                        mergedTmcData.add(tmcData);
                        highwayItem.setTmcData(tmcData);

                        // the next item is matched between this part and its own part
                        if (k < highwayRouteItems.size() - 1) {
                            int nextPart = ((HighwayRouteItem) highwayRouteItems.get(k + 1))
                                    .getRouteItem().part_idx;
                            // Shifts the window: this item's part becomes the upper bound and the
                            // next item's part the lower one.
                            ipart = firstPart;
                            firstPart = nextPart;
                        } else {
                            ipart = firstPart;
                        }

                        break;
                    }
                }
                resultItems.add(highwayItem);
            }

            // Aligns neighbours: when an item's fourthLevel, as an int, differs from the next
            // item's secondLevel, it takes that value and the next item's firstLevel as
            // thirdLevel. Merged TmcData objects are also held in mergedTmcData, so the cache
            // keeps these changes.
            if (resultItems.size() >= 2) {
                for (int k = 0; k < resultItems.size() - 1; k++) {
                    double speed = ((HighwayRouteItem) resultItems.get(k)).getTmcData().fourthLevel;
                    double topSpeed = ((HighwayRouteItem) resultItems.get(k + 1))
                            .getTmcData().secondLevel;
                    int sampleCount = ((HighwayRouteItem) resultItems.get(k + 1)).getTmcData().firstLevel;
                    if ((int) speed != (int) topSpeed) {
                        HighwayRouteItem item = (HighwayRouteItem) resultItems.get(k);
                        item.getTmcData().fourthLevel = topSpeed;
                        item.getTmcData().thirdLevel = sampleCount;
                    }
                }

            }
        }
        return resultItems;
    }

    // Removes and returns the only group item when it is the guidance target part
    private static HighwayRouteItem pollArrivingItem(ArrayList groupItems, RG_GUIDE_INFO gf) {

        boolean isInTargetDistance = EngineApi.RG_IsAble() && targetDistance != -999 && !groupItems.isEmpty();
        if (isInTargetDistance) {
            HighwayRouteItem item = (HighwayRouteItem) groupItems.get(groupItems.size() - 1);
            ROUTE_ITEM curitem = item.getRouteItem();
            int partIdx = curitem.part_idx;
            if (groupItems.size() == 1 && gf.targIdx == partIdx) {
                return (HighwayRouteItem) groupItems.remove(groupItems.size() - 1);
            }
        }

        return null;

    }

}
