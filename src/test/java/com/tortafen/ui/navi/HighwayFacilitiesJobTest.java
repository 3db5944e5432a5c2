package com.tortafen.ui.navi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.settings.RouteGuide;
import app.settings.SearchFacade;

import com.tortafen.AppStart;
import com.tortafen.ui.info.PoiInfoActivity2;
import com.tortafen.ui.info.UIInfoPOIInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.citus.engine.struct.NDB_RESULT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The highway facilities job: on the map of a planned route, the next facilities open the list of all those ahead. */
@RunWith(RobolectricTestRunner.class)
public class HighwayFacilitiesJobTest {

    /** The engine stand-in outlives the test's app, as no process would: the route is cancelled. */
    @After
    public void cancelTheRoute() {
        RouteGuide.cancelRoute();
    }

    @Test
    public void theMapsFacilitiesOpenTheListOfTheRoutesFacilitiesNearestFirst() {
        Activity from = AppStart.startBehindGate();
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TXG001").get(0);
        UIInfoPOIInfo info = Robolectric.buildActivity(UIInfoPOIInfo.class,
                PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class, place)).setup().get();
        info.findViewById(ResourceIds.btnRight).performClick();
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(RouteActivity.class, Shadows.shadowOf(info).getNextStartedActivity()).setup();
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class).setup().get();

        map.findViewById(ResourceIds.facilities_view).performClick();
        Intent next = Shadows.shadowOf(map).getNextStartedActivity();
        assertEquals(UIHighwayFacilitiesList.class.getName(), next.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(UIHighwayFacilitiesList.class, next).setup().get()
                .findViewById(ResourceIds.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(res.ViewIds.tmcText)).getText().toString());
        }
        assertEquals(Arrays.asList("木柵休息站", "關西服務區", "泰安服務區", "清水服務區"), names);
    }
}
