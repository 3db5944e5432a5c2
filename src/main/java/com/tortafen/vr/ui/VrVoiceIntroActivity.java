package com.tortafen.vr.ui;

import android.app.Activity;
import android.os.Bundle;

import app.res2.LayoutIds;

/**
 * The voice-control introduction, shown before the first use; a tap goes on to the voice screen.
 * It is opened without history, so back from the voice screen does not return here.
 */
public class VrVoiceIntroActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.vr_intro);
        findViewById(android.R.id.content).setOnClickListener(v -> {
            startActivity(VrVoiceMainActivity.createIntent(this, false));
            finish();
        });
    }
}
