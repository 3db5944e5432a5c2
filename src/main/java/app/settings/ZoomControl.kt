/*
 * Switches the navigation view mode and steps the map zoom, then stores the engine's resulting
 * zoom level.
 */
package app.settings

import android.content.Context
import app.camera.CameraViewHelper
import com.tortafen.navi.jni.CitusApi
import com.tortafen.navi.jni.EngineApi

object ZoomControl {
    @JvmStatic
    fun cycleZoom(context: Context) {
        // Modes run from 0 through 4: after mode 4 the next value is 5, which wraps to 0.
        val naviViewMode = NaviSettings.getNaviViewMode(context) + 1
        // wraps around after the last mode
        val nextMode = if (naviViewMode > 4) 0 else naviViewMode
        NaviSettings.setNaviViewMode(context, nextMode, false)
    }

    @JvmStatic
    fun applyZoom(context: Context, viewAngle: Int, zoomOut: Boolean) {
        if (zoomOut) {
            EngineApi.UI_ZoomOut()
        } else {
            EngineApi.UI_ZoomIn()
        }
        CameraViewHelper.setCameraAngleChecked(viewAngle, !zoomOut)
        val zf = CitusApi.Map.getZf()
        // A zoom level from the map that is not positive is not saved.
        if (zf > 0) {
            NaviSettings.MapZoom.setMapZoomLevel(
                context,
                zf
            )
        }
    }
}
