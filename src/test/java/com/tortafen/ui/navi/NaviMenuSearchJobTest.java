package com.tortafen.ui.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import app.res2.ResourceIds;

import com.tortafen.AppStart;
import com.tortafen.ui.info.UIInfoSearchKindResult;
import com.tortafen.ui.settings.UIPrefSettingDefaultRoutingMode;
import com.tortafen.ui.settings.SettingsJobsTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The navigation menu's entries: its searches open the kind searches of the category data's groups that they name by
 * index, which list what they find around the car or say that nothing is near, and its routing mode entry the routing
 * mode page.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviMenuSearchJobTest {

    @Test
    public void theMenusEntriesOpenTheCarParkGasStationAndConvenienceStoreSearchesAndTheRoutingMode() {
        Activity from = AppStart.startBehindGate();
        UINaviMenu menu = Robolectric.buildActivity(UINaviMenu.class, new Intent(from, UINaviMenu.class)).setup().get();
        int[] entries = {ResourceIds.btn_search_nearby, ResourceIds.btn_search_along_route, ResourceIds.btn_route_settings};
        String[] kinds = {"停車場", "加油站", "便利商店"};
        // Around the start, 臺北車站: no car park (the data's one lies 4.7 km off), two gas stations and a convenience store.
        String[][] found = {{"Nothing found nearby."}, {"加油站信義站", "加油站基隆路站"}, {"便利商店忠孝店"}};
        for (int i = 0; i < entries.length; i++) {
            SettingsJobsTest.tap(menu.findViewById(entries[i]));
            Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
            assertEquals(kinds[i], next.getStringExtra("kind_name"));
            Activity search = Robolectric.buildActivity(UIInfoSearchKindResult.class, next).setup().get();
            assertEquals(kinds[i], search.getTitle().toString());
            MapScreensJobTest.waitFor(() -> !search.findViewById(ResourceIds.progressBar).isShown());
            assertTrue(AppStart.texts(search.getWindow().getDecorView()).containsAll(List.of(found[i])));
        }
        SettingsJobsTest.tap(menu.findViewById(ResourceIds.btn_routing_mode));
        Activity routing = Robolectric.buildActivity(UIPrefSettingDefaultRoutingMode.class,
                Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
        assertTrue(AppStart.texts(routing.getWindow().getDecorView()).contains("Avoid toll roads"));
    }

    @Test
    public void eachOfTheMenusRowsShowsItsTitle() {
        UINaviMenu menu = Robolectric.buildActivity(UINaviMenu.class, new Intent(AppStart.startBehindGate(), UINaviMenu.class)).setup().get();
        assertTrue(AppStart.texts(menu.getWindow().getDecorView()).containsAll(List.of("GPS status", "Highway cameras",
                "Turn list", "Convenience stores", "Routing mode", "Gas stations", "Car parks", "Settings", "Save my position")));
    }
}
