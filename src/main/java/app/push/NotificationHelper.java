package app.push;

import android.app.PendingIntent;

/**
 * Pending intents for notifications and alarms: every one is made immutable, which Android 12 and
 * later require.
 */
public abstract class NotificationHelper {
    public static int pendingIntentFlags(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }
}
