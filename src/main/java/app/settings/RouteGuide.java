/*
 * Wraps the navigation engine's static EngineApi calls for planning, cancelling and querying a
 * guided route. A plan runs from planRoute or planRouteOrDefault through planRouteToDestinations,
 * then through navigateToItem and navigateToPosition once for each point. Each point first
 * overwrites the engine's single search position. Start and middle points are then stored from
 * that position, while the destination goes through routeFromSearchPos and planRouteWithVehicle,
 * and handleRoutePlanResult turns the engine error code into a callback. Because the search
 * position is shared engine state, points must be handled in the order start, middle, destination.
 * Two static RouteTargetManager instances hold the route targets, and the other methods read
 * distances, states and settings back from the engine.
 */
package app.settings;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import app.util.DebugUtil;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineTimer;
import com.tortafen.ui.navi.MapViewActivity;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.struct.POI_INFO;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.wrap.WrapInt;

import map.vehicle.VehicleCode;
import map.vehicle.VehicleTypes;
import nav.guide.RawGuideInfo;

public abstract class RouteGuide {

    private static final boolean DEBUG = DebugUtil.a();
    /**
     * Class-wide target sets: initialize resets both, while startPrimaryRoute, which NaviHandler
     * reaches on message 8, resets only the primary one.
     */
    static RouteTargetManager primaryOptions = new RouteTargetManager();
    static RouteTargetManager secondaryOptions = new RouteTargetManager();

    public static boolean isNaviMode() {
        // Navigation mode means the state read by getNaviState equals 1; any other value counts as
        // not navigating.
        return getNaviState() == 1;
    }

    public static boolean isOnRoad(int roadCode) {
        // Guide info is fetched only for the part currently being guided, so the road id
        // comparison reflects that part and not the whole route.
        int currentPart = getCurrentPart();
        RG_GUIDE_INFO guideInfo = new RG_GUIDE_INFO();
        EngineApi.RG_GetGuideInfo(currentPart, guideInfo, false, true);
        return guideInfo.kwt_RoadId == roadCode;
    }

    public static boolean isRouteGuideAble() {
        return EngineApi.RG_IsAble();
    }

    static void logNaviToXY(final String poiName, final int naviToAction, final int RP_Option, final int x, final int y) {
        final StringBuilder sb = new StringBuilder();
        sb.append("NaviToByCitusXY:").append("-name:").append(poiName);
        sb.append("\n-naviAction:").append(naviToAction);
        sb.append("\n-routeOption:").append(RP_Option);
        sb.append("\n-x:").append(x);
        sb.append("\n-y:").append(y);
        sb.append("\n");
    }

    static void logSearchResult(int nResult, boolean bSearchPosOk, boolean isDemoMode) {
        final StringBuilder sb = new StringBuilder();
        sb.append("-bEndResult:").append(nResult);
        sb.append("\n-bSearchPositionOk:").append(bSearchPosOk);
        sb.append("\n-isDemoMode:").append(isDemoMode);
    }

    private static void logRoutePlan(int index, VehicleCode has, int nSetRp, boolean autoAdjustCostIs0, boolean isAutoStartPos, boolean isAutoReroute, int vehicle_type) {
        if (DebugUtil.a()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("doRoutePlan-");
            sb.append("\n-routeIdx:").append(index);
            sb.append("\n-vehicleIndex:").append(has.getType());
            sb.append("\n-vehicleValue:").append(vehicle_type);
            sb.append("\n-routeMethod:").append(nSetRp);
            sb.append("\n-bAvoidCost:").append(autoAdjustCostIs0);
            sb.append("\n-isAutoStartPos:").append(isAutoStartPos);
            sb.append("\n-isAutoReroute:").append(isAutoReroute);
        }
    }

