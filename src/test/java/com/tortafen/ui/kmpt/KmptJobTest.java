package com.tortafen.ui.kmpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.res2.ResourceIds;

import com.tortafen.AppStart;
import com.tortafen.ui.navi.MapScreensJobTest;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.ui.settings.SettingsJobsTest;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The highway cameras: the navigation menu's camera entry lists the roads, a road lists its sections and a camera opens its viewer. */
@RunWith(RobolectricTestRunner.class)
public class KmptJobTest {

    @Test
    public void theRoadsListAndACameraOpensItsViewer() {
        Activity from = AppStart.startBehindGate();
        UINaviMenu menu = Robolectric.buildActivity(UINaviMenu.class, new Intent(from, UINaviMenu.class)).setup().get();
        SettingsJobsTest.tap(menu.findViewById(ResourceIds.btn_kmpt));
        Activity main = MapScreensJobTest.follow(menu);
        GridViewWithHeaderAndFooter grid = main.findViewById(ResourceIds.kmpt_route_grid);
        MapScreensJobTest.waitFor(() -> grid.getAdapter() != null);
        assertTrue(AppStart.texts(grid).contains("National Freeway 1"));
        // The grid's header row comes before the roads.
        int first = grid.getHeaderViewCount() * grid.getNumColumns();
        AppStart.touchRow(grid, first);
        Activity road = MapScreensJobTest.follow(main);
        ListView sections = road.findViewById(ResourceIds.routeListPrimary);
        // The road's sections come from the server; the first camera among them is tapped.
        MapScreensJobTest.waitFor(() -> firstCamera(sections) != null);
        AppStart.touch(firstCamera(sections));
        Activity viewer = MapScreensJobTest.follow(road);
        assertEquals(UiKmptCameraViewer.class, viewer.getClass());
        MapScreensJobTest.waitFor(() -> AppStart.texts(viewer.getWindow().getDecorView()).contains("National Fwy 1 km 45"));
        assertTrue(AppStart.texts(viewer.getWindow().getDecorView()).contains("National Fwy 1 km 45"));
        // The camera's stream from the server: its picture, decoded at the viewer's 480 x 360, replaces the placeholder.
        ImageView picture = viewer.findViewById(ResourceIds.cctvImage);
        MapScreensJobTest.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 480);
        assertEquals(480, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    /** The road grid reads the app's own road data before the server answers: with no server, it shows those roads. */
    @Test
    public void withTheServerStoppedTheRoadGridShowsTheAppsOwnRoads() {
        Activity from = AppStart.startBehindGate();
        String server = System.getProperty("naviking.server");
        // Nothing answers on port 1 of this machine.
        System.setProperty("naviking.server", "http://127.0.0.1:1/");
        try {
            Activity roads = Robolectric.buildActivity(UiKmptRouteSelectedActivity.class,
                    new Intent(from, UiKmptRouteSelectedActivity.class)).setup().get();
            View grid = roads.findViewById(ResourceIds.kmpt_route_grid);
            MapScreensJobTest.waitFor(() -> AppStart.texts(grid).contains("National Freeway 1"));
            assertTrue(AppStart.texts(grid).contains("National Freeway 1"));
        } finally {
            System.setProperty("naviking.server", server);
        }
    }

    static View firstCamera(ListView sections) {
        for (int i = 0; sections.getAdapter() != null && i < sections.getAdapter().getCount() * 2; i++) {
            // The row on the screen, the list scrolled to it.
            sections.setSelection(i / 2);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            View row = sections.getChildAt(i / 2 - sections.getFirstVisiblePosition());
            View camera = row == null ? null
                    : row.findViewById(i % 2 == 0 ? ResourceIds.guide_item_camera_left : ResourceIds.guide_item_camera_right);
            if (camera != null && camera.getVisibility() == View.VISIBLE) return camera;
        }
        return null;
    }
}
