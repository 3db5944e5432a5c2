package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import app.res2.ResourceIds;
import com.tortafen.AppStart;
import com.tortafen.navi.jni.EngineApi;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The voice jobs behind the licence gate: the voice switches, the TTS voices, the spoken prompts and the map icons. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The user leaves the screens, which then no longer listen to the settings that later tests change. */
    @After
    public void leaveTheScreens() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    private static boolean checked(Activity screen, int switchId) {
        return ((Switch) screen.findViewById(switchId).findViewById(ResourceIds.switchSettings)).isChecked();
    }

    /** "Play with other music" and the wake switch each keep their own value. */
    @Test
    public void theMediaSwitchLeavesTheWakeSwitch() {
        AppStart.startBehindGate();
        UIPrefSettingVoiceSetting voice = open(UIPrefSettingVoiceSetting.class);
        boolean media = checked(voice, res.ViewIds.media_switch), wake = checked(voice, res.ViewIds.wake_switch);
        SettingsJobsTest.toggle(voice, res.ViewIds.media_switch);
        UIPrefSettingVoiceSetting again = open(UIPrefSettingVoiceSetting.class);
        assertEquals(!media, checked(again, res.ViewIds.media_switch));
        assertEquals(wake, checked(again, res.ViewIds.wake_switch));
    }

    /** An icon-menu switch turns its map icons off in the engine. */
    @Test
    public void anIconMenuSwitchReachesTheEngine() {
        AppStart.startBehindGate();
        UIPrefSettingMapDisplayIconMenu icons = open(UIPrefSettingMapDisplayIconMenu.class);
        assertTrue(EngineApi.Setting.MV3D_IsShowPoiCategory(5));
        SettingsJobsTest.toggle(icons, res.ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchFoodId);
        assertFalse(checked(icons, res.ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchFoodId));
        assertFalse(EngineApi.Setting.MV3D_IsShowPoiCategory(5));
        assertFalse(EngineApi.Setting.MV3D_IsShowPoiCategory(6));
    }
}