    /**
     * 執行路徑規劃
     * 有中繼點的時候，依序規劃起點->中繼點->目的地，否則規劃起點->目的地
     */
    public static boolean planRouteToDestinations(Context context, RouteTargetManager options, int RPFrom, RoutePlanCallback callback) {

        TargetPoint start = options.getOrigin();
        TargetPoint middle = options.getPreviousDestination();
        TargetPoint end = options.getDestination();

        // Without a destination nothing is sent to the engine and false is returned; the origin
        // and the intermediate point are both optional.
        if (end == null) return false;

        boolean isUsingNewStartPosition = false;
        if (start != null) {

            // Target codes decide what navigateToPosition does: 1 stores the start, 3 stores the
            // intermediate point, and 2, like any other code, triggers planning, so the
            // destination must come last. A false from any step returns at once and leaves the
            // points set before it in the engine.
            if (!navigateToItem(context, start, 1, false, RPFrom, callback))
                return false;

            // The flag becomes true for any origin whose name is not exactly current_start_loc,
            // because matches compares the whole name as a regular expression; with no origin it
            // stays false.
            isUsingNewStartPosition = !start.getName().matches("current_start_loc");
        }

        if (middle != null) {
            if (!navigateToItem(context, middle, 3, isUsingNewStartPosition, RPFrom, callback))
                return false;
        }

        if (!navigateToItem(context, end, 2, isUsingNewStartPosition, RPFrom, callback))
            return false;

        return true;
    }

    /**
     * 執行路徑規劃
     */
    public static boolean planRoute(Context context, RouteTargetManager options, RoutePlanCallback callback) {
        // Uses route option index 0 both for the setting lookups and as the engine route index.
        return planRouteToDestinations(context, options, 0, callback);
    }

    /**
     * Navigate to the specified position
     */
    static boolean navigateToPosition(final Context context,
                                      final int x, final int y,
                                      final String locName, final int se,
                                      final int target,
                                      boolean isUsingNewStartPosition,
                                      int routeOption,
                                      RoutePlanCallback callback) {

        logNaviToXY(locName, target, routeOption, x, y);
        // The search position is set first for every kind of target. The start and middle branches
        // then read it back, so a failed read leaves that point unstored and returns false. The
        // item's road id goes in as the fifth engine argument.
        setSearchPosition(x, y, locName, "", se);


        final boolean isStartState = target == 1;
        final boolean isMiddleState = target == 3;

        boolean bSuccess = false;
        final POI_INFO searchInfo = new POI_INFO();

        if (isStartState) {
            if (EngineApi.SYS_GetSearchPos(searchInfo)) {
                // Existing guidance is removed before the point is stored, so changing the start
                // or middle point discards any current route guidance.
                EngineApi.RG_GuideRemoveAll();
                EngineApi.UI_SetStartPos(true, true);
                bSuccess = true;
            }
        } else if (isMiddleState) {
            if (EngineApi.SYS_GetSearchPos(searchInfo)) {
                EngineApi.RG_GuideRemoveAll();
                EngineApi.UI_SetMidPos(true, false, true);
                bSuccess = true;
            }
        } else {
            // Any target other than 1 or 3 plans the whole route from the points already stored in
            // the engine; searchInfo is filled again there.
            bSuccess = routeFromSearchPos(context, isUsingNewStartPosition, routeOption, callback, searchInfo);
        }

        new StringBuilder().append("-bSuccess:").append(bSuccess);

        return bSuccess;
    }

    public static boolean planRouteOrDefault(Context context, RouteTargetManager options, boolean isDefault, RoutePlanCallback callback) {
        // isDefault takes the index from PartIndexHolder.getPartIndex(); otherwise index 0 is
        // used.
        if (isDefault)
            return planRouteToDestinations(context, options, PartIndexHolder.getPartIndex(), callback);
        else
            return planRouteToDestinations(context, options, 0, callback);
    }

    static void clearGuideState(boolean isUsingNewStartPosition) {
        // Acts only when the flag is true; routeFromSearchPos passes in the result of reading the
        // search position. It removes guidance, switches the map move mode to 2, pauses centre
        // movement and clears the end point, all without planning.
        if (isUsingNewStartPosition) {
            EngineApi.RG_GuideRemoveAll();
            EngineApi.UI_SetMapMoveMode((byte) 2, true, true);
            EngineApi.SYS_PauseMoveCenter();
            EngineApi.UI_SetEndPos(false, false);
        }
    }

