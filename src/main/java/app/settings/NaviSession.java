package app.settings;

import android.content.Context;

/**
 * Step taken before the map view opens for a navigation session: the guided route's turns are loaded, so the turn
 * list and the cameras ahead read this route, whatever screen planned it. The session lives in the engine.
 */
public abstract class NaviSession {

    public static void prepare(Context context) {
        GuideRouteManager.fetchRawGuideInfo(context);
    }
}
