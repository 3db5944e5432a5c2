package app.settings;

/**
 * Step taken before the map view opens for a navigation session. The session lives in the engine,
 * so nothing is held here.
 */
public abstract class NaviSession {

    public static void prepare() {
    }
}
