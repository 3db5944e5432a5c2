/*
 * Turns navigation samples into the comma-separated, mostly hexadecimal text that TmcSampleThread
 * caches and uploads. There are two record kinds. Speed records come from a finished road segment,
 * through toSpeedRecord and then formatSpeedRecord. Location records come from a GPS fix and a
 * map-match result, through buildCacheRecord and then formatCacheRecord. MapGridPoint scales
 * coordinates to integer micro-degrees, and the network code comes from the vehicle type index
 * mapped through convertRoadKind.
 */
package app.settings;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;

import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;

import map.vehicle.FileRecord;
import map.vehicle.SessionStats;

import nav.guide.RawGuideInfo;

public abstract class TmcRecordFormat {

    /**
     * Field order is count, total and errors in hex, then duration in decimal seconds, the network
     * code in decimal, and flags and status in hex. For example, count 255, total 60, errors 30,
     * duration 90000, code 5, flags -7 and status 40 give FF,3C,1E,90,5,FFFFFFF9,28.
     */
    static public String formatSpeedRecord(SessionStats record, int networkCode) {
        String count = toHex(record.count);
        String total = toHex(record.total);
        String errors = toHex(record.errors);
        String duration = toSeconds(record.duration);

        String row = count + "," + total + "," + errors + "," + duration;

        row += "," + networkCode; // not in hex format

        String flags = toHex(record.flags);
        row += "," + flags;

        String status = toHex(record.status);
        row += "," + status;

        return row;
    }

    /**
     * Uses FileRecord fields as slots. lastModified holds elapsed realtime, title the
     * matched-location text, author the hex network code, fileSize the fix time in milliseconds,
     * and path the raw location text.
     */
    public static FileRecord buildCacheRecord(MAP_MATCH_RESULT_INFO mapMatchInfo, Location location, int networkCode, long elapsedTime, int curTmcSpeed) {
        int tmcRoadId = getRoadId(mapMatchInfo);

        FileRecord lastLog = new FileRecord();
        lastLog.lastModified = elapsedTime; // milliseconds
        lastLog.title = formatMatchedLocation(mapMatchInfo, location, tmcRoadId, curTmcSpeed);
        lastLog.author = toHex(networkCode);
        lastLog.fileSize = location.getTime(); //  milliseconds
        lastLog.path = formatLocation(location);

        return lastLog;
    }

    public static String formatCacheRecord(FileRecord cache) {
        String timeStamp = "";

        // Takes the fix time if it exceeds the threshold, otherwise the stored elapsed time,
        // otherwise the wall clock. The chosen millisecond value is written as whole seconds.
        if (cache.fileSize > 1420070400)
            timeStamp += toSeconds(cache.fileSize);
        else if (cache.lastModified > 1420070400)
            timeStamp += toSeconds(cache.lastModified);
        else
            timeStamp += toSeconds(System.currentTimeMillis());

        return formatRecordLine(cache, timeStamp);
    }

    static public String formatRecordLine(FileRecord cache, String timeStamp) {
        StringBuilder builder = new StringBuilder();
        builder.append(cache.title);
        builder.append(",").append(timeStamp);
        builder.append(",").append(cache.author);
        builder.append(",").append(cache.path);
        return builder.toString();
    }

    private static String toHex(int number) {
        return String.format("%X", number);
    }

