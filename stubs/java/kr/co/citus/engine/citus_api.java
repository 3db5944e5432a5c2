/* Stand-in for the native map, route and guidance engine's entry points (kr.co.citus.engine.citus_api), which can't
   be had. Own code written from the app's calls: it keeps what the app sets (map centre, zoom, view modes, settings,
   GPS position, route points, avoid lists) and gives it back, draws nothing and speaks its prompts as a plain tone.
   A route is the straight legs start -> via -> end. The POI, admin-area and kind look-ups (NDB_*) and the TTS voices
   answer from the data file ndb.txt in the data path given to UI_InitializeAll (the stand-in copies its own small
   file, stubs/engine-data/ndb.txt, there when the path has none, and its MapIconDisplay into the map's MAP/IMAGE).
   Map coordinates are TWD97 metres (transverse Mercator, central meridian 121 E). */
package kr.co.citus.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.tortafen.model.tts.TtsModelCategory;
import com.tortafen.model.tts.TtsVoiceModel;

import kr.co.citus.engine.struct.BOUND_BOX;
import kr.co.citus.engine.struct.ICON_INFO;
import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.MM_IPC_CAND_INFO;
import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.struct.POI_INFO;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_HIWAY_INFO;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;
import kr.co.citus.engine.struct.RG_TRAFFIC_INFO;
import kr.co.citus.engine.struct.ROADKILL_GUIDEINFO;
import kr.co.citus.engine.struct.SIGNPOST_GUIDEINFO;
import kr.co.citus.engine.struct.TMC_ROUTE_INFO;
import kr.co.citus.engine.wrap.WrapDouble;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapLong;
import kr.co.citus.engine.wrap.WrapString;

public class citus_api {

    // ---------------- state ----------------

    /** The avoid lists the app keeps (avoid_add_*); EngineHelper replays them into each new route. */
    public static final ArrayList<Integer> mAvoid_Road_Id = new ArrayList<>();
    public static final ArrayList<IPOINT> mAvoid_Position = new ArrayList<>();
    public static final ArrayList<BOUND_BOX> mAvoid_Area = new ArrayList<>();

    /**
     * Values ApiProxy reads by number: 2 address, 4 speed (km/h), 10 guidance state (0 none or a planned route,
     * 1 simulated drive, 2 guidance), 17 route length (m).
     */
    static final Map<Integer, Object> proxyValues = new HashMap<>();
    static final int PROXY_ADDRESS = 2, PROXY_SPEED = 4, PROXY_NAVI_STATE = 10, PROXY_ROUTE_LENGTH = 17;

    /** Every plain setting the app sets, by the name of its call; the getters read it back. */
    private static final Map<String, Object> settings = new HashMap<>();

    private static final int TIMER_INTERVAL_MS = 100;
    private static final int ZOOM_COUNT = 16;
    private static final int DEMO_SPEED_KMH = 50;
    private static final int ARRIVAL_METRES = 30;
    private static final int FACILITY_CORRIDOR_METRES = 20000;
    private static final int ROAD_CORRIDOR_METRES = 300;
    // engine messages (EngineHelper.getCallbackName)
    private static final int MSG_ROUTE_DELETE = 1, MSG_ROUTE_START = 2, MSG_SIMULATION_START = 6,
            MSG_SIMULATION_END = 7, MSG_TOUCH_DOWN_END = 8;

    private static EngineCallback callback;
    private static boolean initOk;
    private static String dataPath;

    private static int centerX, centerY;
    private static int zoom = 8;
    private static double rotateRadian;
    private static boolean carToCenter = true;
    private static int screenWidth, screenHeight;
    private static int touchX, touchY;

    private static int carX, carY;
    private static int searchCarX = -1, searchCarY = -1;
    private static double gpsLon, gpsLat;
    private static float gpsSpeed;

    private static Point searchPos, startPos, midPos, endPos;
    private static int rpIdx;
    private static int sequenceNo;
    private static Route route;
    private static int routePartOfCar;
    private static int routePast;
    private static double demoPast;
    private static boolean endTouched;

    private static final List<int[]> searchMarks = new ArrayList<>();
    private static final List<int[]> gasMarks = new ArrayList<>();
    private static final List<int[]> parkingMarks = new ArrayList<>();
    private static final List<Integer> plannedAvoidRoads = new ArrayList<>();
    private static final List<IPOINT> plannedAvoidPositions = new ArrayList<>();
    private static final List<BOUND_BOX> plannedAvoidAreas = new ArrayList<>();

    private static final class Point {
        final int x, y;
        final String name;
        /** The road of the data file the point lies on (an R row), 0 for none, and the road's kind. */
        int roadId, kind;

        Point(int x, int y, String name) {
            this.x = x;
            this.y = y;
            this.name = name == null ? "" : name;
        }
    }

    /**
     * Straight legs between the route's points; leg i runs from points[i] to points[i + 1]. The engine numbers a
     * route's parts from the destination back, as the app reads them: part 0 is the last leg (leg(part)).
     */
    private static final class Route {
        final List<Point> points = new ArrayList<>();
        final int[] toEndOfPart;   // distance from the start to the end of each leg
        final int total;
        final List<Facility> facilities = new ArrayList<>();

