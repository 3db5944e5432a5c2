package app.work.config;

import app.util.DebugFlags;

public abstract class BuildFlags {
    public static final boolean strictMode;
    public static final boolean verboseLogging;

    // Both flags are always off; the debug check is still evaluated.
    static {
        // The results are discarded, so neither flag depends on debug mode.
        DebugFlags.isEnabled();
        strictMode = false;
        DebugFlags.isEnabled();
        verboseLogging = false;
    }
}
