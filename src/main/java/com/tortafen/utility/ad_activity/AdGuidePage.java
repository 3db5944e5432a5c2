package com.tortafen.utility.ad_activity;

import android.app.Activity;
import android.os.Bundle;

import app.res2.LayoutIds;

/**
 * The guide to the voice-ad feature that UIHome opens once; a tap anywhere closes it.
 */
public class AdGuidePage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.adGuidePage);
        findViewById(android.R.id.content).setOnClickListener(v -> finish());
    }
}
