package app.sdk;

import android.app.Activity;
import android.app.Application;

/**
 * The opening screen's hook for outside SDKs. None is bundled, so nothing blocks the start.
 */
public class SdkHelper {

    public void init(Application application) {
    }

    public boolean isBlocked() {
        return false;
    }

    public void start() {
    }

    public void onLaunchMain(Activity activity) {
    }
}