        Route(List<Point> pts) {
            pts = onRoads(pts);
            points.addAll(pts);
            toEndOfPart = new int[pts.size() - 1];
            int sum = 0;
            for (int i = 0; i < toEndOfPart.length; i++) {
                sum += distance(pts.get(i).x, pts.get(i).y, pts.get(i + 1).x, pts.get(i + 1).y);
                toEndOfPart[i] = sum;
            }
            total = sum;
            // the data file's highway facilities within FACILITY_CORRIDOR_METRES of a leg (a straight leg stands for
            // its roads), farthest first as the engine lists them
            for (String[] f : Ndb.facilities) {
                int fx = toMapX(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                int fy = toMapY(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                for (int i = 0; i < parts(); i++) {
                    Point a = pts.get(i), b = pts.get(i + 1);
                    double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
                    double t = len2 > 0 ? ((fx - a.x) * dx + (fy - a.y) * dy) / len2 : 0;
                    if (t < 0 || t > 1 || Math.hypot(a.x + t * dx - fx, a.y + t * dy - fy) > FACILITY_CORRIDOR_METRES) continue;
                    facilities.add(new Facility(f[1], Integer.parseInt(f[2]), leg(i),
                            (i > 0 ? toEndOfPart[i - 1] : 0) + (int) Math.round(t * Math.sqrt(len2))));
                    break;
                }
            }
            facilities.sort((p, q) -> q.along - p.along);
        }

        int parts() {
            return toEndOfPart.length;
        }

        /**
         * A leg that passes two or more points of a road of the data file (its R rows) within ROAD_CORRIDOR_METRES
         * runs on that road between them: those points join the route, and the legs between them are the road's.
         */
        static List<Point> onRoads(List<Point> pts) {
            List<Point> out = new ArrayList<>();
            for (int i = 0; i + 1 < pts.size(); i++) {
                Point a = pts.get(i), b = pts.get(i + 1);
                double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
                List<Point> passed = new ArrayList<>();
                for (String[] r : Ndb.roads) {
                    double lon = Double.parseDouble(r[4]), lat = Double.parseDouble(r[5]);
                    Point onRoad = new Point(toMapX(lon, lat), toMapY(lon, lat), r[3]);
                    double t = len2 > 0 ? ((onRoad.x - a.x) * dx + (onRoad.y - a.y) * dy) / len2 : 0;
                    if (t <= 0 || t >= 1 || Math.hypot(a.x + t * dx - onRoad.x, a.y + t * dy - onRoad.y) > ROAD_CORRIDOR_METRES) continue;
                    onRoad.roadId = Integer.parseInt(r[1]);
                    onRoad.kind = Integer.parseInt(r[2]);
                    passed.add(onRoad);
                }
                // in their order along the leg
                passed.sort(Comparator.comparingDouble(p -> (p.x - a.x) * dx + (p.y - a.y) * dy));
                out.add(a);
                for (Point p : passed) {
                    if (passed.stream().filter(q -> q.roadId == p.roadId).count() >= 2) out.add(p);
                }
            }
            out.add(pts.get(pts.size() - 1));
            return out;
        }

        /** The leg of a part, and the part of a leg. */
        int leg(int part) {
            return parts() - 1 - part;
        }
    }

    /** A highway facility along the route: its name, kind, route part and distance from the route's start. */
    private static final class Facility {
        final String name;
        final int kind, part, along;

        Facility(String name, int kind, int part, int along) {
            this.name = name;
            this.kind = kind;
            this.part = part;
            this.along = along;
        }
    }

    private static void put(String key, Object value) {
        settings.put(key, value);
    }

    private static boolean bool(String key, boolean defValue) {
        Object v = settings.get(key);
        return v instanceof Boolean ? (Boolean) v : defValue;
    }

    private static int integer(String key, int defValue) {
        Object v = settings.get(key);
        return v instanceof Number ? ((Number) v).intValue() : defValue;
    }

    private static void message(int msg) {
        if (callback != null) callback.onMessageCallback(msg);
    }

    // ---------------- start and timer ----------------

    /** Returns 0 on success; the data path's ndb.txt is read (the stand-in's own copy is put there first if missing). */
    public static int UI_InitializeAll(Context context, String rootPath, String dataPath, EngineCallback callback,
                                       int width, int height) {
        citus_api.callback = callback;
        citus_api.dataPath = dataPath;
        screenWidth = width;
        screenHeight = height;
        Ndb.load(dataPath);
        File icons = new File(rootPath, "MAP/IMAGE/MapIconDisplay");
        if (rootPath != null && !icons.exists()) Ndb.installOwnCopy(icons);
        if (carX == 0 && carY == 0) {
            carX = centerX = Ndb.homeX;
            carY = centerY = Ndb.homeY;
        }
        initOk = true;
        return 0;
    }

    public static int UI_IsInitOK() {
        return initOk ? 1 : 0;
    }

    public static int SYS_GetMainTimerInterval() {
        return TIMER_INTERVAL_MS;
    }

    /** Runs the simulated drive (UI_GuideDemo) and watches for arrival. */
    public static synchronized void UI_OnTimer() {
        if (route == null) return;
        if (integer("NaviState", 0) == 1) {
            demoPast += DEMO_SPEED_KMH / 3.6 * TIMER_INTERVAL_MS / 1000;
            moveCarAlongRoute((int) Math.min(route.total, demoPast));
        }
        if (!endTouched && route.total - routePast <= ARRIVAL_METRES) {
            endTouched = true;
            speak();
            if (integer("NaviState", 0) == 1) message(MSG_SIMULATION_END);
            message(MSG_TOUCH_DOWN_END);
        }
    }

    public static void UI_Invalidate(int reason) {
    }

    public static void UI_MapBackup() {
        put("MapBackup", new int[]{centerX, centerY, zoom});
    }

    public static void SYS_SetResolution(int resolution) {
        put("Resolution", resolution);
    }

    public static void MV3D_SetPixelPerCentimeter(float pixelPerCentimeter) {
        put("PixelPerCentimeter", pixelPerCentimeter);
    }

    public static String SYS_GetEngineVersion() {
        return "stand-in 1.0";
    }

    public static String SYS_GetEngineDate() {
        return Ndb.version;
    }

    // ---------------- projection and distance ----------------

    private static final double A = 6378137.0, F = 1 / 298.257222101, K0 = 0.9999, LON0 = Math.toRadians(121),
            FALSE_EASTING = 250000;
    private static final double E2 = F * (2 - F), EP2 = E2 / (1 - E2);

    private static double meridian(double phi) {
        double e4 = E2 * E2, e6 = e4 * E2;
        return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    public static void PROJ_WGS84toMAP(double latitude, double longitude, WrapInt x, WrapInt y) {
        double phi = Math.toRadians(latitude);
        double n = A / Math.sqrt(1 - E2 * Math.sin(phi) * Math.sin(phi));
        double t = Math.tan(phi) * Math.tan(phi);
        double c = EP2 * Math.cos(phi) * Math.cos(phi);
        double a = (Math.toRadians(longitude) - LON0) * Math.cos(phi);
        double east = FALSE_EASTING + K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120);
        double north = K0 * (meridian(phi) + n * Math.tan(phi) * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
        x.value = (int) Math.round(east);
        y.value = (int) Math.round(north);
    }

    public static void PROJ_MAPtoWGS84(int x, int y, WrapDouble longitude, WrapDouble latitude) {
        double e4 = E2 * E2, e6 = e4 * E2;
        double mu = y / K0 / (A * (1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
        double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double s = Math.sin(phi1), cs = Math.cos(phi1), tn = Math.tan(phi1);
        double c1 = EP2 * cs * cs, t1 = tn * tn;
        double n1 = A / Math.sqrt(1 - E2 * s * s);
        double r1 = A * (1 - E2) / Math.pow(1 - E2 * s * s, 1.5);
        double d = (x - FALSE_EASTING) / (n1 * K0);
        double phi = phi1 - (n1 * tn / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
        double lambda = LON0 + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cs;
        longitude.value = Math.toDegrees(lambda);
        latitude.value = Math.toDegrees(phi);
    }

    static int toMapX(double lon, double lat) {
        WrapInt x = new WrapInt(), y = new WrapInt();
        PROJ_WGS84toMAP(lat, lon, x, y);
        return x.value;
    }

    static int toMapY(double lon, double lat) {
        WrapInt x = new WrapInt(), y = new WrapInt();
        PROJ_WGS84toMAP(lat, lon, x, y);
        return y.value;
    }

    static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.round(Math.hypot(x2 - x1, y2 - y1));
    }

    public static int SYS_CalcDistance(int x1, int y1, int x2, int y2) {
        return distance(x1, y1, x2, y2);
    }

    /** Its one caller (CitusApi.calcDistanceByWGS84) gives each point's longitude first. */
    public static int SYS_CalcDistanceWithWGS84(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return (int) Math.round(2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** Degrees clockwise from north, 0..359. */
    static int bearing(int fromX, int fromY, int toX, int toY) {
        int deg = (int) Math.round(Math.toDegrees(Math.atan2(toX - fromX, toY - fromY)));
        return (deg + 360) % 360;
    }

    // ---------------- map view ----------------

    private static double metresPerPixel() {
        return 0.25 * Math.pow(2, zoom);
    }

    private static int screenToMapX(int sx) {
        return centerX + (int) Math.round((sx - screenWidth / 2.0) * metresPerPixel());
    }

    private static int screenToMapY(int sy) {
        return centerY - (int) Math.round((sy - screenHeight / 2.0) * metresPerPixel());
    }

    private static void setZoom(int zf) {
        zoom = Math.max(0, Math.min(ZOOM_COUNT - 1, zf));
    }

    public static void MV3D_SetZf(int zf) {
        setZoom(zf);
    }

    public static int MV3D_GetZf() {
        return zoom;
    }

    public static void UI_ZoomIn() {
        setZoom(zoom - 1);
    }

    public static void UI_ZoomOut() {
        setZoom(zoom + 1);
    }

    public static boolean MV3D_IsCanZoomIn() {
        return zoom > 0;
    }

    public static boolean MV3D_IsCanZoomOut() {
        return zoom < ZOOM_COUNT - 1;
    }

    public static int MV3D_Get3DZoomCount() {
        return ZOOM_COUNT;
    }

    public static int MV3D_GetDriveZoomCount() {
        return ZOOM_COUNT;
    }

    // zoom levels where the view changes between the bird's-eye and the driving view
    public static int MV3D_GetZFValue3D() {
        return 5;
    }

    public static int MV3D_GetZFValue3DPinch() {
        return 5;
    }

    public static int MV3D_GetZFValueDrive() {
        return 4;
    }

    public static int MV3D_GetZFValueDrivePinch() {
        return 4;
    }

    public static void MV_GetZoomInfo(WrapInt zm1, WrapInt zm2, WrapInt conZoom) {
        int[] info = (int[]) settings.get("ZoomInfo");
        zm1.value = info != null ? info[0] : zoom;
        zm2.value = info != null ? info[1] : zoom;
        conZoom.value = zoom;
    }

    public static void MV_SetZoomInfo(int zm1, int zm2, int conZoom) {
        put("ZoomInfo", new int[]{zm1, zm2});
        setZoom(conZoom);
    }

    public static void MV_OnScale(float scale, float mode) {
        if (scale > 0) setZoom(zoom - (int) Math.round(Math.log(scale) / Math.log(2)));
    }

    public static double MV_Scr2MapWidth(int width) {
        return width * metresPerPixel();
    }

    public static void UI_OnRotate(int screenWidth, int degree) {
        rotateRadian = Math.toRadians(degree);
    }

    public static void UI_OnRotate(int screenWidth, double radian) {
        rotateRadian = radian;
    }

    public static double MV_GetRotateAngle() {
        return rotateRadian;
    }

    public static void MV3D_BeginRotate(int x, int y) {
        put("Rotating", true);
    }

    public static void MV3D_EndRotate() {
        put("Rotating", false);
    }

    public static void MV3D_SetNorthup() {
        put("Orientation", "north");
        rotateRadian = 0;
    }

    public static void MV3D_SetHeadingup() {
        put("Orientation", "heading");
    }

    public static void MV3D_SetDriveView() {
        put("ViewMode", "drive");
    }

    public static void MV3D_SetDriveViewForZoom() {
        put("ViewMode", "drive");
    }

    public static void MV3D_SetMixView() {
        put("ViewMode", "mix");
    }

    public static void MV3D_SetMixViewForZoom() {
        put("ViewMode", "mix");
    }

    public static void MV3D_SetStandardView() {
        put("ViewMode", "standard");
    }

    public static void MV3D_SetStandardViewForZoom() {
        put("ViewMode", "standard");
    }

    public static void MV3D_SetCameraAngle(int angle) {
        put("CameraAngle", angle);
    }

    public static void MV_SetCameraNormal() {
        put("CameraAngle", 0);
    }

    public static void MV3D_SetPanning(boolean on) {
        put("Panning", on);
    }

    public static void MV3D_SetDisplayCarMode(boolean on) {
        put("DisplayCarMode", on);
    }

    public static void MV3D_SetTrans(double scale) {
        put("Trans", scale);
    }

    public static void MV3D_SetScreenCenter(float x, float y) {
        put("ScreenCenter", new float[]{x, y});
    }

    public static void MV3D_WaitRendering(boolean waitRender) {
        put("WaitRendering", waitRender);
    }

    public static void MV3D_SetTMCEnable(boolean on) {
        put("TMCEnable", on);
    }

    public static void MV3D_SetTrafficCondition(int state, int trafficState) {
        put("TrafficCondition" + state, trafficState);
    }

    public static void MV3D_SetArrowMark(int onOff) {
        put("ArrowMark", onOff);
    }

    public static void MV3D_SetVehicleMark(int id, int code) {
        put("VehicleMark" + id, code);
    }

    public static int MV3D_GetVehicleMark(int id) {
        return integer("VehicleMark" + id, 0);
    }

    public static boolean MV3D_IsNight() {
        return integer("MapColorMode", 0) == 2;
    }

    public static void MV3D_ShowBuilding(boolean on) {
        put("ShowBuilding", on);
    }

    public static boolean MV3D_IsShowBuilding() {
        return bool("ShowBuilding", true);
    }

    public static void MV3D_ShowLandmark(boolean on) {
        put("ShowLandmark", on);
    }

    public static boolean MV3D_IsShowLandmark() {
        return bool("ShowLandmark", true);
    }

    public static void MV3D_ShowPoiCategory(int type, boolean on) {
        put("ShowPoiCategory" + type, on);
    }

    public static boolean MV3D_IsShowPoiCategory(int type) {
        return bool("ShowPoiCategory" + type, true);
    }

    public static void MVR_SetScreenSize(int width, int height) {
        put("MVRScreenSize", new int[]{width, height});
    }

    public static void MVR_SetZoom(int zm1, int zm2) {
        put("MVRZoom", new int[]{zm1, zm2});
    }

    public static void MVR_SetZoomRouteAll() {
        MV3D_DrawRouteAll();
    }

    public static void MVS_SetScreenSize(int width, int height) {
        put("MVSScreenSize", new int[]{width, height});
    }

    public static void MVS_SetZoom(int zm1, int zm2) {
        put("MVSZoom", new int[]{zm1, zm2});
    }

    public static void MV_GetExtViewSize(WrapInt w, WrapInt h) {
        int[] size = (int[]) settings.get("MVSScreenSize");
        w.value = size != null ? size[0] : 0;
        h.value = size != null ? size[1] : 0;
    }

    public static void MV3D_OnSurfaceCreated(Surface surface) {
    }

    public static void MV3D_OnSurfaceChanged(Surface surface, int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public static void MV3D_OnSurfaceDestroyed(Surface surface) {
    }

    /** ops: 513 down, 512 move (pans the map), 514 up. */
    public static void UI_OnTouch(int op, int x, int y, int id) {
        if (op == 512) MV3D_OnMouseMove(x, y);
        else if (op == 513) MV3D_OnMouseDown(x, y);
    }

    public static void MV3D_OnMouseDown(int x, int y) {
        touchX = x;
        touchY = y;
    }

    public static void MV3D_OnMouseMove(int x, int y) {
        carToCenter = false;
        centerX -= (int) Math.round((x - touchX) * metresPerPixel());
        centerY += (int) Math.round((y - touchY) * metresPerPixel());
        touchX = x;
        touchY = y;
    }

    /** Mode 2 shows the search position. */
    public static void UI_SetMapMoveMode(byte mode, boolean b1, boolean b2) {
        put("MapMoveMode", (int) mode);
        if (mode == 2 && searchPos != null) {
            carToCenter = false;
            centerX = searchPos.x;
            centerY = searchPos.y;
        }
    }

    public static boolean UI_GoCurrent() {
        carToCenter = true;
        centerX = carX;
        centerY = carY;
        return true;
    }

    public static void SYS_PauseMoveCenter() {
        carToCenter = false;
    }

    public static boolean SYS_IsCarToCenter() {
        return carToCenter;
    }

    public static void SYS_PauseAutoLevel(int pauseTime) {
        put("PauseAutoLevel", pauseTime);
    }

    public static void SYS_SetAutoZoom(int autoZoom) {
        put("AutoZoom", autoZoom);
    }

    /** A place picked on the screen: a POI of the data within the radius (pixels) gives type 0, else a plain point (2). */
    public static boolean MV_GetPickOnMap(int sx, int sy, int radius, MAP_PICK_INFO info) {
        info.init();
        info.map_x = screenToMapX(sx);
        info.map_y = screenToMapY(sy);
        WrapDouble lon = new WrapDouble(), lat = new WrapDouble();
        PROJ_MAPtoWGS84(info.map_x, info.map_y, lon, lat);
        info.lon = lon.value;
        info.lat = lat.value;
        int poi = Ndb.nearestPoi(info.map_x, info.map_y, Math.max(1, radius) * metresPerPixel());
        if (poi >= 0) {
            Ndb.Poi p = Ndb.pois.get(poi);
            info.info_type = 0;
            info.poi_idx = poi;
            info.map_x = p.x;
            info.map_y = p.y;
            info.name = p.name1 + p.name2;
        } else {
            info.info_type = 2;
        }
        return true;
    }

    // ---------------- marks ----------------

    public static void MV3D_AddSearchMark(int flag, int x, int y, boolean isGoTo) {
        searchMarks.add(new int[]{x, y, flag});
    }

    public static void MV3D_ClearSearchMark() {
        searchMarks.clear();
    }

    public static void MV3D_AddGasStationMark(int index, int brand, int x, int y, boolean isGoTo) {
        gasMarks.add(new int[]{x, y, index, brand});
    }

    public static void MV3D_ClearGasStationMark() {
        gasMarks.clear();
    }

    public static void MV3D_AddParkingLotMark(int index, int count, int x, int y, boolean isGoTo, int code) {
        parkingMarks.add(new int[]{x, y, index, count, code});
    }

    public static void MV3D_ClearParkingLotMark() {
        parkingMarks.clear();
    }

    /** The flag of a pick, which the stand-in draws none of; the marks stay, as the screens clear it as a touch begins. */
    public static void MV3D_ClearFlag() {
    }

    private static int pickMark(List<int[]> marks, int sx, int sy) {
        int mx = screenToMapX(sx), my = screenToMapY(sy);
        double limit = 40 * metresPerPixel();
        int best = -1;
        double bestDist = limit;
        for (int i = 0; i < marks.size(); i++) {
            double d = distance(mx, my, marks.get(i)[0], marks.get(i)[1]);
            if (d <= bestDist) {
                best = i;
                bestDist = d;
            }
        }
        return best < 0 ? -1 : marks.get(best)[2];
    }

    public static int MV3D_GetSearchResultOnPick(int x, int y) {
        return pickMark(searchMarks, x, y);
    }

    public static int MV3D_GetGasStationResultOnPick(int x, int y) {
        return pickMark(gasMarks, x, y);
    }

    public static int MV3D_GetParkingLotResultOnPick(int x, int y) {
        return pickMark(parkingMarks, x, y);
    }

    /** Centres the view on the points and picks the closest zoom that shows them all. */
    private static void zoomToPoints(List<int[]> pts) {
        if (pts.isEmpty()) return;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int[] p : pts) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        carToCenter = false;
        centerX = (minX + maxX) / 2;
        centerY = (minY + maxY) / 2;
        int span = Math.max(maxX - minX, maxY - minY);
        int pixels = Math.max(1, Math.min(screenWidth, screenHeight));
        int zf = 0;
        while (zf < ZOOM_COUNT - 1 && 0.25 * Math.pow(2, zf) * pixels < span) zf++;
        setZoom(zf);
    }

    public static void MV3D_ZoomAllSearchMark() {
        zoomToPoints(searchMarks);
    }

    public static void MV3D_ZoomAllGasStationMark() {
        zoomToPoints(gasMarks);
    }

    public static void MV3D_ZoomAllParkingLotMark() {
        zoomToPoints(parkingMarks);
    }

    public static void MV3D_DrawRouteAll() {
        if (route == null) return;
        List<int[]> pts = new ArrayList<>();
        for (Point p : route.points) pts.add(new int[]{p.x, p.y});
        zoomToPoints(pts);
    }

    public static void MV3D_DrawRouteSelected() {
        MV3D_DrawRouteAll();
    }

    // ---------------- GPS and car position ----------------

    public static synchronized void GPS_Android_SetInfo(int isGps, int remainCount, float speed, float bearing,
                                                        double longitude, double latitude, float accuracy,
                                                        double altitude) {
        gpsLon = longitude;
        gpsLat = latitude;
        gpsSpeed = speed;
        put("GpsHeading", bearing);
        put("GpsAccuracy", accuracy);
        SYS_SetCarPos(toMapX(longitude, latitude), toMapY(longitude, latitude));
        proxyValues.put(PROXY_SPEED, Math.round(speed * 3.6f));
        WrapString area = new WrapString("");
        ADMIN_GetName(carX, carY, area);
        proxyValues.put(PROXY_ADDRESS, area.value);
        if (route != null && integer("NaviState", 0) != 1) followRoute();
    }

    public static void GPS_Android_SetActive(int active) {
        put("GpsActive", active);
    }

    public static void GPS_Android_setSatellite(int i, int i1, int i2, int i3, int i4, int i5) {
        put("Satellite", new int[]{i, i1, i2, i3, i4, i5});
    }

    public static void GPS_LogStart(String logPath) {
        put("GpsLog", logPath);
    }

    public static void GPS_LogEnd() {
        settings.remove("GpsLog");
    }

    public static void SYS_SetCarPos(int x, int y) {
        carX = x;
        carY = y;
        if (carToCenter) {
            centerX = x;
            centerY = y;
        }
    }

    public static IPOINT SYS_GetCarPos() {
        return new IPOINT(carX, carY);
    }

    public static void SYS_SetCarPos_ForSearch(int x, int y) {
        searchCarX = x;
        searchCarY = y;
    }

    public static IPOINT SYS_GetCarPos_ForSearch() {
        return searchCarX >= 0 ? new IPOINT(searchCarX, searchCarY) : SYS_GetCarPos();
    }

    public static void MM_GetResult(MAP_MATCH_RESULT_INFO info) {
        // there are no roads to match against: the raw position is given back unmatched
        info.is_match = 0;
        info.x = carX;
        info.y = carY;
        info.gps_x = toMapX(gpsLon, gpsLat);
        info.gps_y = toMapY(gpsLon, gpsLat);
        info.speed = Math.round(gpsSpeed * 3.6f);
        info.kwt_roadId = 0;
        info.link_dir = 0;
        info.roadName = "";
    }

    /** A route's straight legs have the simulated drive's speed as their limit; off a route there is none. */
    public static int MM_GetCurrentRoadSpeed() {
        return route != null ? DEMO_SPEED_KMH : 0;
    }

    public static void MM_SetPlayReRoutingVoice(boolean on) {
        put("PlayReRoutingVoice", on);
    }

    public static boolean MM_IsPlayReRoutingVoice() {
        return bool("PlayReRoutingVoice", true);
    }

    public static int IPC_FindNearRoad() {
        return 0;
    }

    public static boolean IPC_HasNearRoad() {
        return false;
    }

    public static int IPC_GetCandidates(MM_IPC_CAND_INFO[] candidates, int count) {
        return 0;
    }

    public static void IPC_ChangeRoad(int candIndex) {
    }

    public static void IPC_Clear() {
    }

    public static int SYS_GetRoadId(int x, int y, int length) {
        return 0;
    }

    public static String SYS_GetRoadName(int x, int y, int roadId) {
        return "";
    }

    public static int SYS_GetHouseNumber_CurrMMPos(WrapString road, WrapString houseNumber) {
        road.value = "";
        houseNumber.value = "";
        return 0;
    }

    public static float SYS_SearchRoadMileageNumber_CurrentPos() {
        return 0;
    }

    public static IPOINT NET_FindLinkPosWithRoadId(int x, int y, int roadId) {
        return new IPOINT(x, y);
    }

    public static boolean NET_LoadExtendCamera(String path) {
        boolean exists = path != null && new File(path).exists();
        if (exists) put("ExtendCamera", path);
        return exists;
    }

    public static void NET_CloseExtendCamera() {
        settings.remove("ExtendCamera");
    }

    /** The name ("city,district") of the area whose centre is nearest, or "" when none is within 20 km. */
    public static void ADMIN_GetName(int x, int y, WrapString name) {
        int area = Ndb.nearestArea(x, y, 20000);
        name.value = area < 0 ? "" : Ndb.areaName(area);
    }

    // ---------------- route points and planning ----------------

    public static void SYS_SetSearchPos(int x, int y, int target, String name, String addr) {
        searchPos = new Point(x, y, name);
        put("SearchPosTarget", target);
        put("SearchPosAddress", addr);
    }

    public static boolean SYS_GetSearchPos(POI_INFO info) {
        return searchPos != null;
    }

    public static void UI_SetStartPos(boolean b1, boolean b2) {
        if (searchPos != null) startPos = searchPos;
    }

    public static void UI_SetMidPos(boolean b1, boolean b2, boolean b3) {
        if (searchPos != null) midPos = searchPos;
    }

    public static void UI_SetEndPos(boolean b1, boolean b2) {
        if (searchPos != null) endPos = searchPos;
    }

    /** role 0 start, 1 via, 2 end. */
    public static boolean SYS_SetRPPos(int role, int x, int y, int roadId, String name, boolean b) {
        Point p = new Point(x, y, name);
        if (role == 0) startPos = p;
        else if (role == 1) midPos = p;
        else if (role == 2) endPos = p;
        else return false;
        return true;
    }

    public static boolean SYS_ResetRPPos(int role, boolean require) {
        if (role == 0) startPos = null;
        else if (role == 1) midPos = null;
        else if (role == 2) {
            endPos = null;
            searchPos = null;
        } else return false;
        return true;
    }

    public static boolean SYS_IsStartPos() {
        return startPos != null;
    }

    public static int UI_CheckStartPos() {
        return startPos != null ? 1 : 0;
    }

    public static int UI_CheckMidPos() {
        return midPos != null ? 1 : 0;
    }

    public static int UI_CheckEndPos() {
        return endPos != null || searchPos != null ? 1 : 0;
    }

    public static boolean SYS_GetMidPos(int index, WrapInt x, WrapInt y, WrapString name) {
        if (index != 0 || midPos == null) return false;
        x.value = midPos.x;
        y.value = midPos.y;
        name.value = midPos.name;
        return true;
    }

    public static void UI_SetRpIdx(int idx) {
        rpIdx = idx;
    }

    public static void RG_SetIndex(int idx) {
        rpIdx = idx;
    }

    public static int RG_GetIndex() {
        return rpIdx;
    }

    public static void UI_SetRoutePlanOption(int idx, int vehicle, int method, boolean costRoad, boolean b) {
        put("RoutePlanOption" + idx, new int[]{vehicle, method, costRoad ? 1 : 0});
    }

    public static void avoid_add_road_id(int roadId) {
        mAvoid_Road_Id.add(roadId);
    }

    public static void avoid_add_position(int x, int y) {
        mAvoid_Position.add(new IPOINT(x, y));
    }

    public static void avoid_add_area(int x, int y, int width, int height) {
        mAvoid_Area.add(new BOUND_BOX(x, y, x + width, y + height));
    }

    public static void avoid_reset() {
        mAvoid_Road_Id.clear();
        mAvoid_Position.clear();
        mAvoid_Area.clear();
    }

    // the avoidances of the route being planned (a straight leg has no roads to leave out, so they are only kept)
    public static int RP_AddAvoidanceWithRoadId(int roadId) {
        plannedAvoidRoads.add(roadId);
        return plannedAvoidRoads.size();
    }

    public static int RP_AddAvoidanceWithNodePosition(int x, int y) {
        plannedAvoidPositions.add(new IPOINT(x, y));
        return plannedAvoidPositions.size();
    }

    public static int RP_AddAvoidanceWithArea(int xmin, int ymin, int xmax, int ymax) {
        plannedAvoidAreas.add(new BOUND_BOX(xmin, ymin, xmax, ymax));
        return plannedAvoidAreas.size();
    }

    /**
     * Plans start (the car when autoStartPos or no start is set) -> via -> destination (the search position, else the
     * end position). errCode 0 is success, 1 no destination. Calls onRouteSearchFinished, then sends ROUTE_START. A route
     * planned again while one is guided is guided as that one was (its guide state stays).
     */
    public static synchronized boolean UI_RoutePlan(boolean autoStartPos, boolean autoReroute, boolean b3, int i4,
                                                    WrapInt errCode, boolean b6) {
        Point end = searchPos != null ? searchPos : endPos;
        if (end == null) {
            errCode.value = 1;
            return false;
        }
        List<Point> pts = new ArrayList<>();
        pts.add(autoStartPos || startPos == null ? new Point(carX, carY, "") : startPos);
        if (midPos != null) pts.add(midPos);
        pts.add(end);
        endPos = end;
        plannedAvoidRoads.clear();
        plannedAvoidPositions.clear();
        plannedAvoidAreas.clear();
        route = new Route(pts);
        sequenceNo++;
        endTouched = false;
        routePartOfCar = 0;
        routePast = 0;
        proxyValues.put(PROXY_ROUTE_LENGTH, route.total);
        errCode.value = 0;
        if (callback != null) callback.onRouteSearchFinished();
        message(MSG_ROUTE_START);
        return true;
    }

    private static void setNaviState(int state) {
        put("NaviState", state);
        proxyValues.put(PROXY_NAVI_STATE, state);
    }

    public static synchronized boolean UI_RouteCancel(boolean isReRoute) {
        boolean had = route != null;
        clearRoute();
        return had;
    }

    private static void clearRoute() {
        if (route == null) return;
        route = null;
        proxyValues.remove(PROXY_ROUTE_LENGTH);
        if (integer("NaviState", 0) == 1) proxyValues.put(PROXY_SPEED, 0);
        setNaviState(0);
        message(MSG_ROUTE_DELETE);
    }

    /** Removing the routes not chosen (NaviHelper.openMapView) guides the chosen one: guidance, state 2. */
    public static synchronized void RG_GuideRemove(int idx) {
        if (idx == rpIdx) clearRoute();
        else if (route != null && integer("NaviState", 0) == 0) setNaviState(2);
    }

    public static synchronized void RG_GuideRemoveAll() {
        clearRoute();
    }

    public static synchronized boolean UI_GuideDemo() {
        if (route == null) return false;
        demoPast = 0;
        moveCarAlongRoute(0);
        proxyValues.put(PROXY_SPEED, DEMO_SPEED_KMH);
        setNaviState(1);
        message(MSG_SIMULATION_START);
        speak();
        return true;
    }

    public static boolean UI_showRouteInfo(int idx) {
        return route != null;
    }

    public static boolean RG_IsAble() {
        return route != null;
    }

    public static boolean RG_IsEndTouchDown() {
        return endTouched;
    }

    public static int RG_GetSequenceNo() {
        return sequenceNo;
    }

    public static int RG_GetTotalDist(int idx) {
        return route != null ? route.total : 0;
    }

    public static int RG_GetTotalTime() {
        return route != null ? travelMinutes(route.total) : 0;
    }

    public static int RG_GetTotalFare() {
        return 0;
    }

    public static int RG_GetPartNum(int idx) {
        return route != null ? route.parts() : 0;
    }

    public static int RG_GetCurrentPart() {
        return route != null ? route.leg(routePartOfCar) : 0;
    }

    public static int RG_GetPastDist() {
        return route != null ? routePast : 0;
    }

    /** The route length left after the part (from its end to the destination). */
    public static double RG_GetPartLength(int part) {
        if (route == null || part < 0 || part >= route.parts()) return 0;
        return route.total - route.toEndOfPart[route.leg(part)];
    }

    public static boolean RG_GetGuideInfo(int part, RG_GUIDE_INFO info, boolean b1, boolean b2) {
        if (route == null || part < 0 || part >= route.parts()) return false;
        int leg = route.leg(part);
        Point from = route.points.get(leg), to = route.points.get(leg + 1);
        info.targIdx = part;
        // from the part's start to the destination: a part's targDist less the next part's is its own length
        // (TmcRecordFormat.calcTargetDistance)
        info.targDist = route.total - (leg > 0 ? route.toEndOfPart[leg - 1] : 0);
        info.targX = to.x;
        info.targY = to.y;
        info.nodeX = from.x;
        info.nodeY = from.y;
        info.length = route.toEndOfPart[leg] - (leg > 0 ? route.toEndOfPart[leg - 1] : 0);
        info.snd_dist = info.length;
        info.rname = to.name;
        info.cname = "";
        info.cpDirName = "";
        info.snd_dir_code = 0;
        // each leg ends at a via (8), a road's point (0) or, the last, at the destination (7), as RouteStep.fillRoadName
        // reads them
        info.snd_info_code = part == 0 ? 7 : to.roadId != 0 ? 0 : 8;
        // a leg between two points of a road runs on it
        boolean onRoad = from.roadId != 0 && from.roadId == to.roadId;
        info.kwt_RoadId = onRoad ? to.roadId : 0;
        info.kwt_kind = onRoad ? to.kind : 0;
        return true;
    }

    public static boolean RG_GetRemainInfo(RG_REMAIN_INFO info) {
        if (route == null) return false;
        info.dist = route.total - routePast;
        info.time = travelMinutes(info.dist);
        Calendar eta = Calendar.getInstance();
        eta.add(Calendar.MINUTE, info.time);
        info.etaTime = eta.get(Calendar.HOUR_OF_DAY) * 10000 + eta.get(Calendar.MINUTE) * 100 + eta.get(Calendar.SECOND);
        return true;
    }

    private static int travelMinutes(int metres) {
        float kmh = gpsSpeed * 3.6f > 5 ? gpsSpeed * 3.6f : DEMO_SPEED_KMH;
        return Math.round(metres / 1000f / kmh * 60);
    }

    /** Puts the car at the point of the route that is the given distance from its start. */
    private static void moveCarAlongRoute(int past) {
        int part = 0;
        while (part < route.parts() - 1 && route.toEndOfPart[part] < past) part++;
        Point from = route.points.get(part), to = route.points.get(part + 1);
        int begin = part > 0 ? route.toEndOfPart[part - 1] : 0;
        int len = route.toEndOfPart[part] - begin;
        double f = len > 0 ? (past - begin) / (double) len : 1;
        routePartOfCar = part;
        routePast = past;
        SYS_SetCarPos(from.x + (int) Math.round((to.x - from.x) * f), from.y + (int) Math.round((to.y - from.y) * f));
    }

    /** Projects the car's GPS position on the nearest leg of the route. */
    private static void followRoute() {
        double best = Double.MAX_VALUE;
        for (int i = 0; i < route.parts(); i++) {
            Point a = route.points.get(i), b = route.points.get(i + 1);
            double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
            double t = len2 > 0 ? Math.max(0, Math.min(1, ((carX - a.x) * dx + (carY - a.y) * dy) / len2)) : 0;
            double d = Math.hypot(a.x + t * dx - carX, a.y + t * dy - carY);
            if (d < best) {
                best = d;
                routePartOfCar = i;
                routePast = (i > 0 ? route.toEndOfPart[i - 1] : 0) + (int) Math.round(t * Math.sqrt(len2));
            }
        }
    }

    /** Puts a simulated drive's car at the point a / b of the way along its route (the demo bar's progress of its max). */
    public static synchronized void RG_DemoScroll(int a, int b) {
        if (route == null || b <= 0) return;
        demoPast = route.total * (double) a / b;
        moveCarAlongRoute((int) demoPast);
    }

    public static void RG_WriteRouteToLog() {
    }

    public static boolean RG_SetGuideTrafficInfo(int count, RG_TRAFFIC_INFO[] infos) {
        put("GuideTrafficInfo", infos);
        return infos != null;
    }

    public static void RG_SetServiceAreaInfo(int idx, String name, String info) {
        put("ServiceAreaInfo" + idx, new String[]{name, info});
    }

    public static boolean TMC_FindInRouteByRoadId(int roadId, double lat, double lon, TMC_ROUTE_INFO info) {
        return false;
    }

    // the route's highway facilities, farthest first; a straight-leg route has no lanes, signposts or junction views
    public static int RG_GetHiwayInfoNum() {
        return route != null ? route.facilities.size() : 0;
    }

    /** The next facility ahead of the car, -1 when none is. */
    public static int RG_GetCurrentHiwayInfoIdx() {
        int idx = -1;
        for (int i = 0; route != null && i < route.facilities.size() && route.facilities.get(i).along >= routePast; i++) idx = i;
        return idx;
    }

    /** distFromStart is counted from the car, as the app adds the distance already driven to it. */
    public static boolean RG_GetHiwayInfo(int idx, RG_HIWAY_INFO info) {
        if (route == null || idx < 0 || idx >= route.facilities.size()) return false;
        Facility f = route.facilities.get(idx);
        info.partIdx = f.part;
        info.group_count = f.part;
        info.distFromStart = f.along - routePast;
        info.szText = f.name;
        info.kind = f.kind;
        info.onRoute = true;
        return true;
    }

    public static int RG_GetHiwayInfoDistanceFromCar(int idx) {
        RG_HIWAY_INFO info = new RG_HIWAY_INFO();
        return RG_GetHiwayInfo(idx, info) ? info.distFromStart : 0;
    }

    public static boolean RG_IsHiway() {
        return false;
    }

    public static boolean RG_IsHiwayOrJC() {
        return false;
    }

    public static boolean RG_IsHiwayOrExpresswayOrJC() {
        return false;
    }

    public static int GUIDE_GetCurrSignpostInfoCount(int type) {
        return 0;
    }

    public static void GUIDE_GetCurrSignpostInfoAt(int index, SIGNPOST_GUIDEINFO info) {
    }

    public static int[] GUIDE_GetCurrentLaneInfo() {
        return new int[0];
    }

    public static void LANE_Reset() {
    }

    public static int GUIDE_GetEntryRemainDist() {
        return 0;
    }

    public static boolean GUIDE_IsInServiceAreaMode() {
        return false;
    }

    public static ROADKILL_GUIDEINFO GUIDE_GetCurrRoadkillInfo() {
        return new ROADKILL_GUIDEINFO();
    }

    public static int GUIDE_Underpass_IsOkay() {
        return 0;
    }

    public static int GUIDE_Underpass_GetNextImage(int imgSize, Bitmap bitmap, WrapInt width, WrapInt height) {
        width.value = 0;
        height.value = 0;
        return -1;
    }

    public static boolean getJunctionViewBitmapInfo(WrapInt type, WrapInt dir, WrapString name) {
        return false;
    }

    public static boolean getJunctionViewBitmap(Bitmap bitmap, WrapInt type, WrapInt dir, WrapString name) {
        return false;
    }

    public static int UI_GetDisplayCPF_Dist() {
        return 0;
    }

    public static int UI_GetDisplayCPF_Limit() {
        return 0;
    }

    public static int UI_GetDisplayCPF_Type() {
        return 0;
    }

    public static void CPF_Reset() {
    }

    public static int UI_GetJunctionDrawDistance() {
        return integer("JunctionDrawDistance", 0);
    }

    public static int UI_GetJunctionViewDistance() {
        return integer("JunctionViewDistance", 0);
    }

    // ---------------- settings ----------------

    public static void GUIDE_SetRoadkillAlarm(boolean on) {
        put("RoadkillAlarm", on);
    }

    public static boolean GUIDE_SYS_IsRoadkillAlarm() {
        return bool("RoadkillAlarm", false);
    }

    public static void GUIDE_EnableADNavi(int type, boolean on) {
        put("ADNavi" + type, on);
    }

    public static boolean GUIDE_GetADICON(int type) {
        return bool("ADNavi" + type, false);
    }

    public static void CAMERA_SetSound(int group, int isSound) {
        put("CameraSound" + group, isSound);
    }

    public static int CAMERA_IsSound(int group) {
        return integer("CameraSound" + group, 1);
    }

    public static void SYS_SetExtInfo(int a, int b, int value) {
        put("ExtInfo" + a + "," + b, value);
    }

    public static void SYS_SetExtInfo(int a, int b, boolean value) {
        put("ExtInfo" + a + "," + b, value ? 1 : 0);
    }

    public static boolean SYS_GetExtInfo(int a, int b) {
        return integer("ExtInfo" + a + "," + b, 0) != 0;
    }

    public static int SYS_GetExtInfo2(int a, int b) {
        return integer("ExtInfo" + a + "," + b, 0);
    }

    public static int SYS_SetExtMode(int mode) {
        int previous = integer("ExtMode", 0);
        put("ExtMode", mode);
        return previous;
    }

    public static void SYS_SetArriveInfoTpe(int type) {
        put("ArriveInfoType", type);
    }

    public static int SYS_GetArriveInfoType() {
        return integer("ArriveInfoType", 0);
    }

    public static void SYS_SetDrawGuideLine(int guideLine) {
        put("GuideLine", guideLine);
    }

    public static int SYS_GetGuideLine() {
        return integer("GuideLine", 0);
    }

    public static void SYS_SetMapColorMode(int mode) {
        put("MapColorMode", mode);
    }

    public static int SYS_GetMapColorMode() {
        return integer("MapColorMode", 0);
    }

    public static void SYS_SetRemindWarningWithCamera(boolean on) {
        put("RemindWarningWithCamera", on);
    }

    public static boolean SYS_GetRemindWarningWithCamera() {
        return bool("RemindWarningWithCamera", false);
    }

    public static void SYS_SetShowMiddleStationFirst(boolean on) {
        put("ShowMiddleStationFirst", on);
    }

    public static boolean SYS_GetShowMiddleStationFirst() {
        return bool("ShowMiddleStationFirst", false);
    }

    public static void SYS_SetShowRoadLimitRuleRingType(int type) {
        put("ShowRoadLimitRuleRingType", type);
    }

    public static int SYS_GetShowRoadLimitRuleRingType() {
        return integer("ShowRoadLimitRuleRingType", 0);
    }

    public static void SYS_SetUsingRoadSign(boolean on) {
        put("UsingRoadSign", on);
    }

    public static boolean SYS_GetUsingRoadSign() {
        return bool("UsingRoadSign", false);
    }

    public static void SYS_SetVoiceLanguageType(int type) {
        put("VoiceLanguageType", type);
    }

    public static int SYS_GetVoiceLanguageType() {
        return integer("VoiceLanguageType", 0);
    }

    public static void SYS_SetHighwayMode(boolean sameRoadOnly) {
        put("HighwayMode", sameRoadOnly);
    }

    public static boolean SYS_IsHighwaySplit() {
        return bool("HighwayMode", false);
    }

    public static void SYS_SetShowLaneInfo(boolean on) {
        put("ShowLaneInfo", on);
    }

    public static boolean SYS_IsShowLaneInfo() {
        return bool("ShowLaneInfo", false);
    }

    public static void SYS_SetUseVoiceGuide(boolean on) {
        put("UseVoiceGuide", on);
    }

    public static boolean SYS_IsUseVoiceGuide() {
        return bool("UseVoiceGuide", true);
    }

    // ---------------- sound ----------------

    /** The engine's sound thread, on which the app plays the prompts it is handed. */
    private static final ExecutorService SOUND = Executors.newSingleThreadExecutor();

    /** The stand-in has no voice: a prompt is handed to the app as sound (onAudioPlayByteArray), a plain tone. */
    public static boolean SND_Play_TTS(String text) {
        if (callback == null || text == null) return false;
        speak();
        return true;
    }

    private static void speak() {
        EngineCallback to = callback;
        if (to != null && bool("UseVoiceGuide", true)) SOUND.execute(() -> to.onAudioPlayByteArray(tone()));
    }

    /** Half a second of a 440 Hz tone as a WAV file: 16-bit mono PCM at 16 kHz. */
    private static byte[] tone() {
        int rate = 16000, samples = rate / 2;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    public static short[] SND_GetTTSBuffer(String msg) {
        return null;
    }

    public static byte[] SND_GetTTSByteArray(String msg) {
        return null;
    }

    public static short[] SND_GetRecordWave(int format) {
        return new short[0];
    }

    public static int SND_GetGsdOffset(String path, int ttsModelId, WrapLong offset, WrapLong length) {
        offset.value = 0;
        length.value = 0;
        return -1;
    }

    /** The TTS voices of the data file's T rows, grouped by their category in the order they come. */
    public static List<TtsModelCategory> SND_TTS_GetModelCategory() {
        Map<String, List<TtsVoiceModel>> models = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        for (String[] f : Ndb.voices) {
            names.put(f[1], f[2]);
            models.computeIfAbsent(f[1], id -> new ArrayList<>()).add(new TtsVoiceModel(f[3], f[4], false));
        }
        List<TtsModelCategory> categories = new ArrayList<>();
        for (String id : models.keySet()) categories.add(new TtsModelCategory(names.get(id), id, models.get(id)));
        return categories;
    }

    public static void SND_TTS_SelectModel(String modelId) {
        put("TtsModel", modelId);
    }

    public static void SND_SetCapkey(String capKey) {
        put("TtsCapkey", capKey);
    }

    public static void SND_TTS_SetVolumn(int volume) {
        put("TtsVolume", volume);
    }

    public static int SND_TTS_GetVolumn() {
        return integer("TtsVolume", 100);
    }

    public static int SND_TTS_IsError(int index) {
        return 0;
    }

    // ---------------- NDB: POI, area and kind look-ups ----------------

    public static byte[] GetIconBits(String iconName, ICON_INFO info) {
        return null;
    }

    public static boolean NDB_Open(int db) {
        Ndb.db = db;
        return true;
    }

    public static void NDB_Close() {
        NDB_Clear();
    }

    public static int NDB_GetMethod() {
        return Ndb.db;
    }

    public static void NDB_Clear() {
        Ndb.results.clear();
    }

    public static void NDB_Param_Reset() {
        Ndb.name1 = "";
        Ndb.name2 = "";
        Ndb.admins.clear();
        Ndb.kinds.clear();
        Ndb.radiusX = Ndb.radiusY = -1;
        Ndb.radius = 0;
        Ndb.exactMatch = false;
    }

    public static void NDB_Param_SetName(String name1, String name2) {
        Ndb.name1 = name1 == null ? "" : name1;
        Ndb.name2 = name2 == null ? "" : name2;
    }

    public static void NDB_Param_AddAdmin(int adminIdx) {
        if (adminIdx >= 0) Ndb.admins.add(adminIdx);
    }

    public static void NDB_Param_AddKind(int kindIdx) {
        if (kindIdx >= 0) Ndb.kinds.add(kindIdx);
    }

    public static void NDB_Param_SetRadius(int x, int y, int radius) {
        Ndb.radiusX = x;
        Ndb.radiusY = y;
        Ndb.radius = radius;
    }

    public static void NDB_Param_SetExactMatch(boolean exact) {
        Ndb.exactMatch = exact;
    }

    public static int NDB_MakeTelSearchString(String tel) {
        String digits = tel == null ? "" : tel.replaceAll("[^0-9]", "");
        NDB_Param_SetName(digits, "");
        Ndb.byTel = true;
        return digits.length();
    }

    /** Runs the search with the parameters set; returns the number of results found. */
    public static int NDB_SearchStart(int db, int maxCount, int option) {
        Ndb.db = db;
        Ndb.maxCount = maxCount;
        Ndb.search(false);
        return Ndb.results.size();
    }

    /** Searches the POIs within the radius of the route's legs. */
    public static int NDB_SearchAlongRoute(int db, int maxCount, int radius, int option1, int option2) {
        Ndb.db = db;
        Ndb.maxCount = maxCount;
        Ndb.alongRouteRadius = radius > 0 ? radius : 1000;
        Ndb.search(route != null);
        return Ndb.results.size();
    }

    public static int NDB_SearchNext(int db, int maxCount) {
        return 0;
    }

    public static int NDB_Result_SetType(int type) {
        Ndb.resultType = type;
        return Ndb.list().size();
    }

    public static int NDB_Result_GetType() {
        return Ndb.resultType;
    }

    public static int NDB_Result_GetCount() {
        return Ndb.list().size();
    }

    public static int NDB_Result_GetMaxCount() {
        return Ndb.maxCount;
    }

    public static boolean NDB_Result_IsSearchDone() {
        return true;
    }

    public static boolean NDB_Result_GetItem(int index, NDB_RESULT item) {
        List<NDB_RESULT> list = Ndb.list();
        if (index < 0 || index >= list.size()) return false;
        Ndb.copy(list.get(index), item);
        return true;
    }

    /** The index-th place of a result group (a chain's branches, nearest first). */
    public static boolean NDB_Result_Group_GetItem(int groupIdx, int index, NDB_RESULT item) {
        if (groupIdx < 0 || groupIdx >= Ndb.groups.size() || index < 0 || index >= Ndb.groups.get(groupIdx).size()) {
            return false;
        }
        Ndb.copy(Ndb.groups.get(groupIdx).get(index), item);
        return true;
    }

    /** The start and length of the searched name within str. */
    public static void NDB_Reult_StringMark(String str, int a, int b, WrapInt start, WrapInt length) {
        int at = str == null || Ndb.name1.isEmpty() ? -1 : str.toUpperCase(Locale.ROOT).indexOf(Ndb.name1);
        start.value = Math.max(0, at);
        length.value = at < 0 ? 0 : Ndb.name1.length();
    }

    public static int NDB_MakeDistance(int x, int y) {
        IPOINT from = SYS_GetCarPos_ForSearch();
        return distance(from.x, from.y, x, y);
    }

    public static int NDB_MakeDirectionAngle(int x, int y) {
        IPOINT from = SYS_GetCarPos_ForSearch();
        return bearing(from.x, from.y, x, y);
    }

    /** The characters that follow the typed text in the POI names. */
    public static char[] NDB_SearchPoiCandidate(String typed, int maxRow) {
        LinkedHashSet<Character> next = new LinkedHashSet<>();
        String key = typed == null ? "" : typed.toUpperCase(Locale.ROOT);
        for (Ndb.Poi p : Ndb.pois) {
            String name = (p.name1 + p.name2).toUpperCase(Locale.ROOT);
            int at = name.indexOf(key);
            if (at >= 0 && at + key.length() < name.length()) next.add(name.charAt(at + key.length()));
            if (maxRow > 0 && next.size() >= maxRow) break;
        }
        char[] out = new char[next.size()];
        int i = 0;
        for (char c : next) out[i++] = c;
        return out;
    }

    public static char[] NDB_SearchAddressCandidate(String typed, int maxRow) {
        LinkedHashSet<Character> next = new LinkedHashSet<>();
        String key = typed == null ? "" : typed;
        for (Ndb.Poi p : Ndb.pois) {
            int at = p.address.indexOf(key);
            if (at >= 0 && at + key.length() < p.address.length()) next.add(p.address.charAt(at + key.length()));
            if (maxRow > 0 && next.size() >= maxRow) break;
        }
        char[] out = new char[next.size()];
        int i = 0;
        for (char c : next) out[i++] = c;
        return out;
    }

    /** The characters the data file's phonetic rows (B) give that key code, in their order. */
    public static char[] NDB_Bopomofo_GetChinese(String keyCode) {
        StringBuilder out = new StringBuilder();
        for (String[] f : Ndb.phonetic) if (f[2].equals(keyCode)) out.append(f[1]);
        return out.toString().toCharArray();
    }

    public static boolean NDB_Poi_GetBody(int bodyIdx, NDB_POI_BODY_INFO body) {
        if (bodyIdx < 0 || bodyIdx >= Ndb.pois.size()) return false;
        Ndb.Poi p = Ndb.pois.get(bodyIdx);
        body.name1 = p.name1;
        body.name2 = p.name2;
        body.kind_idx = p.kind;
        body.brd_idx = p.brand;
        body.admin_idx = p.area;
        body.address = p.address;
        body.tel = p.tel;
        body.ubcode = p.ubcode;
        body.roadid_and_se = p.roadId;
        return true;
    }

    public static int NDB_Poi_GetMultiKindCount(int bodyIdx) {
        return bodyIdx >= 0 && bodyIdx < Ndb.pois.size() ? 1 : 0;
    }

    public static int NDB_Poi_GetMultiKind(int bodyIdx, int index) {
        return index == 0 && bodyIdx >= 0 && bodyIdx < Ndb.pois.size() ? Ndb.pois.get(bodyIdx).kind : -1;
    }

    public static int NDB_Poi_GetSlave_count(int bodyIdx) {
        return 0;
    }

    public static int NDB_Poi_GetSlave(int bodyIdx, int index, WrapInt slave) {
        return -1;
    }

    /** parent -1 lists the top kinds, which are the first indices. */
    public static int NDB_Kind_GetChildNum(int parent) {
        return Ndb.childKinds(parent).size();
    }

    public static void NDB_Kind_GetChildInfo(int parent, int index, NDB_KIND_INFO info) {
        List<Integer> children = Ndb.childKinds(parent);
        if (index >= 0 && index < children.size()) NDB_Kind_GetInfo(children.get(index), info);
    }

    public static boolean NDB_Kind_GetInfo(int kindIdx, NDB_KIND_INFO info) {
        if (kindIdx < 0 || kindIdx >= Ndb.kindList.size()) return false;
        List<Integer> chain = Ndb.kindChain(kindIdx);
        info.kind_code = Ndb.kindList.get(kindIdx).code;
        info.kind1_name = Ndb.kindList.get(chain.get(0)).name;
        info.kind2_name = chain.size() > 1 ? Ndb.kindList.get(chain.get(1)).name : "";
        info.kind3_name = chain.size() > 2 ? Ndb.kindList.get(chain.get(2)).name : "";
        info.kind2_idx = chain.size() > 1 ? chain.get(1) : -1;
        info.kind3_idx = chain.size() > 2 ? chain.get(2) : -1;
        return true;
    }

    public static int NDB_Kind_GetName(int kindIdx, WrapString name1, WrapString name2, WrapString name3, int level) {
        NDB_KIND_INFO info = new NDB_KIND_INFO();
        if (!NDB_Kind_GetInfo(kindIdx, info)) return 0;
        name1.value = info.kind1_name;
        name2.value = info.kind2_name;
        name3.value = info.kind3_name;
        return Ndb.kindChain(kindIdx).size();
    }

    public static int NDB_Kind_FindByCode(int code) {
        for (int i = 0; i < Ndb.kindList.size(); i++) {
            if (Ndb.kindList.get(i).code == code) return i;
        }
        return -1;
    }

    public static int NDB_Kind_GetCode(int kindIdx) {
        return kindIdx >= 0 && kindIdx < Ndb.kindList.size() ? Ndb.kindList.get(kindIdx).code : 0;
    }

    public static boolean NDB_Kind_IsNotUsed(int code) {
        return false;
    }

    /** parent -1 lists the top areas (cities). */
    public static int NDB_Admin_GetChildNum(int db, int parent) {
        return Ndb.childAreas(parent).size();
    }

    /** Fills info with the parent's index-th child area and returns that area's index. */
    public static int NDB_Admin_GetChildInfo(int db, int parent, int index, NDB_ADMIN_INFO info) {
        List<Integer> children = Ndb.childAreas(parent);
        if (index < 0 || index >= children.size()) return -1;
        NDB_Admin_GetInfo(db, children.get(index), info);
        return children.get(index);
    }

    public static boolean NDB_Admin_GetInfo(int db, int areaIdx, NDB_ADMIN_INFO info) {
        if (areaIdx < 0 || areaIdx >= Ndb.areas.size()) return false;
        List<Integer> chain = Ndb.areaChain(areaIdx);
        info.admin_idx = areaIdx;
        info.admin1_idx = chain.get(0);
        info.admin2_idx = chain.size() > 1 ? chain.get(1) : -1;
        info.admin3_idx = chain.size() > 2 ? chain.get(2) : -1;
        info.admin1_name = Ndb.areas.get(chain.get(0)).name;
        info.admin2_name = chain.size() > 1 ? Ndb.areas.get(chain.get(1)).name : "";
        info.admin3_name = chain.size() > 2 ? Ndb.areas.get(chain.get(2)).name : "";
        return true;
    }

    public static int NDB_Admin_GetName(int db, int areaIdx, WrapString name, int level) {
        name.value = areaIdx >= 0 && areaIdx < Ndb.areas.size() ? Ndb.areaName(areaIdx) : "";
        return name.value.length();
    }

    /** The area with this code (a postal or area code of the data), or -1. */
    public static int NDB_Admin_FindByCode(int db, String code) {
        for (int i = 0; i < Ndb.areas.size(); i++) {
            if (Ndb.areas.get(i).code.equals(code)) return i;
        }
        return -1;
    }

    public static boolean NDB_Admin_IsInputed(int db, int a, int b) {
        return false;
    }

    /**
     * The look-up data, read from ndb.txt (tab-separated; # starts a comment):
     * V version | H lon lat (the start position) | K code parentCode(or -) name |
     * A code parentCode(or -) name lon lat | P name1 name2 kindCode brandCode areaCode lon lat tel address ubcode roadId |
     * T ttsCategoryId category ttsModelId voiceName | X road1 road2 areaCode lon lat (a crossing, database 4)
     */
    static final class Ndb {
        static final class Kind {
            int code, parent = -1;
            String name;
        }

        static final class Area {
            String code, name;
            int parent = -1, x, y;
        }

        static final class Poi {
            String name1, name2, tel, address, ubcode;
            int kind, brand, area, x, y, roadId;
        }

        static final List<Kind> kindList = new ArrayList<>();
        static final List<Area> areas = new ArrayList<>();
        static final List<Poi> pois = new ArrayList<>();
        /** The X rows, the crossings of two roads (name1, name2), which database 4 answers. */
        static final List<Poi> crossings = new ArrayList<>();
        static final List<String[]> voices = new ArrayList<>();
        /** The F rows, the highway facilities: name kind lon lat. */
        static final List<String[]> facilities = new ArrayList<>();
        /** The R rows, points of the roads a route runs on: roadId kind name lon lat. */
        static final List<String[]> roads = new ArrayList<>();
        /** The B rows, a character of the place and road names with its phonetic key code. */
        static final List<String[]> phonetic = new ArrayList<>();
        static String version = "";
        static int homeX, homeY;

        // search parameters and results
        static int db, maxCount = 200, resultType, radiusX = -1, radiusY = -1, radius, alongRouteRadius;
        static String name1 = "", name2 = "";
        static boolean exactMatch, byTel;
        static final List<Integer> admins = new ArrayList<>();
        static final List<Integer> kinds = new ArrayList<>();
        /** The groups of the last keyword search (database 0), by group index. */
        static final List<List<NDB_RESULT>> groups = new ArrayList<>();
        /** Result lists by result type: 2 lists the matching addresses, 3 the matching areas, every other type the matching POIs. */
        static final Map<Integer, List<NDB_RESULT>> results = new HashMap<>();

        static List<NDB_RESULT> list() {
            List<NDB_RESULT> list = results.get(resultType == 3 || resultType == 2 ? resultType : 0);
            return list != null ? list : Collections.<NDB_RESULT>emptyList();
        }

        static void load(String dataPath) {
            kindList.clear();
            areas.clear();
            pois.clear();
            crossings.clear();
            voices.clear();
            facilities.clear();
            roads.clear();
            phonetic.clear();
            if (dataPath == null) return;
            File file = new File(dataPath, "ndb.txt");
            if (!file.exists()) installOwnCopy(file);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8))) {
                List<String[]> kindRows = new ArrayList<>(), areaRows = new ArrayList<>(), poiRows = new ArrayList<>(),
                        crossingRows = new ArrayList<>();
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\t", -1);
                    switch (f[0]) {
                        case "V": version = f[1]; break;
                        case "H": homeX = toMapX(num(f[1]), num(f[2])); homeY = toMapY(num(f[1]), num(f[2])); break;
                        case "K": kindRows.add(f); break;
                        case "A": areaRows.add(f); break;
                        case "P": poiRows.add(f); break;
                        case "T": voices.add(f); break;
                        case "F": facilities.add(f); break;
                        case "R": roads.add(f); break;
                        case "X": crossingRows.add(f); break;
                        case "B": phonetic.add(f); break;
                        default: break;
                    }
                }
                // top kinds first, so that kind indices 0.. are the top kinds
                kindRows.sort((a, b) -> Boolean.compare(!a[2].equals("-"), !b[2].equals("-")));
                for (String[] f : kindRows) {
                    Kind k = new Kind();
                    k.code = Integer.parseInt(f[1]);
                    k.name = f[3];
                    kindList.add(k);
                }
                for (int i = 0; i < kindRows.size(); i++) {
                    String parent = kindRows.get(i)[2];
                    if (!parent.equals("-")) kindList.get(i).parent = NDB_Kind_FindByCode(Integer.parseInt(parent));
                }
                for (String[] f : areaRows) {
                    Area a = new Area();
                    a.code = f[1];
                    a.name = f[3];
                    a.x = toMapX(num(f[4]), num(f[5]));
                    a.y = toMapY(num(f[4]), num(f[5]));
                    areas.add(a);
                }
                for (int i = 0; i < areaRows.size(); i++) {
                    String parent = areaRows.get(i)[2];
                    if (!parent.equals("-")) areas.get(i).parent = NDB_Admin_FindByCode(0, parent);
                }
                for (String[] f : poiRows) {
                    Poi p = new Poi();
                    p.name1 = f[1];
                    p.name2 = f[2];
                    p.kind = NDB_Kind_FindByCode(Integer.parseInt(f[3]));
                    p.brand = f[4].isEmpty() ? -1 : NDB_Kind_FindByCode(Integer.parseInt(f[4]));
                    p.area = NDB_Admin_FindByCode(0, f[5]);
                    p.x = toMapX(num(f[6]), num(f[7]));
                    p.y = toMapY(num(f[6]), num(f[7]));
                    p.tel = f[8];
                    p.address = f[9];
                    p.ubcode = f[10];
                    p.roadId = f[11].isEmpty() ? 0 : Integer.parseInt(f[11]);
                    pois.add(p);
                }
                for (String[] f : crossingRows) {
                    Poi c = new Poi();
                    c.name1 = f[1];
                    c.name2 = f[2];
                    c.area = NDB_Admin_FindByCode(0, f[3]);
                    c.x = toMapX(num(f[4]), num(f[5]));
                    c.y = toMapY(num(f[4]), num(f[5]));
                    crossings.add(c);
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }

        private static double num(String s) {
            return Double.parseDouble(s);
        }

        /** Puts the stand-in's own data file of that name (from stubs/engine-data, on the class path) in its place. */
        static void installOwnCopy(File file) {
            try (InputStream in = citus_api.class.getResourceAsStream(file.getName())) {
                if (in == null) return;
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n = in.read(buf); n > 0; n = in.read(buf)) out.write(buf, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        static List<Integer> kindChain(int idx) {
            List<Integer> chain = new ArrayList<>();
            for (int k = idx; k >= 0; k = kindList.get(k).parent) chain.add(0, k);
            return chain;
        }

        static List<Integer> areaChain(int idx) {
            List<Integer> chain = new ArrayList<>();
            for (int a = idx; a >= 0; a = areas.get(a).parent) chain.add(0, a);
            return chain;
        }

        static List<Integer> childKinds(int parent) {
            List<Integer> out = new ArrayList<>();
            for (int i = 0; i < kindList.size(); i++) if (kindList.get(i).parent == parent) out.add(i);
            return out;
        }

        static List<Integer> childAreas(int parent) {
            List<Integer> out = new ArrayList<>();
            for (int i = 0; i < areas.size(); i++) if (areas.get(i).parent == parent) out.add(i);
            return out;
        }

        static String areaName(int idx) {
            StringBuilder sb = new StringBuilder();
            for (int a : areaChain(idx)) {
                if (sb.length() > 0) sb.append(',');
                sb.append(areas.get(a).name);
            }
            return sb.toString();
        }

        static int nearestArea(int x, int y, double within) {
            int best = -1;
            double bestDist = within;
            for (int i = 0; i < areas.size(); i++) {
                // the smallest areas (those without children) are compared
                if (!childAreas(i).isEmpty()) continue;
                double d = distance(x, y, areas.get(i).x, areas.get(i).y);
                if (d < bestDist) {
                    best = i;
                    bestDist = d;
                }
            }
            return best;
        }

        static int nearestPoi(int x, int y, double within) {
            int best = -1;
            double bestDist = within;
            for (int i = 0; i < pois.size(); i++) {
                double d = distance(x, y, pois.get(i).x, pois.get(i).y);
                if (d <= bestDist) {
                    best = i;
                    bestDist = d;
                }
            }
            return best;
        }

        private static boolean inAreas(int area) {
            if (admins.isEmpty()) return true;
            return area >= 0 && !Collections.disjoint(admins, areaChain(area));
        }

        private static boolean inKinds(Poi p) {
            if (kinds.isEmpty()) return true;
            return (p.kind >= 0 && !Collections.disjoint(kinds, kindChain(p.kind)))
                    || (p.brand >= 0 && kinds.contains(p.brand));
        }

        /** A name in quick-pin phonetic symbols: each character's first symbol (B rows), other characters as written. */
        private static String initials(String name) {
            StringBuilder initials = new StringBuilder();
            for (char ch : name.toCharArray()) {
                char initial = ch;
                for (String[] f : phonetic) if (f[1].charAt(0) == ch) initial = f[2].charAt(0);
                initials.append(initial);
            }
            return initials.toString();
        }

        /** A name (a road's, a place's, a street's) holds the typed name, as written or in quick pin. */
        private static boolean spells(String road, String typed) {
            return road.contains(typed) || initials(road).contains(typed);
        }

        private static boolean nameMatches(String text) {
            if (name1.isEmpty()) return true;
            String t = text.toUpperCase(Locale.ROOT);
            return exactMatch ? t.equals(name1) : spells(t, name1);
        }

        private static double distanceToRoute(int x, int y) {
            double best = Double.MAX_VALUE;
            for (int i = 0; i < route.parts(); i++) {
                Point a = route.points.get(i), b = route.points.get(i + 1);
                double dx = b.x - a.x, dy = b.y - a.y, len2 = dx * dx + dy * dy;
                double t = len2 > 0 ? Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / len2)) : 0;
                best = Math.min(best, Math.hypot(a.x + t * dx - x, a.y + t * dy - y));
            }
            return best;
        }

        /**
         * Fills the POI list (matching name, kind, area, radius; for database 4 the crossings) and the area list
         * (matching name), nearest first.
         */
        static void search(boolean alongRoute) {
            results.clear();
            IPOINT centre = radiusX >= 0 ? new IPOINT(radiusX, radiusY) : SYS_GetCarPos_ForSearch();
            if (db == 4) {
                // the crossings of a road named like name1 with one named like name2, in either order, answered in the typed order
                List<NDB_RESULT> found = new ArrayList<>();
                for (Poi c : crossings) {
                    boolean typedOrder = spells(c.name1, name1) && spells(c.name2, name2);
                    boolean named = typedOrder || spells(c.name2, name1) && spells(c.name1, name2);
                    if (!named || !inAreas(c.area)) continue;
                    NDB_RESULT r = result(c.x, c.y, typedOrder ? c.name1 : c.name2, typedOrder ? c.name2 : c.name1,
                            distance(centre.x, centre.y, c.x, c.y), centre);
                    r.admin_idx = c.area;
                    found.add(r);
                }
                results.put(0, nearestFirst(found));
                return;
            }
            List<NDB_RESULT> poiResults = new ArrayList<>(), addressResults = new ArrayList<>();
            boolean numbered = name1.matches(".*[0-9].*");
            for (int i = 0; i < pois.size(); i++) {
                Poi p = pois.get(i);
                // an address search's result is a street address that holds the name or that the name holds, named by it;
                // a name without a number finds the street (the address up to its number), once
                if (db == 0 && !name1.isEmpty() && inAreas(p.area)) {
                    String named = numbered ? p.address : p.address.replaceFirst("[0-9].*", "");
                    if ((holdsAddress(p) || spells(named.toUpperCase(Locale.ROOT), name1))
                            && addressResults.stream().noneMatch(r -> r.name1.equals(named))) {
                        NDB_RESULT a = result(p.x, p.y, named, "", distance(centre.x, centre.y, p.x, p.y), centre);
                        a.admin_idx = p.area;
                        addressResults.add(a);
                    }
                }
                // database 2 is the phone database: its name is the number's digits
                String text = db == 3 ? p.ubcode : byTel || db == 2 ? p.tel.replaceAll("[^0-9]", "") : p.name1 + p.name2;
                if ((!nameMatches(text) && !(db == 0 && holdsAddress(p))) || !inKinds(p) || !inAreas(p.area)) continue;
                if (!name2.isEmpty() && !p.address.toUpperCase(Locale.ROOT).contains(name2)
                        && !p.name2.toUpperCase(Locale.ROOT).contains(name2)) continue;
                int dist = distance(centre.x, centre.y, p.x, p.y);
                if (radius > 0 && dist > radius) continue;
                if (alongRoute && distanceToRoute(p.x, p.y) > alongRouteRadius) continue;
                NDB_RESULT r = result(p.x, p.y, p.name1, p.name2, dist, centre);
                r.body_idx = i;
                r.admin_idx = p.area;
                r.roadid_and_se = p.roadId;
                r.brd_code = p.brand >= 0 ? kindList.get(p.brand).code : 0;
                poiResults.add(r);
            }
            List<NDB_RESULT> areaResults = new ArrayList<>();
            if (!name1.isEmpty() && !byTel && db != 3) {
                for (int i = 0; i < areas.size(); i++) {
                    Area a = areas.get(i);
                    if (!nameMatches(a.name) || !inAreas(i)) continue;
                    NDB_RESULT r = result(a.x, a.y, a.name, "", distance(centre.x, centre.y, a.x, a.y), centre);
                    r.admin_idx = i;
                    areaResults.add(r);
                }
            }
            byTel = false;
            results.put(0, db == 0 ? grouped(nearestFirst(poiResults)) : nearestFirst(poiResults));
            results.put(2, nearestFirst(addressResults));
            results.put(3, nearestFirst(areaResults));
        }

        /** An address names a place when it holds the place's street address and is a part of its areas + street. */
        private static boolean holdsAddress(Poi p) {
            String full = (areaName(p.area).replace(",", "") + p.address).toUpperCase(Locale.ROOT);
            return !p.address.isEmpty() && name1.contains(p.address.toUpperCase(Locale.ROOT)) && full.contains(name1);
        }

        /** The places of one brand (a chain's branches) found together stand as one result, their group. */
        private static List<NDB_RESULT> grouped(List<NDB_RESULT> found) {
            groups.clear();
            Map<Integer, List<NDB_RESULT>> byBrand = new java.util.LinkedHashMap<>();
            for (NDB_RESULT r : found) {
                int brand = pois.get(r.body_idx).brand;
                byBrand.computeIfAbsent(brand >= 0 ? brand : -1 - r.body_idx, k -> new ArrayList<>()).add(r);
            }
            List<NDB_RESULT> out = new ArrayList<>();
            for (Map.Entry<Integer, List<NDB_RESULT>> e : byBrand.entrySet()) {
                List<NDB_RESULT> branches = e.getValue();
                if (e.getKey() < 0 || branches.size() < 2) {
                    out.addAll(branches);
                    continue;
                }
                NDB_RESULT g = new NDB_RESULT();
                copy(branches.get(0), g);
                g.name1 = kindList.get(e.getKey()).name;
                g.name2 = "";
                g.name1_len = g.name1.length();
                g.ch_seq = matchAt(g.name1);
                g.group_idx = groups.size();
                g.group_count = branches.size();
                groups.add(branches);
                out.add(g);
            }
            return out;
        }

        /** Where the search text stands in a name, spelt or by its initials; 0 where it doesn't. */
        private static int matchAt(String name) {
            String full = name.toUpperCase(Locale.ROOT);
            int at = full.indexOf(name1);
            return Math.max(0, at >= 0 ? at : initials(full).indexOf(name1));
        }

        private static NDB_RESULT result(int x, int y, String n1, String n2, int dist, IPOINT centre) {
            NDB_RESULT r = new NDB_RESULT();
            r.x = x;
            r.y = y;
            r.name1 = n1;
            r.name2 = n2;
            r.name1_len = n1.length();
            r.ch_seq = matchAt(n1 + n2);
            r.distance = dist;
            r.angle = (short) bearing(centre.x, centre.y, x, y);
            return r;
        }

        private static List<NDB_RESULT> nearestFirst(List<NDB_RESULT> list) {
            list.sort((a, b) -> Integer.compare(a.distance, b.distance));
            return maxCount > 0 && list.size() > maxCount ? new ArrayList<>(list.subList(0, maxCount)) : list;
        }

        static void copy(NDB_RESULT from, NDB_RESULT to) {
            to.x = from.x;
            to.y = from.y;
            to.name1 = from.name1;
            to.name2 = from.name2;
            to.name1_len = from.name1_len;
            to.distance = from.distance;
            to.angle = from.angle;
            to.body_idx = from.body_idx;
            to.admin_idx = from.admin_idx;
            to.brd_code = from.brd_code;
            to.roadid_and_se = from.roadid_and_se;
            to.ch_seq = from.ch_seq;
            to.group_idx = from.group_idx;
            to.group_count = from.group_count;
        }
    }
}
