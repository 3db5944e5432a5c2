/*
 * Debug logging helpers: logging reports disabled, and logIfNotNull consults that flag only for
 * non-null arguments.
 */
package app.push;

public abstract class DebugLog {
    public static boolean isLoggingEnabled() {
        return false;
    }

    public static void logIfNotNull(String tag, String message) {
        if (tag != null && message != null) {
            isLoggingEnabled();
        }
    }
}
