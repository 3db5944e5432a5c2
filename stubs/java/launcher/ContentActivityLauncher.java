/* Stand-in for the companion app's launch library, which can't be had: opens the companion app (its comments, its
   problem report and its coupons) through the app's launch intent, handing over what the caller gives. */
package launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import launcherrors.LaunchFailedException;
import launcherrors.LaunchUnavailableException;
import launcherrors.UpdateRequiredException;

public class ContentActivityLauncher {

    static final String PACKAGE = "com.tortafen.localkingfun.tw";

    public static void launchComment(Activity activity, String contentId)
            throws LaunchFailedException, UpdateRequiredException, LaunchUnavailableException {
        Intent intent = launchIntent(activity);
        intent.putExtra("action", "comment");
        intent.putExtra("content_id", contentId);
        start(activity, intent);
    }

    public static void launchReport(Activity activity, String contentId, String appName, String mapVersion)
            throws LaunchFailedException, UpdateRequiredException, LaunchUnavailableException {
        Intent intent = launchIntent(activity);
        intent.putExtra("action", "report");
        intent.putExtra("content_id", contentId);
        intent.putExtra("app_name", appName);
        intent.putExtra("map_version", mapVersion);
        start(activity, intent);
    }

    public static void openCoupon(Activity activity, String couponId)
            throws LaunchFailedException, UpdateRequiredException, LaunchUnavailableException {
        Intent intent = launchIntent(activity);
        intent.putExtra("action", "coupon");
        intent.putExtra("coupon_id", couponId);
        start(activity, intent);
    }

    static Intent launchIntent(Activity activity) throws UpdateRequiredException, LaunchUnavailableException {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UpdateRequiredException(PACKAGE + " is not installed");
        }
        Intent intent = pm.getLaunchIntentForPackage(PACKAGE);
        if (intent == null) {
            throw new LaunchUnavailableException(PACKAGE + " has no launch activity");
        }
        return intent;
    }

    static void start(Activity activity, Intent intent) throws LaunchFailedException {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            throw new LaunchFailedException(e.getMessage());
        }
    }
}
