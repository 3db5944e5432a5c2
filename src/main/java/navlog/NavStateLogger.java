package navlog;

import android.net.Uri;

import app.push.DebugLog;

/**
 * Logs how the home screen chose its navigation target; it goes through DebugLog, which is off in
 * this build.
 */
public abstract class NavStateLogger {
    public static void log(Uri pendingLink, boolean hasLocation, boolean geoPending, boolean hasPendingLink,
                           boolean isNavigate, boolean isStart) {
        DebugLog.logIfNotNull("NavState", "link:" + pendingLink + ", location:" + hasLocation + ", geo:" + geoPending
                + ", hasLink:" + hasPendingLink + ", navigate:" + isNavigate + ", start:" + isStart);
    }
}
