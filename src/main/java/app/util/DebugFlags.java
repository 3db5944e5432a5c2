package app.util;

/**
 * Debug switches; all are off in this build.
 */
public abstract class DebugFlags {

    public static final boolean enabled = false;

    public static void ensureInit() {
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isDebugMode() {
        return enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Reports a value the server left out; only debug builds report it.
     */
    public static void reportMissing() {
    }
}
