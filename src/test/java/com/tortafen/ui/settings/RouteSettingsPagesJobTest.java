package com.tortafen.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import app.res2.ResourceIds;

import com.tortafen.AppStart;

import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The radio-row settings pages: routing mode, GPS mode, map colours, speed limit and parking each keep the row the user turns on. */
@RunWith(RobolectricTestRunner.class)
public class RouteSettingsPagesJobTest {

    /** Opens the page, taps a row that is off, then opens the page again: the row is on. */
    static void turnOnAndReopen(Intent page, Function<Activity, View> row) {
        Activity first = Robolectric.buildActivity(AppStart.activityClass(page), page).setup().get();
        RadioButton radio = row.apply(first).findViewById(ResourceIds.settings_radio_button);
        assertFalse(radio.isChecked());
        row.apply(first).findViewById(ResourceIds.settings_container).performClick();
        ShadowLooper.idleMainLooper();
        Activity again = Robolectric.buildActivity(AppStart.activityClass(page), page).setup().get();
        assertTrue(page.getComponent().getShortClassName(),
                ((RadioButton) row.apply(again).findViewById(ResourceIds.settings_radio_button)).isChecked());
    }

    static Function<Activity, View> byId(int id) {
        return activity -> activity.findViewById(id);
    }

    @Test
    public void eachPageKeepsTheRowTurnedOn() {
        Activity from = AppStart.startBehindGate();
        turnOnAndReopen(UIPrefSettingDefaultRoutingMode.createIntent(from, 0, true), byId(ResourceIds.routingModeOption1));
        turnOnAndReopen(new Intent(from, UIPrefModeGps.class), byId(ResourceIds.gpsNmeaButton));
        turnOnAndReopen(new Intent(from, UIPrefSettingMapDisplayColor.class),
                activity -> ((UIPrefSettingMapDisplayColor) activity).colorRadioMode1);
        turnOnAndReopen(new Intent(from, UIPrefSettingNaviForSpeedLimit.class), byId(ResourceIds.radioSpeedLimitOn));
        turnOnAndReopen(new Intent(from, UIPrefSettingParking.class), byId(ResourceIds.radioParkingOption1));
    }
}
