package com.tortafen.ui.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.settings.RouteGuide;
import app.settings.SearchFacade;
import app.settings.ServiceAreaReminder;

import com.tortafen.AppStart;
import com.tortafen.service.EngineHelper;
import com.tortafen.ui.info.PoiInfoActivity2;
import com.tortafen.ui.info.UIInfoPOIInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kr.co.citus.engine.struct.NDB_RESULT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The highway jobs of a route to Taichung station: the map's next facilities open the list of all those ahead, and
 * near the service area the reminder brings its parking from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HighwayFacilitiesJobTest {

    /** A GPS fix of the device, as the engine service hands it to the engine. */
    private static void fixAt(double longitude, double latitude) {
        Location fix = new Location("gps");
        fix.setLongitude(longitude);
        fix.setLatitude(latitude);
        EngineHelper.updateGpsInfo(fix);
    }

    /** From the start at Taipei station: Taichung station's info screen, go, the route screen, then the map. */
    private static MapViewActivity mapOfARouteToTaichung() throws InterruptedException {
        Activity from = AppStart.startBehindGate();
        fixAt(121.5170, 25.0478);
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TXG001").get(0);
        UIInfoPOIInfo info = Robolectric.buildActivity(UIInfoPOIInfo.class,
                PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class, place)).setup().get();
        AppStart.touch(info.findViewById(ResourceIds.btnRight));
        // The route is planned on a worker thread.
        for (int i = 0; i < 40 && Shadows.shadowOf(info).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        Robolectric.buildActivity(RouteActivity.class, Shadows.shadowOf(info).getNextStartedActivity()).setup();
        return Robolectric.buildActivity(MapViewActivity.class).setup().get();
    }

    /** The engine stand-in, the route's places and the reminder outlive the test's app, as no process would. */
    @After
    public void cancelTheRoute() {
        ServiceAreaReminder.getInstance().reset();
        RouteGuide.cancelRoute();
        RouteGuide.getPrimaryOptions().reset();
    }

    @Test
    public void theMapsFacilitiesOpenTheListOfTheRoutesFacilitiesNearestFirst() throws Exception {
        MapViewActivity map = mapOfARouteToTaichung();
        List<String> next = AppStart.texts(map.findViewById(ResourceIds.facilities_view));
        assertTrue(next.contains("木柵休息站") && next.contains("關西服務區"));
        AppStart.touch(map.findViewById(ResourceIds.facilities_view));
        Intent intent = Shadows.shadowOf(map).getNextStartedActivity();
        assertEquals(UIHighwayFacilitiesList.class.getName(), intent.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(UIHighwayFacilitiesList.class, intent).setup().get()
                .findViewById(ResourceIds.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(res.ViewIds.tmcText)).getText().toString());
        }
        assertEquals(Arrays.asList("木柵休息站", "關西服務區", "泰安服務區", "清水服務區"), names);
    }

    @Test
    public void nearTheServiceAreaTheGuidanceBringsItsParkingFromTheServer() throws Exception {
        mapOfARouteToTaichung();
        // 4 km before the Guanxi service area.
        fixAt(121.20, 24.81);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ServiceAreaReminder reminder = ServiceAreaReminder.getInstance();
        for (int i = 0; i < 50 && reminder.getResult() == null; i++) Thread.sleep(100);
        assertEquals("關西服務區", reminder.getResult().getName());
        assertEquals(85, reminder.getResult().getCount());
    }
}
