package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import app.res2.ResourceIds;
import com.tortafen.AppStart;
import com.tortafen.model.tts.TtsModelIdMapper;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.settings.voice.UIPrefSettingTtsLanguage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import kr.co.citus.engine.citus_api;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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

    /** The screen the given one started, once it has started one. */
    private static Activity next(Activity from) throws InterruptedException {
        for (int i = 0; i < 100 && Shadows.shadowOf(from).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The value the engine holds for a setting, as the app handed it over. */
    public static Object engineSetting(String name) throws Exception {
        java.lang.reflect.Field settings = citus_api.class.getDeclaredField("settings");
        settings.setAccessible(true);
        return ((java.util.Map<?, ?>) settings.get(null)).get(name);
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

    /** The TTS-language row opens the engine's voices; a Taiwanese and then an English voice each reach the engine. */
    @Test
    public void twoTtsVoicesAreChosenAndReachTheEngine() throws Exception {
        AppStart.startBehindGate();
        UIPrefSettingVoiceSetting voice = open(UIPrefSettingVoiceSetting.class);
        SettingsJobsTest.tap(voice.findViewById(res.ViewIds.language_button));
        Activity page = next(voice);
        assertEquals(UIPrefSettingTtsLanguage.class, page.getClass());
        assertTrue(AppStart.texts(page.getWindow().getDecorView()).contains("台語 - 淑惠"));
        int[] lists = {ResourceIds.rvTaiwanese, ResourceIds.rvEnglish};
        TtsModelIdMapper[] models = {TtsModelIdMapper.TAI_01, TtsModelIdMapper.ENG_01};
        for (int i = 0; i < lists.length; i++) {
            SettingsJobsTest.tap(((RecyclerView) page.findViewById(lists[i])).getChildAt(0));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            for (int t = 0; t < 100 && !models[i].modelId.modelIdentifier.equals(engineSetting("TtsModel")); t++) {
                Thread.sleep(50);
            }
            assertEquals(models[i].modelId.modelIdentifier, engineSetting("TtsModel"));
        }
    }

    /** An icon-menu switch turns its map icons off in the engine; the last one is reached too. */
    @Test
    public void anIconMenuSwitchReachesTheEngine() {
        AppStart.startBehindGate();
        UIPrefSettingMapDisplayIconMenu icons = open(UIPrefSettingMapDisplayIconMenu.class);
        assertTrue(EngineApi.Setting.MV3D_IsShowPoiCategory(5));
        SettingsJobsTest.toggle(icons, res.ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchFoodId);
        assertFalse(checked(icons, res.ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchFoodId));
        assertFalse(EngineApi.Setting.MV3D_IsShowPoiCategory(5));
        assertFalse(EngineApi.Setting.MV3D_IsShowPoiCategory(6));
        // The page scrolls to its last switch.
        SettingsJobsTest.toggle(icons, res.ViewIds.uiPreferenceSettingNaviDisplayIconMenuSwitchTravelId);
        assertFalse(app.util.SettingsStore.isDisplayTravel());
    }
}