    /**
     * Integer division truncates, so 1999 ms gives "1".
     */
    static public String toSeconds(long milliseconds) {
        String seconds = "";
        try {
            seconds = String.valueOf(milliseconds / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return seconds;
    }

    /**
     * For parts after the first, returns this part's targDist minus the previous part's. For
     * example, 1500 − 1200 gives 300. A result of −1 or less, such as 1000 − 1200, falls back to
     * the current targDist of 1000. Part 0 always returns 1.
     */
    static public double calcTargetDistance(int part, RG_GUIDE_INFO guideInfo) {
        RG_GUIDE_INFO _prev = new RG_GUIDE_INFO();
        if (part != 0) {
            EngineApi.RG_GetGuideInfo(part - 1, _prev,
                    true, true);
            double result = guideInfo.targDist - _prev.targDist;
            double MAX_TARGET_DIST = 1; // for error
            if (result <= -MAX_TARGET_DIST) // for error
                result = guideInfo.targDist; // for error

            return result;
        } else {
            return 1;
        }
    }

    /**
     * Encodes direction in the sign: the road id is positive when link_dir > 0 and negated
     * otherwise. A null argument yields 0.
     */
    static public int getRoadId(MAP_MATCH_RESULT_INFO mapMatchInfo) {
        if (mapMatchInfo == null)
            return 0;

        if (mapMatchInfo.link_dir > 0)
            return mapMatchInfo.kwt_roadId;
        else
            return mapMatchInfo.kwt_roadId * -1;
    }

    /**
     * Produces latitude and longitude in hex micro-degrees, followed by the bearing truncated to
     * whole degrees. For example, latitude 37.5 with bearing 90.7 gives 23C3460 and 5A. A null
     * location is caught, and null is returned.
     */
    public static String formatLocation(Location location) {
        String locationGrid = null;

        try {
            MapGridPoint mapGridPt = new MapGridPoint(
                    location.getLatitude(), location.getLongitude());

            int x = mapGridPt.getX();
            int y = mapGridPt.getY();
            int b = (int) location.getBearing();

            locationGrid = String.format("%X,%X,%X", x, y, b);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        return locationGrid;
    }

    /**
     * Uses the engine's matched map point converted to WGS84 when is_match is 1, and the raw fix
     * otherwise. All four fields are hex, so a negative road id such as −3 appears as FFFFFFFD.
     */
    public static String formatMatchedLocation(MAP_MATCH_RESULT_INFO mapMatchInfo, Location location, int roadId, int tmcSpeed) {
        int x, y;
        if (mapMatchInfo != null && mapMatchInfo.is_match == 1) {
            GeoPoint pt = CitusApi.PROJ_MaptoWGS84((int) mapMatchInfo.x, (int) mapMatchInfo.y);
            MapGridPoint mapGridPt = new MapGridPoint(pt.getX(), pt.getY());
            x = mapGridPt.getX();
            y = mapGridPt.getY();
        } else {
            MapGridPoint mapGridPt = new MapGridPoint(location.getLatitude(), location.getLongitude());
            x = mapGridPt.getX();
            y = mapGridPt.getY();
        }

        String loc = String.format("%X,%X,%X,%X", x, y, roadId, tmcSpeed);

        return loc;
    }

    /**
     * Stores the finished segment in SessionStats slots. count holds the old road id, flags the
     * new one, duration the wall-clock start, errors the segment time, total the derived speed and
     * status the traffic value. For example, targetDistance 500 over 30000 ms gives total 500 ×
     * 3600 / 30000 = 60 and errors 30.
     */
    public static SessionStats toSpeedRecord(TmcSampleThread.TmcRoadState roadState, int tmcRoadId, int trafficValue) {
        SessionStats speedRecord = new SessionStats();

        speedRecord.count = roadState.roadId; // LINK DATA

        speedRecord.flags = tmcRoadId; // LINK DATA

        speedRecord.duration = roadState.timestamp;

        speedRecord.errors = (int) (roadState.changeTime - roadState.startTime); // Use [Duration(millisecond)]
        // Clamped to 1 ms so the speed division below never divides by zero.
        if (speedRecord.errors == 0) speedRecord.errors = 1;

        speedRecord.total = (int) ((roadState.targetDistance * 3600.0) /
                (double) speedRecord.errors); // KM Per HOUR

        // Converted to whole seconds only after the speed is computed. Segments under one second
        // are stored as 1.
        speedRecord.errors = (int) (speedRecord.errors / 1000F); // Use [Duration(Second)]
        if (speedRecord.errors == 0) speedRecord.errors = 1;

        speedRecord.status = trafficValue; // KM Per HOUR

        return speedRecord;
    }

    /**
     * Returns −1 unless fresh traffic was fetched.
     */
    static int getGuideValue(boolean isFetchedNewTraffic, RawGuideInfo rawGuideInfo) {
        int tmcSpeed = -1; // invalid tmc speed
        if (isFetchedNewTraffic) {
            tmcSpeed = rawGuideInfo.getTmcSpeed();
        }
        return tmcSpeed;
    }

    /**
     * Only index affects the result, and data is ignored: 1→5, 2→6, 3→8, 4→9, and anything else
     * gives 0.
     */
    static public int convertRoadKind(int data, int index) {
        int networkType;

        switch (index) {
            case 1:
                networkType = 5;
                break;
            case 2:
                networkType = 6;
                break;
            case 3:
                networkType = 8;
                break;
            case 4:
                networkType = 9;
                break;
            default:
                networkType = 0;
                break;
        }

        return networkType;
    }

    public static int getNetworkCode(Context context) {
        int preferPartIndex = AvoidRegistry.getAvoidLimit();
        // The avoid limit is passed both as the unused data argument and to getVehicleTypeIndex,
        // whose result selects the code.
        return convertRoadKind(preferPartIndex, NaviSettings.RoutingOptions.getVehicleTypeIndex(context, preferPartIndex));
    }

    /**
     * Stores degrees × 1E6, truncated toward zero, in Point.x for latitude and Point.y for
     * longitude. For example, −0.5 becomes −500000.
     */
    static class MapGridPoint extends Point {
        MapGridPoint(double lat, double lon) {
            this.x = (int) (lat * 1E6);
            this.y = (int) (lon * 1E6);
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

}
