package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.tortafen.AppStart;

import app.favorite.FavoritePlace;
import app.res2.ResourceIds;
import app.settings.RouteGuide;
import app.settings.SearchFacade;
import app.util.FilePaths;
import app.util.SettingsStore;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.login.SignInTest;
import com.tortafen.ui.navi.RouteActivity;
import com.tortafen.ui.settings.SettingsJobsTest;
import com.tortafen.ui.settings.UIPrefSettingHomeShortcut;

import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The home/office job: the home screen's shortcut asks for a place, and the place's info screen sets it as home; the
 * saved place's own screen goes there.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeOfficeJobTest {

    /** The data paths are kept for the process; the next test's sandbox has its own. */
    @After
    public void forgetThePaths() {
        FilePaths.clearCachedPaths(RuntimeEnvironment.getApplication());
    }

    /** The search a screen opens hands its entry on to the info screen of the place picked in it. */
    public static UIInfoPOIInfo infoFromSearch(Activity from, Intent search, String ubcode) {
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode(ubcode).get(0);
        Intent infoIntent = PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class, place)
                .putExtra("EntryType", search.getIntExtra("EntryType", 0));
        return Robolectric.buildActivity(UIInfoPOIInfo.class, infoIntent).setup().get();
    }

    /** Where the planned route ends: the engine's guide to its last leg, which is its first part. */
    public static RG_GUIDE_INFO routeEnd() {
        RG_GUIDE_INFO end = new RG_GUIDE_INFO();
        EngineApi.RG_GetGuideInfo(0, end, false, false);
        return end;
    }

    @Test
    public void aPlaceChosenForTheHomeShortcutIsStoredAsHome() {
        Activity from = AppStart.startBehindGate();
        UIInfoHomeOrCompany home = Robolectric.buildActivity(UIInfoHomeOrCompany.class,
                UIInfoHomeOrCompany.createEntryIntent(from, UIInfoHomeOrCompany.class, 1)).setup().get();
        AppStart.touch(home.findViewById(ResourceIds.primaryButton));
        Intent search = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(UIInfoMain.class.getName(), search.getComponent().getClassName());

        UIInfoPOIInfo info = infoFromSearch(from, search, "TPE001");
        AppStart.touch(info.findViewById(ResourceIds.btnRight));

        FavoritePlace stored = SettingsStore.getHomeLocation(info);
        assertEquals("臺北車站", stored.name);
        assertEquals(UIHome.class.getName(), Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /** The saved home's own screen, opened from the home-shortcut settings page: its right-hand button plans the route there. */
    @Test
    public void theSavedHomesScreenFromTheShortcutPagePlansTheRouteToIt() {
        Activity from = AppStart.startBehindGate();
        UIInfoPOIInfo info = infoFromSearch(from, new Intent().putExtra("EntryType", 2), "TPE001");
        AppStart.touch(info.findViewById(ResourceIds.btnRight));
        UIPrefSettingHomeShortcut page = Robolectric.buildActivity(UIPrefSettingHomeShortcut.class,
                Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
        SettingsJobsTest.tap(page.findViewById(ResourceIds.homeShortcutButton));
        UIInfoHomeOrCompanyInfo saved = Robolectric.buildActivity(UIInfoHomeOrCompanyInfo.class,
                Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        AppStart.touch(saved.findViewById(ResourceIds.btnRight));

        assertEquals(RouteActivity.class.getName(), SignInTest.next(saved).getComponent().getClassName());
        assertEquals(SettingsStore.getHomeLocation(saved).citusX, routeEnd().targX);
        RouteGuide.cancelRoute();
    }
}
