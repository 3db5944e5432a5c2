package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.settings.NaviSettings;
import app.util.SettingsExporter;
import app.util.SettingsStore;
import com.tortafen.AppStart;
import com.tortafen.StubServer;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSelectButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings jobs, from the program's start and on behind the licence gate: the settings hub, the voice settings,
 * the voice-guidance ad settings and the settings pages' row titles.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** A finger's tap: the settings rows act on the touch itself (SettingsButtonWidget.dispatchTouchEvent). */
    public static void tap(View view) {
        AppStart.touch(view);
    }

    /** A settings switch row toggles when its row is clicked. */
    static void toggle(Activity screen, int switchId) {
        AppStart.touch(screen.findViewById(switchId).findViewById(ResourceIds.llSettingsRoot));
    }

    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theHubOpensTheVoiceSettingsAndStoresTheMapUpdateSwitch() {
        AppStart.start();
        UISettingsTotalActivity hub = open(UISettingsTotalActivity.class);

        assertTrue(AppStart.texts(hub.findViewById(ResourceIds.settingsVoice)).contains("Voice"));
        tap(hub.findViewById(ResourceIds.settingsVoice));
        assertEquals(UIPrefSettingVoiceSetting.class.getName(),
                Shadows.shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        assertTrue(SettingsStore.getMapUpdateCheck(hub));
        toggle(hub, ResourceIds.settingsMapUpdateSwitch);
        assertFalse(SettingsStore.getMapUpdateCheck(hub));
    }

    @Test
    public void theVersionRowShowsTheAppsVersionAndItsUpdateButtonOpensTheDownload() throws Exception {
        AppStart.start();
        UISettingsTotalActivity hub = open(UISettingsTotalActivity.class);
        tap(hub.findViewById(ResourceIds.settingsVersionInfo));
        Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(UIAboutNaviKingVersionInfo.class.getName(), next.getComponent().getClassName());

        UIAboutNaviKingVersionInfo info = Robolectric.buildActivity(UIAboutNaviKingVersionInfo.class, next).setup().get();
        String version = info.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName;
        assertEquals(version, ((android.widget.TextView) info.findViewById(ResourceIds.userIdText)).getText().toString());
        AppStart.touch(info.findViewById(ResourceIds.updateButton));
        assertEquals(com.tortafen.ui.download.UIDBDownloadActivity.class.getName(),
                Shadows.shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The voice settings show the voice in use, and each switch the user turns (the page scrolls to the last) keeps its state
     * when the screen opens again.
     */
    @Test
    public void theVoiceSettingsShowTheVoiceAndKeepEachSwitch() {
        AppStart.start();
        int[] switches = {res.ViewIds.media_switch, res.ViewIds.voice_switch, res.ViewIds.wake_switch,
                res.ViewIds.mix_switch, res.ViewIds.echo_switch};
        UIPrefSettingVoiceSetting voice = open(UIPrefSettingVoiceSetting.class);
        assertTrue(AppStart.texts(voice.findViewById(res.ViewIds.language_button)).contains("國語 - 美莉"));
        assertTrue(AppStart.texts(voice.findViewById(res.ViewIds.speed_slider)).contains("Guide volume"));
        boolean[] turned = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            android.widget.Switch view = voice.findViewById(switches[i]).findViewById(ResourceIds.switchSettings);
            turned[i] = !view.isChecked();
            AppStart.touch(voice.findViewById(switches[i]).findViewById(ResourceIds.llSettingsRoot));
        }
        UIPrefSettingVoiceSetting again = open(UIPrefSettingVoiceSetting.class);
        for (int i = 0; i < switches.length; i++) {
            android.widget.Switch view = again.findViewById(switches[i]).findViewById(ResourceIds.switchSettings);
            assertEquals(again.getResources().getResourceEntryName(switches[i]), turned[i], view.isChecked());
        }
    }

    /**
     * The logout in the hub loads the ads from the server; the navigation ad (102) it offers runs now, so the voice
     * settings offer the ad settings, whose switch stores the user's choice.
     */
    @Test
    public void theServersAdWindowOpensTheAdSettingsWhoseSwitchIsStored() {
        StubServer.start();
        AppStart.start();
        UISettingsTotalActivity hub = open(UISettingsTotalActivity.class);
        AppStart.touch(hub.findViewById(ResourceIds.settingsLogout));
        AppStart.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        app.ad.AdIdentifier navigationAd = new app.ad.AdIdentifier(102);
        for (int i = 0; i < 200 && !app.ad.AdNaviManager.getInstance().isAdEnabled(hub); i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            ShadowLooper.idleMainLooper();
        }

        UIPrefSettingVoiceSetting voice = open(UIPrefSettingVoiceSetting.class);
        assertEquals(View.VISIBLE, voice.findViewById(res.ViewIds.ad_button).getVisibility());
        tap(voice.findViewById(res.ViewIds.ad_button));
        assertEquals(UIPrefSettingVoiceAdActivity.class.getName(),
                Shadows.shadowOf(voice).getNextStartedActivity().getComponent().getClassName());

        UIPrefSettingVoiceAdActivity ads = open(UIPrefSettingVoiceAdActivity.class);
        assertEquals(View.VISIBLE, ads.findViewById(res.ViewIds.ad_navi_switch).getVisibility());
        toggle(ads, res.ViewIds.ad_navi_switch);
        assertFalse(SettingsStore.AdExpirationPrefs.isVoicePreFixWordEnabled(ads, navigationAd));
    }

    /**
     * A finger moves the voice page's two sliders, set low before: the guide volume is stored and the media volume set; the
     * page's switch rows say what they do.
     */
    @Test
    public void theVoicePageSlidersMoveAndStoreTheirVolumes() {
        AppStart.start();
        android.media.AudioManager audio = (android.media.AudioManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
        SettingsStore.GuideVolumePrefs.setNaviGuideVolume(org.robolectric.RuntimeEnvironment.getApplication(), 0);
        UIPrefSettingVoiceSetting voice = open(UIPrefSettingVoiceSetting.class);
        AppStart.touch(voice.findViewById(res.ViewIds.speed_slider).findViewById(ResourceIds.seekBar));
        AppStart.touch(voice.findViewById(res.ViewIds.volume_slider).findViewById(ResourceIds.seekBar));
        assertTrue(SettingsStore.GuideVolumePrefs.getNaviGuideVolume(voice) >= 9);
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 0);
        assertEquals("Lower media volume on wake", ((TextView) voice.findViewById(res.ViewIds.wake_switch).findViewById(ResourceIds.tvTitle)).getText().toString());
        assertEquals("Play voice prompts with music", ((TextView) voice.findViewById(res.ViewIds.mix_switch).findViewById(ResourceIds.tvTitle)).getText().toString());
    }

    /**
     * The hub's navigation hints: a hint's page titles its switch; turned off there, the hint reaches the engine, and the hints
     * page shows it off when the user comes back to it.
     */
    @Test
    public void aNavigationHintTurnedOffReachesTheEngineAndShowsOff() {
        AppStart.startBehindGate();
        UISettingsTotalActivity hub = open(UISettingsTotalActivity.class);
        tap(hub.findViewById(ResourceIds.settingsNaviHint));
        org.robolectric.android.controller.ActivityController<UIPrefSettingNaviHint> hints =
                Robolectric.buildActivity(UIPrefSettingNaviHint.class, Shadows.shadowOf(hub).getNextStartedActivity()).setup();
        tap(hints.get().findViewById(ResourceIds.buttonComplexRoadSim));
        hints.pause();
        Activity page = Robolectric.buildActivity(UIPrefSettingNaviCommonPage.class, Shadows.shadowOf(hints.get()).getNextStartedActivity()).setup().get();
        assertTrue(com.tortafen.navi.jni.EngineApi.Setting.SYS_GetExtInfo(0, 0));
        assertTrue(((TextView) page.findViewById(res.ViewIds.uiPreferenceNaviHintForcedSwitchId).findViewById(ResourceIds.tvTitle)).length() > 0);
        assertEquals("Complex junction view", page.getTitle().toString());
        assertEquals("Shows a realistic picture of complex junctions ahead.", ((TextView) page.findViewById(res.ViewIds.uiPreferenceCommonPageTitleId)).getText().toString());
        toggle(page, res.ViewIds.uiPreferenceNaviHintForcedSwitchId);
        assertFalse(com.tortafen.navi.jni.EngineApi.Setting.SYS_GetExtInfo(0, 0));

        hints.resume();
        assertEquals(page.getString(app.res2.ResourceIds2.offText2), ((TextView) hints.get().findViewById(ResourceIds.buttonComplexRoadSim)
                .findViewById(ResourceIds.settings_summary)).getText().toString());

        // So does the road speed rule turned off on the speed-limit page.
        tap(hints.get().findViewById(ResourceIds.buttonRoadSpeedInfo));
        hints.pause();
        Activity limits = Robolectric.buildActivity(UIPrefSettingNaviForSpeedLimit.class, Shadows.shadowOf(hints.get()).getNextStartedActivity()).setup().get();
        AppStart.touch(limits.findViewById(ResourceIds.radioRoadSpeedOff).findViewById(ResourceIds.settings_container));
        hints.resume();
        assertEquals(page.getString(app.res2.ResourceIds2.offText2), ((TextView) hints.get().findViewById(ResourceIds.buttonRoadSpeedInfo)
                .findViewById(ResourceIds.settings_summary)).getText().toString());
    }

    /**
     * The voice language chosen on its page is the one the page shows when opened again, and the one a settings backup
     * brings back, with its navigation-in-background flag.
     */
    @Test
    public void aChosenVoiceLanguageIsKept() throws Exception {
        Activity from = AppStart.startBehindGate();
        tap(open(UiPrefSettingVoiceLanguage.class).findViewById(ResourceIds.voiceTypeEOption));
        assertTrue(open(UiPrefSettingVoiceLanguage.class).voiceTypeEButton.isChecked());
        NaviSettings.getPrefsEditor(from).putBoolean("naviInBackground", false).commit();
        String backup = SettingsExporter.buildSettingsJson(from);
        tap(open(UiPrefSettingVoiceLanguage.class).findViewById(ResourceIds.voiceTypeDOption));
        NaviSettings.getPrefsEditor(from).putBoolean("naviInBackground", true).commit();
        assertTrue(SettingsExporter.applySettings(from, new org.json.JSONArray().put(new org.json.JSONObject(backup)), false));
        assertTrue(open(UiPrefSettingVoiceLanguage.class).voiceTypeEButton.isChecked());
        assertFalse(NaviSettings.OtherSettings.isNaviInBackground());
    }

    /**
     * Each row of the GPS, map display, map icon, theme, home shortcut, voice-command beep, navigation hint, voice-language and
     * car-mark pages shows a title of its own, and a switch row no other text.
     */
    @Test
    public void everyRowOfTheSettingsPagesHasItsTitle() {
        AppStart.startBehindGate();
        for (Class<? extends Activity> page : java.util.Arrays.asList(UIPrefSettingGps.class, UIPrefSettingMapDisplaySetting.class,
                UIPrefSettingMapDisplayIconMenu.class, UIPrefSettingTheme.class, UIPrefSettingHomeShortcut.class, UiPrefSettingVoiceN5.class,
                UIPrefSettingNaviHint.class, UiPrefSettingVoiceLanguage.class, UIPrefSettingMapDisplayCarMark.class)) {
            ViewGroup content = (ViewGroup) ((ViewGroup) open(page).findViewById(android.R.id.content)).getChildAt(0);
            java.util.List<View> rows = new java.util.ArrayList<>();
            for (int i = 0; i < content.getChildCount(); i++) {
                View row = content.getChildAt(i);
                // A block of rows (the map display's car marks) counts as its rows.
                if (row.getClass() != android.widget.LinearLayout.class) rows.add(row);
                else for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) rows.add(((ViewGroup) row).getChildAt(j));
            }
            java.util.Set<String> titles = new java.util.HashSet<>();
            for (int i = 0; i < rows.size(); i++) {
                View row = rows.get(i);
                if (!(row instanceof SettingsButtonWidget || row instanceof SettingsSwitchWidget || row instanceof SettingsSelectButtonWidget)) continue;
                TextView title = row.findViewById(row instanceof SettingsButtonWidget ? ResourceIds.settings_title : ResourceIds.tvTitle);
                assertTrue(page.getSimpleName() + " row " + i + ": " + title.getText(), title.length() > 0 && titles.add(title.getText().toString()));
                // A switch row's one text is its title.
                if (row instanceof SettingsSwitchWidget) assertEquals(java.util.List.of(title.getText().toString()), AppStart.texts(row));
            }
        }
    }
}
