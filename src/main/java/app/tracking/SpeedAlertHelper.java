/*
 * Reads the engine's current camera alert (distance, camera type and speed limit) on every call,
 * and updates either a small alert view or a large over-speed view. The small alert switches
 * between limit text and camera icon based on internalId. The large view's visibility is paced
 * across calls by the static largeAlertCount.
 */
package app.tracking;

import app.res2.DrawableRes;
import app.settings.NaviSettings;
import app.work.config.BuildFlags;

import android.view.View;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.widget.LargeSpeedAlertView;
import com.tortafen.ui.widget.SpeedAlertView;

import java.util.Locale;

public abstract class SpeedAlertHelper {

    static int largeAlertCount = 0;

    /**
     * Only types 30, 22, 67 and 71 have their own icon; every other type uses the default.
     */
    private static int iconForType(int cameraType) {
        int resId = DrawableRes.cameraIconDefault;
        switch (cameraType) {
            case 30:
                resId = DrawableRes.cameraIconType30;
                break;
            case 22:
                resId = DrawableRes.cameraIconType22;
                break;
            case 67:
                resId = DrawableRes.cameraIconType67;
                break;
            case 71:
                resId = DrawableRes.cameraIconType71;
                break;
        }
        return resId;
    }

    private static boolean anyCameraShown() {
        return NaviSettings.CameraViews.isDistanceCameraShown() ||
                NaviSettings.CameraViews.isMobileCameraShown() ||
                NaviSettings.CameraViews.isRedLightCameraShown() ||
                NaviSettings.CameraViews.isSectionCameraShown() ||
                NaviSettings.CameraViews.isFixedCameraShown();
    }

    public static void showAlert(SpeedAlertView alert, int internalId) {
        final int PLACEHOLDER_WIDTH = 300;
        final int PLACEHOLDER_TYPE = 30;
        final int PLACEHOLDER_LIMIT = 180;

        int distMeter = EngineApi.UI_GetDisplayCPF_Dist();
        int cameraType = EngineApi.UI_GetDisplayCPF_Type();
        int speedLimit = EngineApi.UI_GetDisplayCPF_Limit();

        boolean show = distMeter > 0 && anyCameraShown();

        // With BuildFlags.strictMode set, the alert is always shown, using the fixed values 300,
        // 30 and 180 instead of the engine's values.
        if (BuildFlags.strictMode) {
            show = true;
            distMeter = PLACEHOLDER_WIDTH;
            cameraType = PLACEHOLDER_TYPE;
            speedLimit = PLACEHOLDER_LIMIT;
        }

        if (show) {
            alert.setVisibility(View.VISIBLE);

            String text = speedLimit + "";
            // At 1000 m and above the distance is shown in km to one decimal, so 1500 gives 1.5km;
            // below that it is shown in meters, like 850m.
            alert.setDistanceText(distMeter >= 1000 ? String.format(Locale.TAIWAN, "%.1fkm", (float) distMeter / 1000) : distMeter + "m");
            int resId = iconForType(cameraType);
            // The icon shows when internalId % 4 is 2 or 3, or when the limit is 0, and the limit
            // text shows otherwise: 6 gives the icon, 5 the text.
            int userTick = internalId != 0 ? internalId % 4 : 0;

            if (userTick >= 2 || speedLimit == 0) {
                alert.showIcon(resId);
            } else {
                alert.showText(text);
            }

            alert.invalidate();
        } else {
            alert.setVisibility(View.GONE);
        }
    }

    public static void showLargeAlert(LargeSpeedAlertView mSpaV) {

        int distance = EngineApi.UI_GetDisplayCPF_Dist();
        int iconID = EngineApi.UI_GetDisplayCPF_Type();
        int speedLimit = EngineApi.UI_GetDisplayCPF_Limit();
        int speed = EngineApi.ApiProxy_getInteger(4, 0);

        boolean shown = NaviSettings.CameraViews.isDistanceCameraShown() ||
                NaviSettings.CameraViews.isMobileCameraShown();

        // Over-speed means more than 10 above the limit: with a limit of 60, a speed of 71
        // qualifies and 70 does not.
        if (distance > 0 && shown && (iconID == 67 || iconID == 30) && speed > speedLimit+10) {
            if (largeAlertCount == 0) {
                largeAlertCount++;

                mSpaV.setVisibility(View.VISIBLE);
                mSpaV.showText(String.valueOf(speedLimit));

                return;
            }
        }

        // Each shown call is followed by one hidden call: the count goes from 1 to 2 and resets to
        // 0, so while the condition holds the view is shown on every other call.
        if(largeAlertCount > 0) {
            largeAlertCount++;
        }

        if(largeAlertCount >= 2) {
            largeAlertCount = 0;
        }

        mSpaV.setVisibility(View.GONE);
    }
}
