package com.tortafen.vr.ui;

import android.app.Activity;
import android.os.Bundle;

import app.res2.LayoutIds;

/**
 * The voice-control help page. VrVoiceMainActivity opens it with comeFromWhereKey 1; back returns
 * there.
 */
public class VrVoiceHelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.vr_help);
    }
}
