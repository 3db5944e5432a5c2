/*
 * Turns engine messages into route-tracking actions by their what code: 4 starts the distance
 * countdown and then adds a count difference, 5 stops the countdown, and 8 resets the primary
 * route targets through RouteGuide; any other code is only passed on to Handler.
 */
package app.settings;

import android.os.Handler;
import android.os.Message;

import app.tracking.DistanceTracker;

public class NaviHandler extends Handler {

    final String tag = "NaviHandler";

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 4:
                onRouteStop();
                break;
            case 5:
                onRouteUpdate();
                break;
            case 8:
                onRouteStart();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

    void onRouteUpdate() {
        DistanceTracker.stopCountDown();
    }

    void onRouteStop() {
        DistanceTracker.startCountDown();
        DistanceTracker.addCountDiff();
    }

    void onRouteStart() {
        RouteGuide.startPrimaryRoute();
    }
}