    private static void setSearchPosition(int x, int y, String locName, String addrName, int target) {
        // Move mode 2 and the paused centre movement are applied together with every search
        // position, so callers don't set them separately.
        EngineApi.SYS_SetSearchPos(x, y, target, locName, addrName);
        EngineApi.UI_SetMapMoveMode((byte) 2, true, true);
        EngineApi.SYS_PauseMoveCenter();
    }

    public static void setRouteIndex(int index) {
        EngineApi.RG_SetIndex(index);
    }

    /**
     * 取消導航
     */
    public static void cancelRoute() {
        EngineApi.RG_GuideRemoveAll();
        EngineApi.UI_RouteCancel(true);

        resetRoutePositions();
    }

    /**
     * Gets the current part of guided route.
     *
     * @return The part index
     */
    public static int getCurrentPart() {
        return EngineApi.RG_GetCurrentPart();
    }

    static boolean navigateToItem(final Context context, TargetPoint item,
                                  final int target,
                                  boolean isUsingNewStartPosition,
                                  int routeOption,
                                  RoutePlanCallback callback) {
        return navigateToPosition(context, item.getX(), item.getY(), item.getName(),
                item.getRoadId(), target, isUsingNewStartPosition, routeOption, callback);
    }

    /**
     * Resets the end, middle and start route positions.
     */
    public static void resetRoutePositions() {
        int[] resetParts = {2, 1, 0};
        for (int part : resetParts)
            EngineApi.SYS_ResetRPPos(part, true);
    }

    /**
     * Called once the engine has started: route targets kept from an earlier engine run are dropped.
     */
    public static void initialize() {
        getPrimaryOptions().reset();
        getSecondaryOptions().reset();
    }

    public static void startPrimaryRoute() {
        // Unlike initialize, this leaves the secondary targets in place.
        getPrimaryOptions().reset();
    }

    private static boolean routeFromSearchPos(Context context,
                                              boolean isUsingNewStartPosition,
                                              int routeOption,
                                              RoutePlanCallback callback,
                                              POI_INFO searchInfo) {

        // Both flags are read before any engine state changes below; isAutoReroute always returns
        // false, so these plans never request automatic rerouting.
        boolean isAutoStartPos = isStartPosUnset();
        boolean isAutoReroute = isAutoReroute();
        boolean bSearchPosOk = EngineApi.SYS_GetSearchPos(searchInfo);
        // The end-position check result is passed only to logSearchResult and does not decide
        // whether planning happens.
        int nResult = EngineApi.UI_CheckEndPos();

        // All three settings are read for the same routeOption index, which planRouteWithVehicle
        // also sets as the engine route index.
        int vehicleOption = NaviSettings.RoutingOptions.getVehicleTypeIndex(context, routeOption);
        int routeMethod = NaviSettings.RoutingOptions.getRoutingMode(context, routeOption);
        boolean bAvoidCost = NaviSettings.RoutingOptions.isAvoidCostRoad(context, routeOption);

        logSearchResult(nResult, bSearchPosOk, isUsingNewStartPosition);
        clearGuideState(bSearchPosOk);
        CitusApi.VehicleApi.setVehicle3dModelByIndex(context, vehicleOption);

        return planRouteWithVehicle(routeOption,
                new VehicleCode(vehicleOption),
                routeMethod,
                bAvoidCost,
                isAutoStartPos,
                isAutoReroute,
                callback);
    }

    public static WrapInt planRouteWrap(int routeOption, boolean isAutoReroute, RoutePlanCallback callback) {
        // Unlike planRouteWithVehicle, this applies no vehicle, mode or cost options, so the
        // engine plans with options set earlier, for example by applyRoutePlanOption; the raw
        // error code is returned for the caller to interpret.
        EngineApi.UI_SetRpIdx(routeOption);

        final WrapInt errCode = new WrapInt();

        EngineApi.UI_RoutePlan(isStartPosUnset(),
                isAutoReroute, true, 0, errCode, true);

        return errCode;
    }

