package app.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import util.AppUtils;

/**
 * The pages shown once after a version update (UIInfoVerUpdate): they are pending while the
 * version code last marked as seen differs from the app's own, so a new install or an update
 * raises the flag and clearing it stores the current code.
 */
public abstract class ActivityHelper {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("NaviKing2_Settings", 0);
    }

    public static boolean isPendingUpdate(Context context) {
        return getPrefs(context).getInt("verUpdateShownCode", -1) != AppUtils.getVersionCode(context);
    }

    public static void clearPendingUpdate(Context context) {
        getPrefs(context).edit().putInt("verUpdateShownCode", AppUtils.getVersionCode(context)).commit();
    }

    /**
     * The update pages have been gone through, so home opens without them.
     */
    public static void prepareHome(Activity activity) {
        clearPendingUpdate(activity);
    }
}
