package com.tortafen.ui.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.res2.LayoutIds;

import com.tortafen.model.FavoriteItem;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;

/**
 * The central map and navigation screen: the engine draws the map on the layout's surface, touch
 * input goes to the engine through NaviMapBaseActivity, and a tap picks the point under it.
 */
public class MapViewActivity extends NaviMapBaseActivity {
    /**
     * Set when another screen changed the map's view mode; the next onResume redraws the map.
     */
    public static boolean needViewModeRestore = false;

    /** The screen on show, or null; the static calls act on it. */
    private static MapViewActivity current;

    /**
     * Hides the demo bar of the map screen on show, if there is one.
     */
    public static void dismissDemoBar() {
        if (current != null && current.views.demoBar != null) {
            current.views.demoBar.setVisibility(View.GONE);
        }
    }

    /**
     * Brings the map guide back to its free-map state before the screen is opened again.
     */
    public abstract static class GuideReset {
        public static void reset() {
            EngineApi.RG_GuideRemoveAll();
            if (current != null) {
                current.pickInfo = null;
                current.needsRefresh = true;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.mapView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        if (this.views.mapSurface != null) {
            this.views.mapSurface.getHolder().addCallback(this);
        }
        if (this.views.facilitiesView != null) {
            // The next highway facilities open the list of all those ahead.
            this.views.facilitiesView.setOnClickListener(v -> startActivity(new Intent(this, UIHighwayFacilitiesList.class)));
        }
        current = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        if (needViewModeRestore) {
            needViewModeRestore = false;
            this.needsRefresh = true;
        }
        refreshIfNeeded();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    /**
     * Asks the engine to redraw the map and clears the pending-refresh flag.
     */
    @Override
    protected void refresh() {
        this.needsRefresh = false;
        EngineApi.UI_Invalidate(0);
    }

    @Override
    protected void onMapScaleEnd() {
        refreshIfNeeded();
    }

    @Override
    protected void onMapScaled(float f) {
        this.needsRefresh = true;
    }

    @Override
    protected void onTouchCompleted() {
        refreshIfNeeded();
    }

    @Override
    public void onTapAt(int x, int y) {
        this.pickInfo = CitusApi.getPickOnMap(x, y);
    }

    @Override
    public FavoriteItem getFavItem() {
        return null;
    }
}
