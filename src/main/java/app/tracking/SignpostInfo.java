/*
 * Wraps one engine signpost struct and derives its display name, color and turn icon. The static
 * methods ask the engine about the current signpost list, reading entry 0 for the remaining
 * distance and for the turn-type check in hasRoadSign.
 */
package app.tracking;

import app.adapter.HighwayNameMap;
import app.res2.ColorIds;
import app.res2.DrawableRes;

import android.os.Build;

import com.tortafen.navi.jni.EngineApi;

import java.util.HashMap;
import java.util.WeakHashMap;

import kr.co.citus.engine.struct.SIGNPOST_GUIDEINFO;

public class SignpostInfo {

    private static final int sdkInt = Build.VERSION.SDK_INT;
    private SIGNPOST_GUIDEINFO guideInfo;

    /**
     * Per-instance memo of display names keyed by the raw text, so repeated calls skip the
     * replacements; keys are held weakly.
     */
    private WeakHashMap cache = new WeakHashMap();

    public SignpostInfo(SIGNPOST_GUIDEINFO info) {
        guideInfo = info;
    }

    public static int getCount() {
        return EngineApi.GUIDE_GetCurrSignpostInfoCount(1000);
    }

    public static HashMap getCache() {
        return HighwayNameMap.instance.getRoadNames();
    }

    /**
     * Returns -1 when the engine reports no signposts, otherwise the first signpost's remain_dist
     * truncated to int.
     */
    public static int getRemainDist() {
        int remainDist = -1;
        if (getCount() >= 1) {
            SIGNPOST_GUIDEINFO guideInfo = new SIGNPOST_GUIDEINFO();
            EngineApi.GUIDE_GetCurrSignpostInfoAt(0, guideInfo);
            remainDist = (int) guideInfo.remain_dist;
        }
        return remainDist;
    }

    /**
     * True only when the flag is set, the engine reports road signs in use, and there are either
     * two or more signposts or exactly one whose turn type is 1, 2, 4, 5, 6, 8, 9 or 10; a single
     * type 3 signpost gives false.
     */
    public static boolean hasRoadSign(boolean fromDIS_MULTI_SIGNPOST) {
        boolean hasRoadSign = false;
        int turnType = -1;
        if (getCount() == 1) {
            SIGNPOST_GUIDEINFO guideInfo = new SIGNPOST_GUIDEINFO();
            EngineApi.GUIDE_GetCurrSignpostInfoAt(0, guideInfo);
            turnType = guideInfo.turn_type;

            boolean isHighway = turnType == 2 || turnType == 1 || turnType == 4 || turnType == 5 || turnType == 6 ||
                    turnType == 8 || turnType == 9 || turnType == 10;

            hasRoadSign = isHighway;
        }

        boolean hasMulti = getCount() >= 2;
        boolean isCase = hasMulti || hasRoadSign;
        boolean needRoadSign = EngineApi.SYS_GetUsingRoadSign() && isCase;

        boolean valid = needRoadSign && fromDIS_MULTI_SIGNPOST;
        return valid;
    }


    public String getDisplayName() {
        String key = String.valueOf(guideInfo.info);
        String signPostName = (String) cache.get(key);

        if (signPostName != null)
            return signPostName;

        // Splits on ampersand, slash and backslash into separate lines and removes the two
        // highway-type words, so "A&B/C" becomes three lines A, B and C.
        signPostName = key.replace("&", "\n")
                .replace("高速公路", "")
                .replace("快速公路", "")
                .replace("/", "\n")
                .replace("\\", "\n");

        // Only one leading and one trailing newline are trimmed, so a name starting with two
        // ampersands still keeps one empty line before its text.
        if (signPostName.startsWith("\n"))
            signPostName = signPostName.substring(1, signPostName.length());

        if (signPostName.endsWith("\n"))
            signPostName = signPostName.substring(0, signPostName.length() - 1);

        cache.put(key, signPostName);
        return signPostName;
    }

    public boolean isStraight() {
        return guideInfo.turn_type == 0;
    }

    public int getColor() {
        return guideInfo.is_active ? ColorIds.signpostActive : ColorIds.signpostInactive;
    }

    public int getTurnIcon() {
        int drawingResId;
        // Types 1 to 9 each get their own icon; type 0, which isStraight treats as straight, type
        // 10 and any other value use the default icon.
        switch (guideInfo.turn_type) {
            case 1:
                drawingResId = DrawableRes.turnIcon1;
                break;
            case 2:
                drawingResId = DrawableRes.turnIcon2;
                break;
            case 3:
                drawingResId = DrawableRes.turnIcon3;
                break;
            case 4:
                drawingResId = DrawableRes.turnIcon4;
                break;
            case 5:
                drawingResId = DrawableRes.turnIcon5;
                break;
            case 6:
                drawingResId = DrawableRes.turnIcon6;
                break;
            case 7:
                drawingResId = DrawableRes.turnIcon7;
                break;
            case 8:
                drawingResId = DrawableRes.turnIcon8;
                break;
            case 9:
                drawingResId = DrawableRes.turnIcon9;
                break;
            default:
                drawingResId = DrawableRes.turnIconDefault;
        }
        return drawingResId;
    }
}
