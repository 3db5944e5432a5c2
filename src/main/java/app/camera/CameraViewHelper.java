/*
 * Static helpers that pass a camera-angle choice to the native engine's zoom settings and size a
 * view to a fixed width, with its height set by a width-to-height ratio.
 */
package app.camera;

import android.view.View;
import android.view.ViewGroup;

import com.tortafen.navi.jni.CitusApi;

public abstract class CameraViewHelper {
    public static void setCameraAngleChecked(int group, boolean checked) {
        switch (group) {
            case 0:
            case 1:
                CitusApi.ZoomFactor.SetCameraAngle(group);
                break;
            // Group 4 resets the angle to 0; groups other than 0, 1 and 4 make no call, and
            // checked is never read.
            case 4:
                CitusApi.ZoomFactor.SetCameraAngle(0);
                break;
        }
    }

    public static void setCameraAngle(int value) {
        switch (value) {
            case 0:
            case 1:
                CitusApi.ZoomFactor.SetCameraAngle(value);
                break;
        }
    }
    public static void setViewAspectSize(View src, int baseWidth, float aspectWidth) {

        if (src == null)
            return;
        if (baseWidth == 0)
            return;
        ViewGroup.LayoutParams params = src.getLayoutParams();
        params.width = baseWidth;
        // Height is the width divided by the ratio, truncated: width 300 with ratio 1.5 gives 200.
        params.height = (int) (params.width / aspectWidth);
        src.setLayoutParams(params);
    }

}
