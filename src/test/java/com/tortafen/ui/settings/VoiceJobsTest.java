package com.tortafen.ui.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Switch;

import app.res2.ResourceIds;
import com.tortafen.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice jobs behind the licence gate: the voice switches, the TTS voices, the spoken prompts and the map icons. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

    private static boolean checked(Activity screen, int switchId) {
        return ((Switch) screen.findViewById(switchId).findViewById(ResourceIds.switchSettings)).isChecked();
    }

    /** "Play with other music" and the wake switch each keep their own value. */
    @Test
    public void theMediaSwitchLeavesTheWakeSwitch() {
        AppStart.startBehindGate();
        UIPrefSettingVoiceSetting voice = SettingsJobsTest.open(UIPrefSettingVoiceSetting.class);
        boolean media = checked(voice, res.ViewIds.media_switch), wake = checked(voice, res.ViewIds.wake_switch);
        SettingsJobsTest.toggle(voice, res.ViewIds.media_switch);
        UIPrefSettingVoiceSetting again = SettingsJobsTest.open(UIPrefSettingVoiceSetting.class);
        assertEquals(!media, checked(again, res.ViewIds.media_switch));
        assertEquals(wake, checked(again, res.ViewIds.wake_switch));
    }
}
