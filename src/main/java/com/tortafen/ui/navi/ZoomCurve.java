/*
 * Maps an input position to a zoom value that is linear around half the display height, with fixed
 * values when the position is zero.
 */
package com.tortafen.ui.navi;

import util.AppUtils;

import android.app.Activity;

abstract class ZoomCurve {
    ZoomCurve() {
    }

    static float computeZoomFactor(Activity owner, boolean isSubInput, int zoomAxis) {
        float computedZoom;
        float sensitivity;
        if (zoomAxis == 0) {
            if (isSubInput) {
                computedZoom = -0.5f;
            } else {
                computedZoom = -0.4f;
            }
        } else {
            if (isSubInput) {
                sensitivity = 1.0f;
            } else {
                sensitivity = 0.97f;
            }
            float baseOffset = isSubInput ? 0.035f : 0.025f;
            // E.g. display height 1920, zoomAxis 480, main input: (480/960 - 1) * 0.97 + 0.025 =
            // -0.46.
            computedZoom = (((zoomAxis / (AppUtils.getDisplaySize(owner).y / 2.0f)) - 1.0f) * sensitivity) + baseOffset;
        }
        return computedZoom;
    }
}
