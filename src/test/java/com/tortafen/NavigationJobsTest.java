package com.tortafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import app.api.ServerApi;
import app.res2.ResourceIds;
import app.settings.NaviSettings;
import app.settings.RouteGuide;
import app.res2.ResourceIds2;
import app.ui.feedback.ActivityHelper;
import app.util.FilePaths;
import app.util.SettingsStore;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineService;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.settings.UIPrefSettingVoiceSetting;
import com.tortafen.widget.SettingsSeekBarWidget;
import com.tortafen.ui.navi.RouteActivity;
import com.tortafen.ui.navi.MapScreensJobTest;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The navigation jobs behind the licence gate: a licensed user's boot (NaviKing's data check, the engine service and
 * engine, then the home screen), searching a place in the engine's data, and planning the route to it from the place's
 * info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app, then stands where a licensed user who agreed to the terms stands, with map data installed. */
    private NaviKing startBehindGate(boolean mapVersion) throws Exception {
        AppStart.start();
        StubServer.start();
        Shadows.shadowOf(app).grantPermissions(AppStart.permissions());
        SettingsStore.setDeclareScreen(app, true);
        SettingsStore.setShowRegisterMemberFirstTime(app, false);
        ActivityHelper.clearPendingUpdate(app);
        // The storage paths are kept in statics, so an earlier test's map folder may stand here.
        File map = new File(FilePaths.getMapFolder(app));
        map.mkdirs();
        File note = new File(map, "Release Note.txt");
        if (mapVersion) Files.write(note.toPath(), "20240101\n".getBytes());
        else note.delete();
        // Android creates the engine service for the app's bind; Robolectric is handed the one it binds to.
        EngineService service = Robolectric.buildService(EngineService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class),
                service.onBind(new Intent()));
        NaviKing naviKing = Robolectric.buildActivity(NaviKing.class, new Intent(app, NaviKing.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return naviKing;
    }

    static Activity follow(Activity from) throws Exception {
        MapScreensJobTest.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // The search menu restarts itself with CLEAR_TOP before it opens the search.
        if (next.getComponent().getClassName().equals(from.getClass().getName())) {
            next = Shadows.shadowOf(from).getNextStartedActivity();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** From the home screen: the search menu, the POI search (through its first-use demo), the typed name, the list. */
    private ListView searchFromHome(Activity home, String name) throws Exception {
        return search(home, ResourceIds.ID_INFO_BUTTON, name);
    }

    public static ListView search(Activity from, int button, String name) throws Exception {
        AppStart.touch(from.findViewById(button));
        Activity menu = follow(from);
        AppStart.touch(((View) menu.findViewById(ResourceIds.btn_poi_search).getParent()));
        Activity demo = follow(menu);
        AppStart.touch(demo.findViewById(ResourceIds.demoSearchButton));
        Activity search = follow(demo);
        ((EditText) search.findViewById(ResourceIds.editInput)).setText(name);
        search.findViewById(ResourceIds.btnSearch).performClick();
        return follow(search).findViewById(ResourceIds.resultListView);
    }

    @Test
    public void licensedBootStartsTheEngineAndOpensHome() throws Exception {
        NaviKing naviKing = startBehindGate(true);
        Activity home = follow(naviKing);
        assertTrue(EngineApi.hasEngineCreated());
        assertEquals(UIHome.class, home.getClass());
        assertTrue(naviKing.isFinishing());
        assertTrue(home.findViewById(ResourceIds.ID_INFO_BUTTON).isShown());
    }

    @Test
    public void searchListsThePlaceFromTheEngineData() throws Exception {
        ListView list = searchFromHome(follow(startBehindGate(true)), "台北101");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("台北101", ((TextView) list.getChildAt(0).findViewById(ResourceIds.itemTitle)).getText().toString());
    }

    /** The routing mode that avoids toll roads, as the routing-mode page stores it, reaches the engine's plan as avoid. */
    @Test
    public void goOnThePlacePlansTheRouteAndOpensTheRouteScreen() throws Exception {
        Activity home = follow(startBehindGate(true));
        NaviSettings.RoutingOptions.setRoutingOptions(home, 0, 5);
        ListView list = searchFromHome(home, "台北101");
        AppStart.touchRow(list, 0);
        Activity info = follow((Activity) list.getContext());
        AppStart.touch(info.findViewById(ResourceIds.btnRight));
        Activity route = follow(info);
        NaviSettings.RoutingOptions.setRoutingOptions(home, 0, 0);
        assertEquals(RouteActivity.class, route.getClass());
        assertTrue(EngineApi.RG_IsAble());
        TextView distance = route.findViewById(ResourceIds.distance_text);
        assertFalse(distance.getText().toString().trim().equals("0m"));
        assertEquals(1, ((int[]) com.tortafen.ui.settings.VoiceJobsTest.engineSetting("RoutePlanOption0"))[2]);
    }

    @Test
    public void mapDataWithoutVersionAsksToDownloadAgainAndStartsNoEngine() throws Exception {
        NaviKing naviKing = startBehindGate(false);
        String exitTitle = naviKing.getString(ResourceIds2.exitTitle);
        // The data check, and so the exit dialog, comes after the start's map folder check off the main thread.
        MapScreensJobTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(exitTitle));
        assertNull(Shadows.shadowOf(naviKing).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).contains(exitTitle));
    }

    @Test
    public void newerTermsFromTheServerAreAskedAtTheNextStartAndAgreeingOpensHome() throws Exception {
        NaviKing first = startBehindGate(true);
        // The first start opens home once its map folder check has run off the main thread; that home is not the next start's.
        MapScreensJobTest.waitFor(() -> Shadows.shadowOf(first).peekNextStartedActivity() != null);
        // The user agreed to the terms of version 2; the update check, as the home screen makes it, brings the server's 3.
        app.getSharedPreferences("NaviKing2_Settings", 0).edit().putString("DeclareTermsVersion", "2").commit();
        SettingsStore.setDeclareScreen(app, true);
        ServerApi.checkClientUpdate(app, 4, false);
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) ShadowLooper.idleMainLooper();
        NaviKing naviKing = Robolectric.buildActivity(NaviKing.class, new Intent(app, NaviKing.class)).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog terms = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(ResourceIds.agreeButton) != null).findFirst().get();
        assertTrue(terms.isShowing());
        assertNull(Shadows.shadowOf(naviKing).peekNextStartedActivity());
        AppStart.touch(terms.findViewById(ResourceIds.agreeButton));
        assertFalse(terms.isShowing());
        assertEquals(UIHome.class, follow(naviKing).getClass());
    }

    @Test
    public void addressButtonOpensTheAddressSearch() throws Exception {
        Activity home = follow(startBehindGate(true));
        AppStart.touch(home.findViewById(ResourceIds.ID_INFO_BUTTON));
        Activity menu = follow(home);
        AppStart.touch(((View) menu.findViewById(ResourceIds.btn_address_search).getParent()));
        Intent address = Shadows.shadowOf(menu).getNextStartedActivity();
        assertFalse(address.getBooleanExtra("search_is_poi", true));
        AppStart.touch(((View) menu.findViewById(ResourceIds.btn_poi_search).getParent()));
        assertTrue(Shadows.shadowOf(menu).getNextStartedActivity().getBooleanExtra("search_is_poi", false));
    }

    @Test
    public void simulationToAPickedDestinationPlansASimulatedRoute() throws Exception {
        follow(startBehindGate(true));
        Activity simulate = simulationSetUpTo("台北101");
        assertTrue(AppStart.texts(simulate.getWindow().getDecorView()).contains("台北101"));
        Shadows.shadowOf(simulate).clickMenuItem(32768);
        Activity route = follow(simulate);
        assertEquals(RouteActivity.class, route.getClass());
        assertTrue(route.getIntent().getBooleanExtra("DoSimulate", false));
        // The route the app keeps in statics outlives the test's app, as no process would: it is cancelled.
        RouteGuide.cancelRoute();
    }

    /** The simulation set-up screen, its destination picked through the search and its info screen's button. */
    private Activity simulationSetUpTo(String name) throws Exception {
        Activity setup = Robolectric.buildActivity(com.tortafen.ui.navi.UISetSimulate.class,
                new Intent(app, com.tortafen.ui.navi.UISetSimulate.class)).setup().get();
        ListView list = search(setup, ResourceIds.simulateDestinationButton, name);
        AppStart.touchRow(list, 0);
        Activity info = follow((Activity) list.getContext());
        AppStart.touch(info.findViewById(ResourceIds.btnRight));
        return follow(info);
    }

    private static boolean playsAtHalfVolume(ShadowMediaPlayer player) {
        return player.getState() == ShadowMediaPlayer.State.STARTED && player.getLeftVolume() == 0.5f;
    }

    /** With the media volume up, the guide volume set in the voice settings is the gain of the simulated drive's prompt. */
    @Test
    public void theSimulatedDrivePlaysAPromptAtTheSetGuideVolume() throws Exception {
        follow(startBehindGate(true));
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<UIPrefSettingVoiceSetting> voice = Robolectric.buildActivity(UIPrefSettingVoiceSetting.class).setup();
        SeekBar guide = ((SettingsSeekBarWidget) voice.get().findViewById(res.ViewIds.speed_slider)).getSeekBar();
        ((SettingsSeekBarWidget) voice.get().findViewById(res.ViewIds.volume_slider)).getSeekBar().setProgress(7);
        guide.setProgress(5);
        Shadows.shadowOf(guide).getOnSeekBarChangeListener().onStopTrackingTouch(guide);
        voice.pause();
        Activity simulate = simulationSetUpTo("台北101");
        Shadows.shadowOf(simulate).clickMenuItem(32768);
        AppStart.touch(follow(simulate).findViewById(res.ViewIds.refresh_button));
        for (int i = 0; i < 100 && players.stream().noneMatch(NavigationJobsTest::playsAtHalfVolume); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(players.stream().anyMatch(NavigationJobsTest::playsAtHalfVolume));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        RouteGuide.cancelRoute();
    }
}
