package com.tortafen.vr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.tortafen.AppStart;
import com.tortafen.ui.navi.MapScreensJobTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** The voice search: a place's name said on the voice screen lists the place, read out, and the screen listens again. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchJobTest {

    @Test
    public void aPlaceSaidOnTheVoiceScreenIsListedAndTheScreenListensAgain() {
        Activity from = AppStart.startBehindGate();
        VrVoiceMainActivity voice = Robolectric.buildActivity(VrVoiceMainActivity.class,
                VrVoiceMainActivity.createIntent(from, false)).setup().get();
        Bundle said = new Bundle();
        said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("台北101")));
        Intent listening = Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
        // Once the results are read out the screen listens again (it read a setting no page had loaded yet, and threw).
        MapScreensJobTest.waitFor(() -> Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != listening);
        assertNotSame(listening, Shadows.shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
        assertTrue(AppStart.texts(voice.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("台北101")));
    }

    @Test
    public void withoutRecognitionAnUnsetOfficeIsSaidAsTheOfficeNotTheHome() {
        Activity from = AppStart.startBehindGate();
        app.config.VoiceDataManager.vrEnabled = false;
        try {
            assertEquals(from.getString(app.res2.ResourceIds2.vrNoOfficeTitle), app.config.VrHintMessages.INSTANCE.buildStatus(from, 11, false, "", "").getText());
        } finally {
            app.config.VoiceDataManager.vrEnabled = true;
        }
    }
}
