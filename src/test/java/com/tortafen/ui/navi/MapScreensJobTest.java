package com.tortafen.ui.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.settings.PoiKindSearch;
import app.settings.RouteGuide;
import app.settings.SearchFacade;

import com.tortafen.AppStart;
import com.tortafen.NavigationJobsTest;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.UIGasStationMap;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.UIParkingMap;
import com.tortafen.ui.info.PoiInfoActivity2;
import com.tortafen.ui.info.UIInfoAroundQuick;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.info.UIInfoRealTimeOil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The map screens: a place's map, the map of a turn of the planned route, and, from the nearby search of a place, the
 * gas stations with this week's oil prices (the banner opens the price page) and the car parks, each on its map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensJobTest {

    /** The engine stand-in outlives the test's app, as no process would: the route is cancelled. */
    @After
    public void cancelTheRoute() {
        RouteGuide.cancelRoute();
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            ShadowLooper.idleMainLooper();
        }
    }

    public static Activity follow(Activity from) {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(AppStart.activityClass(next), next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The map's surface is created, as the window does on a device; the screen then draws its marks. */
    static List<String> shownOnMap(Activity map) {
        SurfaceView surface = map.findViewById(ResourceIds.mapSurfaceView);
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ShadowLooper.idleMainLooper();
        return AppStart.texts(map.getWindow().getDecorView());
    }

    /** Where the map shows a place: the screen point that the engine's picks of two points put at its position. */
    static int[] onScreen(NDB_RESULT place) {
        MAP_PICK_INFO origin = new MAP_PICK_INFO(), far = new MAP_PICK_INFO();
        EngineApi.MV_GetPickOnMap(0, 0, 0, origin);
        EngineApi.MV_GetPickOnMap(1000, 1000, 0, far);
        return new int[] {1000 * (place.x - origin.map_x) / (far.map_x - origin.map_x),
                1000 * (place.y - origin.map_y) / (far.map_y - origin.map_y)};
    }

    @Test
    public void thePlacesMapAndTheMapOfATurnShowThem() throws Exception {
        Activity from = AppStart.startBehindGate();
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TXG001").get(0);
        UIInfoPOIInfo info = Robolectric.buildActivity(UIInfoPOIInfo.class,
                PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class, place)).setup().get();
        AppStart.touch(info.findViewById(ResourceIds.map_button));
        Activity map = follow(info);
        assertEquals(UIMap.class, map.getClass());
        assertTrue(shownOnMap(map).contains("臺中車站"));

        // A simulated drive to it set up with 板橋車站 on the way: the preview lists the turn there, about 6.5 km on, then
        // the one at 臺中車站, 125 km further, each named by its place.
        Shadows.shadowOf(info).clickMenuItem(32);
        AppStart.touchRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
        Activity simulation = follow(info);
        AppStart.touch(simulation.findViewById(ResourceIds.showViaPanelButton));
        ListView found = NavigationJobsTest.search(simulation, ResourceIds.simulateViaButton, "板橋車站");
        AppStart.touchRow(found, 0);
        Activity via = follow((Activity) found.getContext());
        AppStart.touch(via.findViewById(ResourceIds.btnRight));
        Activity setup = follow(via);
        Shadows.shadowOf(setup).clickMenuItem(32768);
        Activity route = follow(setup);
        Shadows.shadowOf(route).clickMenuItem(512);
        ListView turns = route.findViewById(res.ViewIds.route_list);
        // Each turn's speed column stands beside its texts at the row's height: after several layout passes both turns show.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, turns.getChildCount());
        assertEquals(turns.getChildAt(0).getHeight(), turns.getChildAt(0).findViewById(res.ViewIds.tmcSpeedView).getHeight());
        String first = AppStart.texts(turns.getAdapter().getView(0, null, turns)).get(0);
        assertEquals(6.5, Double.parseDouble(first.replace("km", "")), 0.3);
        assertEquals(List.of(" 125km", "臺中車站"), AppStart.texts(turns.getAdapter().getView(1, null, turns)));
        assertTrue(AppStart.texts(turns.getAdapter().getView(0, null, turns)).contains("板橋車站"));
        AppStart.touchRow(turns, 0);
        // Not made visible: its panels' layout listeners set new layout parameters on every layout pass, so the
        // looper would lay it out again without end.
        waitFor(() -> Shadows.shadowOf(route).peekNextStartedActivity() != null);
        Activity turn = Robolectric.buildActivity(UIRouteListMapActivity.class,
                Shadows.shadowOf(route).getNextStartedActivity()).create().start().resume().get();
        assertEquals(first, ((TextView) turn.findViewById(ResourceIds.roadDistanceLabel)).getText().toString());
    }

    /** A turn's city event that the server sends without a position opens its map all the same. */
    @Test
    public void aCityEventWithoutAPositionOpensItsTurnsMap() throws Exception {
        Activity from = AppStart.startBehindGate();
        Intent event = new Intent(from, UIRouteListMapActivity.class)
                .putExtra("city_event", new traffic.RoutePoint(new org.json.JSONObject("{\"RoadID\":7,\"title\":\"Road works\"}")));
        Activity turn = Robolectric.buildActivity(UIRouteListMapActivity.class, event).create().start().resume().get();
        assertEquals("Road works", ((TextView) turn.findViewById(ResourceIds.eventTitle)).getText().toString());
    }

    @Test
    public void aPlacesGasStationsShowTheOilPricesAndTheStationsAndCarParksShowOnTheirMaps() {
        Activity from = AppStart.startBehindGate();
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TPE007").get(0);
        UIInfoAroundQuick around = Robolectric.buildActivity(UIInfoAroundQuick.class,
                UIInfoAroundQuick.createIntent(from, place.x, place.y)).setup().get();
        GridView grid = around.findViewById(ResourceIds.aroundGrid);
        AppStart.touchRow(grid, 7);
        Activity gas = follow(around);
        View banner = gas.findViewById(ResourceIds.oilBanner);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) gas.findViewById(ResourceIds.oilPriceText)).getText().toString().contains("06/03"));
        AppStart.touch(banner);
        Activity prices = follow(gas);
        assertEquals(UIInfoRealTimeOil.class, prices.getClass());
        assertTrue(AppStart.texts(prices.getWindow().getDecorView()).containsAll(List.of("29.5", "31.0", "33.0", "27.2")));
        // Nothing in the first commit opens the stations' own map: it is reached by its intent.
        ArrayList<?> stations = PoiKindSearch.searchPoi(new int[] {2001}, place.x, place.y);
        Intent stationMap = new Intent(gas, UIGasStationMap.class).putExtra("kind_name", "加油站")
                .putExtra("dbKindResultList", stations);
        Activity gasMap = Robolectric.buildActivity(UIGasStationMap.class, stationMap).setup().get();
        assertTrue(shownOnMap(gasMap).contains("加油站信義站"));
        // A tap where the map shows the other station picks its mark.
        int[] at = onScreen((NDB_RESULT) stations.get(1));
        long now = SystemClock.uptimeMillis();
        View surface = gasMap.findViewById(ResourceIds.mapSurfaceView);
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        assertTrue(AppStart.texts(gasMap.getWindow().getDecorView()).contains("加油站基隆路站"));

        AppStart.touchRow(grid, 6);
        Activity parking = follow(around);
        ListView parks = parking.findViewById(ResourceIds.resultList);
        waitFor(() -> parks.getAdapter() != null);
        Shadows.shadowOf(parking).clickMenuItem(64);
        Activity parkingMap = follow(parking);
        assertEquals(UIParkingMap.class, parkingMap.getClass());
        assertTrue(shownOnMap(parkingMap).contains("市民廣場停車場"));
        at = onScreen((NDB_RESULT) SearchFacade.searchByUbcode("TPE010").get(0));
        assertEquals(0, CitusApi.Map.getParkingLotResultOnPick(at[0], at[1]));
    }
}
