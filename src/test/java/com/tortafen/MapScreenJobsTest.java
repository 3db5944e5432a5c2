package com.tortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.settings.CctvState;
import app.settings.NaviSettings;
import app.settings.RouteGuide;
import app.settings.SearchFacade;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.PoiInfoActivity2;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.navi.RouteActivity;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.ui.navi.UIRouteListMapActivity;
import com.tortafen.ui.settings.SettingsJobsTest;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.NDB_RESULT;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The map screen's jobs: a place's simulated route from here, previewed and then driven on the map screen with its
 * guidance; the navigation menu and a picked place from the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenJobsTest {

    /** The place's info screen, its "simulate" option and the set-up screen's start: the route preview from here. */
    static RouteActivity previewSimulationTo(Activity from, String ubcode) throws Exception {
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode(ubcode).get(0);
        Activity info = Robolectric.buildActivity(UIInfoPOIInfo.class,
                PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class, place)).setup().get();
        Shadows.shadowOf(info).clickMenuItem(32);
        AppStart.touchRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
        Activity setup = NavigationJobsTest.follow(info);
        Shadows.shadowOf(setup).clickMenuItem(32768);
        return (RouteActivity) NavigationJobsTest.follow(setup);
    }

    /** The place's info screen and its go. */
    static Activity goFrom(Activity from, String ubcode) {
        Activity info = Robolectric.buildActivity(UIInfoPOIInfo.class, PoiInfoActivity2.IntentFactory.createResultIntent(
                from, UIInfoPOIInfo.class, (NDB_RESULT) SearchFacade.searchByUbcode(ubcode).get(0))).setup().get();
        AppStart.touch(info.findViewById(ResourceIds.btnRight));
        return info;
    }

    /** The preview's refresh starts the simulated drive on the map screen. */
    static MapViewActivity simulateTo(String ubcode) throws Exception {
        RouteActivity route = previewSimulationTo(AppStart.startBehindGate(), ubcode);
        AppStart.touch(route.findViewById(res.ViewIds.refresh_button));
        return (MapViewActivity) NavigationJobsTest.follow(route);
    }

    /**
     * The engine stand-in and the route's places outlive the test's app, as no process would: the route is cancelled,
     * and the map screen ends its guidance workers' threads.
     */
    @After
    public void cancelTheRoute() {
        RouteGuide.cancelRoute();
        RouteGuide.getPrimaryOptions().reset();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void simulatedRoutesFromHereHaveTheirPlacesDistanceAndStartHere() throws Exception {
        Activity home = AppStart.startBehindGate();
        // From the start position, 臺北車站: 台北101 lies about 5.0 km away, 臺中車站 about 131.5 km.
        RouteActivity taipei101 = previewSimulationTo(home, "TPE007");
        String toTaipei101 = ((TextView) taipei101.findViewById(ResourceIds.distance_text)).getText().toString();
        assertEquals("5.0km", toTaipei101.trim());
        taipei101.onBackPressed();
        RouteActivity route = previewSimulationTo(home, "TXG001");
        String toTaichung = ((TextView) route.findViewById(ResourceIds.distance_text)).getText().toString().trim();
        assertEquals(131.5, Double.parseDouble(toTaichung.replace("km", "")), 1.0);

        AppStart.touch(route.findViewById(res.ViewIds.refresh_button));
        assertEquals(MapViewActivity.class, NavigationJobsTest.follow(route).getClass());
        IPOINT car = EngineApi.SYS_GetCarPos();
        assertEquals(121.517, CitusApi.PROJ_MaptoWGS84(car.x, car.y).getY(), 0.01);
        assertEquals(25.048, CitusApi.PROJ_MaptoWGS84(car.x, car.y).getX(), 0.01);
    }

    @Test
    public void theMapScreenShowsTheGuidanceWhileTheSimulationRuns() throws Exception {
        MapViewActivity map = simulateTo("TXG001");
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(((TextView) map.findViewById(ResourceIds.distance_text)).getText().toString().endsWith("km"));
        assertEquals("臺中車站", ((TextView) map.findViewById(ResourceIds.road_text)).getText().toString());
        assertTrue(((TextView) map.findViewById(ResourceIds.eta_text)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((android.widget.ImageView) map.findViewById(ResourceIds.arrow_image)).getDrawable() != null);
        // The road's limit, 50 km/h on the simulated route: its tens digit.
        assertTrue(map.findViewById(ResourceIds.speed_limit_image).isShown());
        assertEquals(DrawableRes.current_speed_5, Shadows.shadowOf(
                ((android.widget.ImageView) map.findViewById(ResourceIds.guide_sign_5)).getDrawable()).getCreatedFromResId());
        // The simulated drive's speed, 50 km/h, with no GPS fix: its tens digit.
        assertEquals(DrawableRes.limit_digit_alt_5, Shadows.shadowOf(
                ((android.widget.ImageView) map.findViewById(ResourceIds.guide_sign_2)).getDrawable()).getCreatedFromResId());
    }

    /** The navigation menu's routing mode page, its Apply and the screen it goes to once the route is planned again. */
    static Activity applyARoutingModeFrom(MapViewActivity map) throws Exception {
        AppStart.touch(map.findViewById(ResourceIds.main_button));
        Activity menu = NavigationJobsTest.follow(map);
        SettingsJobsTest.tap(menu.findViewById(ResourceIds.btn_routing_mode));
        Activity modes = NavigationJobsTest.follow(menu);
        Shadows.shadowOf(modes).clickMenuItem(1024);
        return NavigationJobsTest.follow(modes);
    }

    @Test
    public void aRoutingModeAppliedDuringTheSimulationPlansTheRouteAgainAndTheDriveGoesOn() throws Exception {
        MapViewActivity map = simulateTo("TXG001");
        assertEquals(MapViewActivity.class, applyARoutingModeFrom(map).getClass());
        assertTrue(RouteGuide.isNaviMode());
        // With its bar.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(map.findViewById(ResourceIds.demo_bar).isShown());
    }

    @Test
    public void aRoutingModeAppliedDuringGuidancePlansTheRouteAgainAndTheGuidanceGoesOnSendingItsSamples() throws Exception {
        MapViewActivity map = guideTo("TPE007");
        int sequence = EngineApi.RG_GetSequenceNo();
        assertEquals(MapViewActivity.class, applyARoutingModeFrom(map).getClass());
        assertEquals(sequence + 1, EngineApi.RG_GetSequenceNo());
        // The new map screen's CLEAR_TOP ends the one below it (this host keeps it).
        ReflectionHelpers.callInstanceMethod(map, "performPause");
        ReflectionHelpers.callInstanceMethod(map, "performDestroy");
        // Still real guidance, no simulated drive: its road-speed samples reach the server.
        assertEquals(2, RouteGuide.getNaviState());
        assertTrue(samplesSentAlongTheRoute());
    }

    @Test
    public void theSimulationsBarPausesAndPlaysTheDriveMovesTheCarAndStopsIt() throws Exception {
        MapViewActivity map = simulateTo("TXG001");
        View bar = map.findViewById(ResourceIds.demo_bar);
        assertTrue(bar.isShown());
        AppStart.touch(map.findViewById(ResourceIds.demoPauseButton));
        Thread.sleep(200);
        int paused = EngineApi.RG_GetPastDist();
        Thread.sleep(500);
        assertEquals(paused, EngineApi.RG_GetPastDist());
        AppStart.touch(map.findViewById(ResourceIds.demoPauseButton));
        com.tortafen.ui.navi.MapScreensJobTest.waitFor(() -> EngineApi.RG_GetPastDist() > paused);
        assertTrue(EngineApi.RG_GetPastDist() > paused);
        // The progress bar's middle: the car half way to 臺中車站.
        AppStart.touch(map.findViewById(ResourceIds.demoSeekBar));
        assertEquals(RouteGuide.getTotalDistance() / 2, EngineApi.RG_GetPastDist(), RouteGuide.getTotalDistance() / 20);
        // Rewind: the drive starts again at 臺北車站.
        AppStart.touch(map.findViewById(ResourceIds.demoToggleButton));
        assertTrue(EngineApi.RG_GetPastDist() < 100);
        assertFalse(AppStart.texts(map.findViewById(ResourceIds.facilities_view)).isEmpty());
        AppStart.touch(map.findViewById(ResourceIds.demoStopButton));
        assertFalse(EngineApi.RG_IsAble());
        assertFalse(bar.isShown());
        // The idle map lists no facilities of the ended route.
        assertTrue(AppStart.texts(map.findViewById(ResourceIds.facilities_view)).isEmpty());
    }

    @Test
    public void aViaAddedDuringGuidanceListsItsTurnAndTheDestinationsInTheMenuAndARowOpensItsTurnMap() throws Exception {
        Activity home = AppStart.startBehindGate();
        Activity route = NavigationJobsTest.follow(goFrom(home, "TPE007"));
        AppStart.touch(route.findViewById(res.ViewIds.refresh_button));
        MapViewActivity map = (MapViewActivity) NavigationJobsTest.follow(route);
        // During the guidance to 台北101, 中正紀念堂's go, as the place before it: the route is planned again and the map
        // opens, with no preview.
        Activity info = goFrom(home, "TPE002");
        AppStart.touchRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
        map = (MapViewActivity) NavigationJobsTest.follow(info);
        // Not a simulated drive: no simulation bar.
        assertFalse(map.findViewById(ResourceIds.demo_bar).isShown());
        AppStart.touch(map.findViewById(ResourceIds.main_button));
        Activity menu = NavigationJobsTest.follow(map);
        AppStart.touch(menu.findViewById(ResourceIds.btn_route_list));
        android.widget.ListView turns = NavigationJobsTest.follow(menu).findViewById(ResourceIds.listView);
        assertEquals(2, turns.getAdapter().getCount());
        assertTrue(AppStart.texts(turns.getAdapter().getView(0, null, turns)).contains("中正紀念堂"));
        assertTrue(AppStart.texts(turns.getAdapter().getView(1, null, turns)).contains("台北101"));
        // A row spans the screen, so a touch anywhere on its line, its right side too, opens the turn's map.
        assertEquals(turns.getRootView().getWidth(), turns.getChildAt(0).getWidth());
        AppStart.touchRow(turns, 0);
        // The turn map is not made visible: its panels' layout listeners lay it out again without end (see MapScreensJobTest).
        assertEquals(UIRouteListMapActivity.class.getName(), Shadows.shadowOf((Activity) turns.getContext())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuButtonOpensTheNavigationMenuAndATapShowsThePlaceThere() throws Exception {
        MapViewActivity map = simulateTo("TPE007");
        AppStart.touch(map.findViewById(ResourceIds.main_button));
        Activity menu = NavigationJobsTest.follow(map);
        assertEquals(UINaviMenu.class, menu.getClass());
        // Below the drive's rows the menu scrolls to its last controls: Toggle turns the guidance voice off, Voice asks
        // for the microphone, Save my position, with no GPS fix in the last seconds, turns itself off.
        AppStart.touch(menu.findViewById(ResourceIds.btn_toggle));
        assertFalse(NaviSettings.NavigationVoice.isNavigationVoiceEnabled(menu));
        AppStart.touch(menu.findViewById(ResourceIds.btn_voice));
        assertTrue(List.of(Shadows.shadowOf(menu).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        AppStart.touch(menu.findViewById(ResourceIds.btn_share_location));
        assertFalse(menu.findViewById(ResourceIds.btn_share_location).isClickable());

        // Back at the car, which the route's start put at 臺北車站, a tap in the middle of the 480 x 800 map picks it.
        android.view.SurfaceView surface = map.findViewById(ResourceIds.map_surface);
        map.surfaceChanged(surface.getHolder(), 0, 480, 800);
        AppStart.touch(map.findViewById(ResourceIds.center_button));
        int[] at = new int[2];
        surface.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 240, at[1] + 400, 0));
        map.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 240, at[1] + 400, 0));
        assertTrue(map.findViewById(ResourceIds.map_container).isShown());
        assertEquals("臺北車站", ((TextView) map.findViewById(ResourceIds.poiTitle)).getText().toString());
    }

    /**
     * Real guidance from here, as a user who allowed the app's permissions (the location among them) starts it: the
     * place's go, the route screen's start, the map screen.
     */
    static MapViewActivity guideTo(String ubcode) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        Activity info = Robolectric.buildActivity(UIInfoPOIInfo.class, PoiInfoActivity2.IntentFactory.createResultIntent(
                AppStart.startBehindGate(), UIInfoPOIInfo.class, (NDB_RESULT) SearchFacade.searchByUbcode(ubcode).get(0)))
                .setup().get();
        AppStart.touch(info.findViewById(ResourceIds.btnRight));
        Activity route = NavigationJobsTest.follow(info);
        AppStart.touch(route.findViewById(res.ViewIds.refresh_button));
        return (MapViewActivity) NavigationJobsTest.follow(route);
    }

    /** The device's GPS gives a fix at 50 km/h, then a second goes by, in the traffic sampler's steps of 200 ms. */
    static void driveBy(double longitude, double latitude) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        fix.setSpeed(14);
        fix.setTime(SystemClock.elapsedRealtime());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // the guidance workers' threads, the server's answers among their work
            for (android.os.Looper looper : ShadowLooper.getAllLoopers()) {
                Shadows.shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void duringGuidanceTheMapShowsTheCameraAheadAsTheCarNearsItAndHidesItPastIt() throws Exception {
        MapViewActivity map = guideTo("TPE007");
        View camera = map.findViewById(ResourceIds.cctv_container);
        int nearest = Integer.MAX_VALUE;
        // Along the straight route to 台北101, on the City Expressway from about 1.8 km on, past its gate's camera (the
        // server's data), about 3.4 km on and 200 m beside the route.
        for (int i = 0; i <= 50; i++) {
            driveBy(121.5170 + 0.00095 * i, 25.0478 - 0.000276 * i);
            // the large alert only where code shows it, and nothing does here
            assertFalse(map.findViewById(ResourceIds.large_speed_alert).isShown());
            if (camera.isShown()) {
                assertEquals(List.of("City Expressway Gate"), AppStart.texts(camera));
                assertTrue(map.findViewById(ResourceIds.speed_alert).isShown() && map.findViewById(ResourceIds.speed_alert).getHeight() > 0);
                // with the expressway's speed, the server's, that the alert shows
                assertEquals("35km/h", CctvState.getSpeedKmhText());
                nearest = Math.min(nearest, CctvState.getDistance());
            }
        }
        assertTrue(nearest < 300);
        assertFalse(camera.isShown());
    }

    /** Whether the server stored the traffic samples the app sends in batches of 120, one a second. */
    private static boolean samplesSent(File stored) throws java.io.IOException {
        return stored.exists() && new String(Files.readAllBytes(stored.toPath())).contains("Update_staticEpoch_TMCArray");
    }

    /** Along the route to 台北101 for up to 200 seconds, with the server keeping what it is sent in a file. */
    private static boolean samplesSentAlongTheRoute() throws Exception {
        File stored = File.createTempFile("server", ".json");
        stored.delete();
        StubServer.restart("--state", stored.getPath());
        try {
            for (int i = 0; i < 200 && !samplesSent(stored); i++) {
                driveBy(121.5170 + 0.00012 * i, 25.0478 - 0.000035 * i);
            }
            Thread.sleep(500);
            return samplesSent(stored);
        } finally {
            StubServer.restart();
        }
    }

    @Test
    public void duringGuidanceTheRoadSpeedSamplesReachTheServer() throws Exception {
        guideTo("TPE007");
        assertTrue(samplesSentAlongTheRoute());
    }

    @Test
    public void aSimulatedDriveSendsNoRoadSpeedSamples() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        simulateTo("TPE007");
        assertFalse(samplesSentAlongTheRoute());
    }
}
