package com.tortafen.ui.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ServerApi;
import app.json.request.PlanRequest;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.RouteGuide;
import app.util.PlanStore;
import app.util.SettingsStore;
import app.util.FilePaths;

import com.tortafen.AppStart;
import com.tortafen.model.Attraction;
import com.tortafen.model.PlanSummary;
import com.tortafen.ui.info.HomeOfficeJobTest;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.login.SignInTest;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.ui.navi.RouteActivity;

import java.util.ArrayList;
import java.util.List;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import recommend.TripRecommendFragment;

import res.ViewIds;

/** The trip-plan job: a new plan gets a place from its info screen and is uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanJobTest {

    /** The screen the activity starts once its background work is done (within 10 s). */
    static Intent awaitNextStarted(Activity activity) {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /**
     * The suggested plans fetched as the boot fetches them, then the trip planner's first tab (or, plans, its
     * second), this plan's row tapped (or, plans, its menu).
     */
    static UiTripMain openFromList(Activity from, int tab, String name) {
        PlanStore.PlanSyncTasks.fetchPlanList(from, null, false);
        UiTripMain main = Robolectric.buildActivity(UiTripMain.class, UiTripMain.createIntent(from, tab)).setup().get();
        RecyclerView list = tab(main, tab).findViewById(ViewIds.recycler_trip_list);
        SignInTest.await(() -> row(list, name) != null && !ShadowDialog.getLatestDialog().isShowing());
        AppStart.touch(row(list, name).findViewById(tab == 0 ? ViewIds.layout_trip_item : ViewIds.image_trip_menu));
        return main;
    }

    /** The list's row of this plan, as the list binds it once scrolled to it. */
    static View row(RecyclerView list, String name) {
        // The rows on the screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        return null;
    }

    /** The trip planner's first tab, the recommended plans, or its second, the member's plans. */
    static View tab(UiTripMain main, int tab) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> (f instanceof TripRecommendFragment) == (tab == 0)).findFirst().get().getView();
    }

    static UITripPreview openRecommended(Activity from, String name) {
        Intent preview = Shadows.shadowOf(openFromList(from, 0, name)).getNextStartedActivity();
        return Robolectric.buildActivity(UITripPreview.class, preview).setup().get();
    }

    /** The data paths are kept for the process; the next test's sandbox has its own. */
    @After
    public void forgetThePaths() {
        FilePaths.clearCachedPaths(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aNewPlanWithAPlaceIsUploaded() {
        Activity from = AppStart.startBehindGate();
        SignInTest.signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");
        UiTripMain main = Robolectric.buildActivity(UiTripMain.class, UiTripMain.createIntent(from, 1)).setup().get();
        for (int button : new int[] {ResourceIds.btnLeft, ResourceIds.btnCenter, ResourceIds.btnRight}) assertNull(main.findViewById(button));
        // A member without plans is offered a new plan, not the sign-in.
        assertEquals(List.of("Create trip"), AppStart.texts(tab(main, 1)));
        AppStart.touch(tab(main, 1).findViewById(ViewIds.button_trip_create));
        UITripCreate create = Robolectric.buildActivity(UITripCreate.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(ResourceIds.planNameInput)).setText("Taipei day");
        Shadows.shadowOf(create).clickMenuItem(8388608);
        UITripAttractions attractions = Robolectric.buildActivity(UITripAttractions.class,
                Shadows.shadowOf(create).getNextStartedActivity()).setup().get();

        // Add a place: the search the button opens hands its entry on to the place's info screen.
        AppStart.touch(attractions.findViewById(ResourceIds.addAttractionButton));
        Intent search = Shadows.shadowOf(attractions).getNextStartedActivity();
        assertEquals(UIInfoMain.class.getName(), search.getComponent().getClassName());
        UIInfoPOIInfo info = HomeOfficeJobTest.infoFromSearch(from, search, "TPE001");
        AppStart.touch(info.findViewById(ResourceIds.btnRight));
        attractions = Robolectric.buildActivity(UITripAttractions.class, Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
        assertTrue(AppStart.texts(attractions.getWindow().getDecorView()).contains("臺北車站"));

        Shadows.shadowOf(attractions).clickMenuItem(67108864);
        Intent back = awaitNextStarted(attractions);
        assertEquals(UiTripMain.class.getName(), back.getComponent().getClassName());
        List<String> listed = AppStart.texts(tab(Robolectric.buildActivity(UiTripMain.class, back).setup().get(), 1));
        assertTrue(listed.contains("Taipei day"));
        assertFalse(listed.contains("Create trip"));

        // The plan is stored under the id the server gave it, and the server holds it with its stop.
        List<PlanSummary> plans = PlanStore.PlanDao.getPlans(from);
        PlanSummary plan = plans.stream().filter(p -> "Taipei day".equals(p.name)).findFirst().get();
        assertFalse(plan.planId.startsWith("temp_crate_plan_id"));
        // The stop keeps its position, 臺北車站's (lon and lat in millionths of a degree).
        JSONObject stop = (JSONObject) plan.parseTravelPlan().pois.get(0);
        assertEquals(121.5170, stop.optInt("lon") / 1E6, 1E-4);
        assertEquals(25.0478, stop.optInt("lat") / 1E6, 1E-4);
        List<?> held = ServerApi.PlanApi.getPlanDetail(from, new PlanRequest("", 1, new String[] {plan.planId})).getPlans();
        assertEquals(1, held.size());
        assertTrue(held.get(0).toString().contains("臺北車站"));
    }

    @Test
    public void theRecommendedPlansListOnTheFirstTabAndOpenTheirPreview() {
        Activity from = AppStart.startBehindGate();
        // Each with its own description.
        for (String[] plan : new String[][] {{"A day in Taipei", "Parks and noodles"}, {"Two days of fuel stops", "Fuel stops"}}) {
            List<String> texts = AppStart.texts(openRecommended(from, plan[0]).getWindow().getDecorView());
            assertTrue(texts.contains(plan[0]));
            assertTrue(texts.contains(plan[1]));
        }
    }

    @Test
    public void aPlansDayOpensItsDetailAndItsMapShowsThePlaces() {
        UITripPreview preview = openRecommended(AppStart.startBehindGate(), "Two days of fuel stops");
        // a day's row shows its stops below its title
        android.view.View dayRow = ((ListView) preview.findViewById(ResourceIds.trip_day_list)).getChildAt(2);
        assertTrue(dayRow.findViewById(ResourceIds.day_route_text).getTop() >= dayRow.findViewById(ResourceIds.day_title_text).getBottom());
        AppStart.touchRow(((ListView) preview.findViewById(ResourceIds.trip_day_list)), 2);
        org.robolectric.android.controller.ActivityController<UITripEachDayDetailInfo> dayScreen = Robolectric.buildActivity(
                UITripEachDayDetailInfo.class, Shadows.shadowOf(preview).getNextStartedActivity()).setup();
        UITripEachDayDetailInfo day = dayScreen.get();
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.texts(day.getWindow().getDecorView()).contains("加油站基隆路站"));
        for (int button : new int[] {ResourceIds.btnLeft, ResourceIds.btnCenter, ResourceIds.btnRight}) assertNull(day.findViewById(button));
        Shadows.shadowOf(day).clickMenuItem(33554432);
        UITripMap map = Robolectric.buildActivity(UITripMap.class, Shadows.shadowOf(day).getNextStartedActivity()).setup().get();
        // The day's stop, TPE009, as the map's place data names it.
        assertTrue(AppStart.texts(map.findViewById(ResourceIds.poiDetailPanel)).contains("加油站基隆路站"));

        // Recreated, as on rotation, the day's page still routes to the stop picked on it.
        day = dayScreen.recreate().get();
        ShadowLooper.idleMainLooper();
        AppStart.touch(day.findViewById(ResourceIds.poiClickArea));
        assertEquals(RouteActivity.class.getName(), awaitNextStarted(day).getComponent().getClassName());
        RouteGuide.cancelRoute();
    }

    @Test
    public void navigatingFromAPlansDayPlansTheRoute() {
        Activity from = AppStart.startBehindGate();
        SignInTest.signIn(Robolectric.buildActivity(UILoginMain.class).setup().get(), SignInTest.newPhone(), "abcd1234");
        // The member saves a recommended plan; it lists among the member's plans, whose menu lists its days.
        UITripPreview preview = openRecommended(from, "A day in Taipei");
        AppStart.touch(preview.actionButton);
        SignInTest.await(() -> ((List<PlanSummary>) PlanStore.PlanDao.getPlans(from)).stream().anyMatch(p -> p.parseTravelPlan() != null));
        UiTripMain main = openFromList(from, 1, "A day in Taipei");
        // The first day's second stop.
        AppStart.touchRow(((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.list_trip_days)), 2);
        Intent route = awaitNextStarted(main);
        assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("牛肉麵永康店", RouteGuide.getPrimaryOptions().getDestination().getName());
        RouteGuide.cancelRoute();
    }

    /** A place dragged to another row and deleted there is the one the plan being edited leaves out. */
    @Test
    public void aPlaceDeletedAfterADragIsTheOneLeftOut() {
        Activity from = AppStart.startBehindGate();
        SettingsStore.FavoritePrefs.setCurrentPlanId(from, "temp_crate_plan_id1");
        PlanStore.addPoiToPlan(from, "temp_crate_plan_id1", new Attraction("First stop", 121517000, 25047800, "", "Taipei", 1, 1, "", "P1"));
        PlanStore.addPoiToPlan(from, "temp_crate_plan_id1", new Attraction("Second stop", 121565000, 25033900, "", "Taipei", 1, 2, "", "P2"));
        UITripAttractions attractions = Robolectric.buildActivity(UITripAttractions.class,
                UITripAttractions.newIntent(from, 2, new String[] {"temp_crate_plan_id1"})).setup().get();
        TripAttractionsView day = (TripAttractionsView) attractions.tabPages.get(0);
        // What the list does when a row is dragged down by one.
        day.dropListener.drop(0, 1);
        day.adapter.getView(0, null, day.listView).findViewById(ViewIds.button_attraction_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String plan = SettingsStore.FavoritePrefs.getOriginalRawPlanDetail(from);
        assertTrue(plan.contains("First stop"));
        assertFalse(plan.contains("Second stop"));
    }

    @Test
    public void noPlanIsStartedOnceTheStoreHoldsTheMostPlans() {
        Activity from = AppStart.startBehindGate();
        ArrayList<PlanSummary> full = new ArrayList<>();
        for (int i = 0; i < PlanStore.MAX_PLANS; i++) {
            PlanSummary plan = new PlanSummary();
            plan.planId = "full-" + i;
            plan.name = "Plan " + i;
            plan.updateTimeUtc = 1;
            full.add(plan);
        }
        PlanStore.PlanDao.savePlans(from, full);

        UiTripMain main = Robolectric.buildActivity(UiTripMain.class, UiTripMain.createIntent(from, 1)).setup().get();
        Shadows.shadowOf(main).clickMenuItem(4194304);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(ResourceIds2.messageText)));
    }
}
