package app.navi;

import android.net.Uri;

import com.tortafen.MyApplication;

/**
 * Whether navigation is already running in this process, and the link handed to it while it runs.
 */
public abstract class NaviState {

    private static Uri pendingLink;

    /**
     * Navigation is active once the engine service is bound.
     */
    public static boolean isActive() {
        return MyApplication.hasEngine();
    }

    public static void setPendingLink(Uri link) {
        pendingLink = link;
    }

    public static Uri getPendingLink() {
        return pendingLink;
    }

    /**
     * The running navigation is brought back to the front; a link it has not taken stays pending.
     */
    public static void onRelaunch() {
    }
}
