package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.res2.ResourceIds;

import com.tortafen.AppStart;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The radio-row settings pages: routing mode, GPS mode, map colours, speed limit and parking each keep the row the user
 * turns on; the routing mode's vehicle and its car marks.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSettingsPagesJobTest {

    /** Opens the page, taps a row that is off, then opens the page again: the row is on. */
    static void turnOnAndReopen(Intent page, Function<Activity, View> row) {
        Activity first = Robolectric.buildActivity(AppStart.activityClass(page), page).setup().get();
        RadioButton radio = row.apply(first).findViewById(ResourceIds.settings_radio_button);
        assertFalse(radio.isChecked());
        AppStart.touch(row.apply(first).findViewById(ResourceIds.settings_container));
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

    /**
     * A new user's routing-mode page names the car; Scooter chosen there reaches the engine as its scooter, and each
     * vehicle's row in the map display page's car-mark block (which the page hides outside the store channel) opens its
     * car-mark page, whose every mark has its file.
     */
    @Test
    public void theChosenScooterReachesTheEngineAndEachVehicleHasMarks() throws Exception {
        Activity from = AppStart.startBehindGate();
        Activity page = Robolectric.buildActivity(UIPrefSettingDefaultRoutingMode.class,
                UIPrefSettingDefaultRoutingMode.createIntent(from, 0, true)).setup().get();
        assertEquals("Car", ((TextView) page.findViewById(ResourceIds.vehicleTypeButton).findViewById(ResourceIds.settings_title)).getText().toString());
        SettingsJobsTest.tap(page.findViewById(ResourceIds.vehicleTypeButton));
        ShadowAlertDialog vehicles = Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        vehicles.clickOnItem(Arrays.asList(vehicles.getItems()).indexOf("Scooter"));
        // The engine's vehicles: 0 car, 2 scooter, 3 heavy motorcycle, 4 truck, 5 big truck.
        assertEquals(2, ((int[]) VoiceJobsTest.engineSetting("RoutePlanOption0"))[0]);

        UIPrefSettingMapDisplaySetting display = SettingsJobsTest.open(UIPrefSettingMapDisplaySetting.class);
        for (int type = 0; type < 5; type++) {
            SettingsJobsTest.tap(display.carMarkLayout.getChildAt(type));
            Intent next = Shadows.shadowOf(display).getNextStartedActivity();
            assertEquals(type, next.getIntExtra("car_type", -1));
            Activity marks = Robolectric.buildActivity(UIPrefSettingMapChangeCarMark.class, next).setup().get();
            assertEquals(View.VISIBLE, marks.findViewById(ResourceIds.nextCarMarkButton).getVisibility());
            int stepped = 1;
            for (; marks.findViewById(ResourceIds.nextCarMarkButton).getVisibility() == View.VISIBLE; stepped++) {
                AppStart.touch(marks.findViewById(ResourceIds.nextCarMarkButton));
            }
            String folder = map.vehicle.VehicleTypes.findType(new map.vehicle.VehicleCode(type)).getAssetPath();
            assertEquals(folder, marks.getAssets().list(folder).length, stepped);
        }
    }
}
