package app.ui.feedback;

import app.util.DebugFlags;

/**
 * Build switches read by the screens and the search. What the released app shows (the guide volume
 * slider, the POI header background, input error hints) is on; the debug helpers follow
 * DebugFlags, which is off in this build.
 */
public abstract class BuildFlags {
    public static final boolean guideSpeedEnabled = true;
    public static final boolean showHeaderBackground = true;
    public static final boolean hideNavigation = false;
    public static final boolean postProcessResults = DebugFlags.isEnabled();

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Whether text typed into the phone search turns on the TMC road log.
     */
    public static boolean isLogEnabled(String code) {
        return DebugFlags.isEnabled() && code != null && !code.isEmpty();
    }
}