    static boolean planRouteWithVehicle(final int RP_Option,
                                        final VehicleCode type, final int routeMethod, final boolean isAvoidCost,
                                        final boolean isAutoStartPos, final boolean isAutoReroute,
                                        RoutePlanCallback callback) {

        // The settings index held in VehicleCode is converted into the code that the engine option
        // call takes.
        int vehicle_type = VehicleTypes.toDisplayCode(type);
        logRoutePlan(RP_Option, type, routeMethod, isAvoidCost, isAutoStartPos, isAutoReroute, vehicle_type);

        final WrapInt errCode = new WrapInt();
        // The route index is set before its options and before the plan, so both apply to the same
        // route slot; UI_RoutePlan reports its outcome through errCode, which is then evaluated
        // below.
        EngineApi.UI_SetRpIdx(RP_Option);
        EngineApi.UI_SetRoutePlanOption(RP_Option, vehicle_type, routeMethod, isAvoidCost, true);
        EngineApi.UI_RoutePlan(isAutoStartPos, isAutoReroute, true, 0, errCode, true);

        return handleRoutePlanResult(errCode, callback);
    }


    /**
     * 重新規劃路徑
     *
     * @param index       The index of the route option.
     * @param type        The vehicle type.
     * @param routeMethod The routing method.
     * @param isAvoidCost Whether avoid cost road or not.
     * @param callback    The callback when routing is finished.
     */
    public static void replanRoute(int index, VehicleCode type, int routeMethod, boolean isAvoidCost, RoutePlanCallback callback) {
        planRouteWithVehicle(index, type, routeMethod, isAvoidCost, isStartPosUnset(), isAutoReroute(), callback);
    }

    static boolean handleRoutePlanResult(WrapInt wrapInt, RoutePlanCallback callback) {
        boolean bSuccess = false;
        // Success is decided only by ResultCode.isSuccessful; a null callback is allowed, and the
        // returned boolean still reports the outcome.
        ResultCode result = new ResultCode(wrapInt);

        new StringBuilder().append("doRoutePlanCallback,errorCode=")
                .append(wrapInt.value);

        if (result.isSuccessful()) {

            if (callback != null) callback.onRoutePlanSuccess();

            bSuccess = true;

        } else {

            if (callback != null) callback.onRoutePlanError(result);
        }

        return bSuccess;
    }

    public static int getRemainDistance(RawGuideInfo guideInfo) {
        // Subtracts the guided part's length and the distance already travelled from the route
        // total. For example, a total of 12000, a part of 3000 and 2500 travelled gives 6500. The
        // part length is truncated to int before it is subtracted.
        return getTotalDistance() - (int) getPartLength(guideInfo) - getPastDistance();
    }

    public static String getMapViewPath() {
        String path = MapViewActivity.class.getCanonicalName();
        // For example, com.tortafen.ui.navi.MapViewActivity becomes
        // com/tortafen/ui/navi/MapViewActivity.
        path = path.replace(".", "/");
        return path;
    }

    public static int getNaviStatus() {
        return EngineApi.ApiProxy_getInteger(18, 0);
    }

    public static int getNaviState() {
        return EngineApi.ApiProxy_getInteger(10, 0);
    }

    public static NDB_KIND_INFO getPoiKindInfo(NDB_RESULT poiResult) {

        NDB_POI_BODY_INFO poiBody = new NDB_POI_BODY_INFO();
        NDB_KIND_INFO poiKind = new NDB_KIND_INFO();

        // The POI result links only to a body record, and that record's kind index selects the
        // kind info, so the two lookups must run in this order; the returned object holds whatever
        // NDB_Kind_GetInfo wrote into it.
        EngineApi.Search.NDB_Poi_GetBody(poiResult.body_idx, poiBody);
        EngineApi.Search.NDB_Kind_GetInfo(poiBody.kind_idx, poiKind);

        return poiKind;
    }

    public static float getDpiScale(DisplayMetrics outMetrics) {
        // Scales the density in dots per inch by 0.39; for example, 480 dpi gives 187.2.
        return outMetrics.densityDpi * 0.39F;
    }

    public static RouteTargetManager getPrimaryOptions() {
        return primaryOptions;
    }

