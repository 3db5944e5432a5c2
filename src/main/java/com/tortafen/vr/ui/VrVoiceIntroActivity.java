package com.tortafen.vr.ui;

import android.app.Activity;
import android.os.Bundle;

import app.res2.LayoutIds;
import app.util.SettingsStore;
import app.voice3.VoiceHintManager;

/**
 * The voice-control introduction, shown before the first use with the spoken introduction; a tap
 * goes on to the voice screen and the introduction is not shown again. It is opened without
 * history, so back from the voice screen does not return here.
 */
public class VrVoiceIntroActivity extends Activity {
    private VoiceHintManager hintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.vr_intro);
        hintManager = new VoiceHintManager(this);
        hintManager.speakIntro(this, new VoiceHintManager.NoOpPlayerCallback());
        findViewById(android.R.id.content).setOnClickListener(v -> {
            SettingsStore.setShowVrIntroduce(this, false);
            startActivity(VrVoiceMainActivity.createIntent(this, false));
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hintManager.stop();
    }
}
