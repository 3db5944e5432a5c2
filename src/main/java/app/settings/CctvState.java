/*
 * Holds shared static camera-check state. A last-found timestamp marks a pending check, a per-id
 * table of save times suppresses repeat finds within cacheTtlMs, and guide text, speed and
 * distance hold display values. onCctvFound stamps lastFoundTime through saveCheckTime,
 * isCheckPending expires it after timeoutMs, and CameraInfoThread reads hasCheckTime and clears it
 * with resetCheckState.
 */
package app.settings;

import app.util.DebugUtil;

import java.util.HashMap;

public abstract class CctvState {
    /**
     * Both modes currently yield 15 s and 60 s.
     */
    public static int timeoutMs = DebugUtil.isDebugMode() ? 15_000 : 15_000;
    public static int cacheTtlMs = DebugUtil.isDebugMode() ? 60_000 : 60_000;

    /**
     * -1 means no pending check.
     */
    private static long lastFoundTime = -1;
    private static HashMap checkTable = new HashMap();
    private static final boolean debug = DebugUtil.isDebugMode();

    private static String guideText = "";
    private static int speedKmh = 0;
    private static int distance = -1;

    /**
     * Example: found at 1000 ms with a 15000 ms timeout, the check stays pending until 16000 ms;
     * the first call at or after that clears it and returns false.
     */
    public static boolean isCheckPending() {
        long t1 = lastFoundTime;
        boolean hasLastFound = t1 != -1;
        long t2 = t1 + timeoutMs;
        long currentTime = System.currentTimeMillis();
        boolean isOutOfTime = (currentTime >= t2);

        if (hasLastFound && isOutOfTime) {
            clearCheckTime();
            hasLastFound = false;
        }

        return hasLastFound;
    }

    static void clearCheckTime() {
        lastFoundTime = -1;
    }

    public static void resetCheckState() {
        clearCheckTime();
    }

    public static String getGuideText() {
        return guideText;
    }

    /**
     * Zero or negative speeds give an empty string.
     */
    public static String getSpeedKmhText() {
        return speedKmh > 0 ? speedKmh + "km/h" : "";
    }

    public static int getDistance() {
        return distance;
    }

    /**
     * Example: an id saved at t is dropped if found again at t+30 s, and saved again at t+61 s,
     * which also refreshes lastFoundTime.
     */
    public static void onCctvFound(String cctvId) {
        if(debug) new StringBuilder().append("[Set]setFoundCCTVDataAndSetCurrentTime:").append(cctvId);
        Long tsMs = (Long) checkTable.get(cctvId);
        if(tsMs == null) {
            saveCheckTime(cctvId);
        } else {
            long expireTsMs = tsMs + cacheTtlMs;
            if(System.currentTimeMillis() > expireTsMs) {
                saveCheckTime(cctvId);
            } else {
                if(debug) new StringBuilder().append("-[Drop]").append(cctvId);
            }
        }
    }

    public static void setGuideText(String text) {
        guideText = text;
    }

    public static void setSpeedKmh(int speedKmh) {
        CctvState.speedKmh = speedKmh;
    }

    public static void setDistance(int distance) {
        CctvState.distance = distance;
    }

    static void saveCheckTime(String id) {
        if(debug) new StringBuilder().append("-[Save]Set to check table:").append(id);

        lastFoundTime = System.currentTimeMillis();
        checkTable.put(id, lastFoundTime);
    }

    /**
     * Unlike isCheckPending, this never expires the timestamp.
     */
    public static boolean hasCheckTime() {
        return lastFoundTime != -1;
    }
}