    public static double getRemainLength(int currentPart) {
        // Uses the same arithmetic as getRemainDistance, but for an explicit part index and
        // without truncating the part length.
        return getTotalDistance() - EngineApi.RG_GetPartLength(currentPart) - getPastDistance();
    }

    public static double getPartLength(RawGuideInfo guideInfo) {
        return EngineApi.RG_GetPartLength(guideInfo.part);
    }

    public static int getPastDistance() {
        return EngineApi.RG_GetPastDist();
    }

    public static RouteTargetManager getSecondaryOptions() {
        return secondaryOptions;
    }

    public static int getTotalDistance() {
        return EngineApi.ApiProxy_getInteger(17, 0);
    }

    public static void startGuideDemo() {
        EngineApi.UI_GuideDemo();
        MapViewActivity.dismissDemoBar();
    }

    public static boolean isStartPosUnset() {
        // True when the engine reports no start position; planning passes this value as its first
        // UI_RoutePlan flag.
        return !EngineApi.SYS_IsStartPos();
    }

    public static void applyRoutePlanOption(final Context context) {
        // Always writes the settings stored for option index 0 into the engine, without planning a
        // route.
        int RP_Option = 0;
        int vehicleOption = NaviSettings.RoutingOptions.getVehicleTypeIndex(context, RP_Option);
        int routeWay = NaviSettings.RoutingOptions.getRoutingMode(context, RP_Option);
        boolean isAvoidCostRoad = NaviSettings.RoutingOptions.isAvoidCostRoad(context, RP_Option);

        EngineApi.UI_SetRoutePlanOption(RP_Option, VehicleTypes.toDisplayCode(new VehicleCode(vehicleOption)), routeWay, isAvoidCostRoad, true);
    }

    private static boolean isAutoReroute() {
        return false;
    }

    public static boolean isUiInitialized() {
        boolean isReady = false;

        // A failed class initialisation or a missing class definition is swallowed, so the method
        // reports false when the engine API cannot load; any other exception is printed and also
        // gives false.
        try {

            // Any nonzero init status counts as ready.
            if (EngineApi.UI_IsInitOK() != 0) {
                isReady = true;
            }

        } catch (ExceptionInInitializerError e) {
            //Do nothing
        } catch (NoClassDefFoundError error) {
            //Do nothing
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isReady;
    }

    public static abstract class SearchPosHelper {

        private static void setSearchPos(int x, int y, String locName, String addrName, int target) {
            RouteGuide.setSearchPosition(x, y, locName, addrName, target);
            // Besides setting the search position, this zooms the map to the same coordinates.
            EngineApi.MVR_SetZoom(x, y);
        }

        public static void setSearchPosWithName(int x, int y, String locName, int se) {
            setSearchPos(x, y, locName, "", se);
        }

        public static void setSearchPosFromResult(PoiInfo poiInfo) {
            if (poiInfo != null) {
                NDB_RESULT result = poiInfo.result;
                if (result != null) {
                    // A null poiInfo or null result is ignored. The name joins name1 and name2
                    // with no separator, and roadid_and_se is passed on as the road id value.
                    String locName = result.name1 + result.name2;
                    setSearchPosWithName(result.x, result.y, locName, result.roadid_and_se);
                }
            }
        }

        public static void setSearchPosFromWgs(GeoPoint wgsPoint, String locName, int se) {
            // WGS84 longitude and latitude are converted to the engine's map coordinates before
            // they are stored.
            Point doutPoint = CitusApi.convertWgs84LonLatToMap(wgsPoint);
            setSearchPosWithName(doutPoint.x, doutPoint.y, locName, se);
        }

        public static int getScreenSizeLevel(Display display) {
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Buckets the screen by pixel count: 720 by 1280 is 921600, which is above 409920 but
            // not above 1123200, so it gives level 2; 1080 by 1920 is 2073600, which gives level
            // 3.
            return width * height <= 409920 ?
                    1 : width * height <= 1123200 ?
                    2 : 3;
        }

    }

    public static abstract class ServiceControl {

        public static void stopService() {
            EngineTimer.setSuspended(false);
        }

        public static void startService() {
            EngineTimer.setSuspended(true);
        }

    }

}
