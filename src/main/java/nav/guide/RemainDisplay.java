/*
 * Builds the label, value and color id for a remaining-route readout from the engine's remaining
 * info. create picks one of four displays by bottomSel, and the static formatters turn the
 * engine's packed numbers into text.
 */
package nav.guide;

import android.content.Context;

import com.tortafen.navi.jni.EngineApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.citus.engine.struct.RG_REMAIN_INFO;

import app.res.DrawableIds;
import app.res2.DrawableRes;
import app.res2.ResourceIds2;
import app.util.FormatUtils;

public class RemainDisplay {

    String label;
    String value;
    int color;

    public RemainDisplay(String label, String value, int color) {
        this.label = label;
        this.value = value;
        this.color = color;
    }

    public static RemainDisplay create(Context ctx, int bottomSel, int topSel) {

        int showMode = bottomSel;

        // When route guidance is not available, the clock display is forced whatever bottomSel
        // says.
        if (!EngineApi.RG_IsAble()) {
            showMode = 3;
        }

        String text1;
        String text2;
        int color;

        // The info is fetched even for the clock case, which does not use it.
        RG_REMAIN_INFO info = new RG_REMAIN_INFO();
        EngineApi.RG_GetRemainInfo(info);

        color = DrawableIds.remain_default;

        switch (showMode) {
            case 1:
                text1 = ctx.getString(ResourceIds2.arrival_time_label);
                text2 = formatEta(info);
                break;
            case 2:
                text1 = ctx.getString(ResourceIds2.remain_time_label);
                text2 = formatTime(info);
                break;
            case 3:
                Date instance = Calendar.getInstance().getTime();
                text1 = ctx.getString(ResourceIds2.current_time_label);
                text2 = new SimpleDateFormat("HH:mm").format(instance);
                color = DrawableRes.remain_clock;
                break;
            // Any selector other than 1, 2 or 3, including 0, shows the remaining distance.
            default:
                text1 = ctx.getString(ResourceIds2.remain_distance_label);
                text2 = formatDistance(info);
                break;
        }

        return new RemainDisplay(text1, text2, color);
    }

    /**
     * Splits etaTime into decimal digit pairs and drops the last pair: 143015 gives 143015/10000 =
     * 14 and (143015/100)%100 = 30, so "14:30".
     */
    public static String formatEta(RG_REMAIN_INFO info) {
        return String.format("%02d:%02d", info.etaTime / 10000, (info.etaTime / 100) % 100);
    }

    public static String formatDistance(RG_REMAIN_INFO info) {
        return FormatUtils.formatDistance(info.dist);
    }

    /**
     * Splits time into quotient and remainder by 60: 125 gives "02:05".
     */
    public static String formatTime(RG_REMAIN_INFO info) {
        return String.format("%02d:%02d", info.time / 60, info.time % 60);
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
