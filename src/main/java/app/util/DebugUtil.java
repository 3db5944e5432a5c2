package app.util;

import app.license.FeatureFlags;

/**
 * Debug switches and traces; debugging is off in this build, so the traces do nothing. Kotlin
 * callers read isEnabled as a field, Java callers call isEnabled().
 */
public abstract class DebugUtil {

    public static final boolean enabled = false;

    public static final boolean isEnabled = false;

    public static final boolean testMode = false;

    public static final boolean useTestDate = false;

    public static final boolean useDemoDate = false;

    public static boolean a() {
        return enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static boolean isDebugMode() {
        return enabled;
    }

    public static boolean isDebuggable() {
        return enabled;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    /**
     * A build for an app store, as FeatureFlags sets it.
     */
    public static boolean isStoreBuild() {
        return FeatureFlags.isEnabled();
    }

    public static void log() {
    }

    public static void logError() {
    }

    public static void trace() {
    }

    public static void onActivityCreated() {
    }
}
