/*
 * Shows two switches that turn voice ads on or off for ad identifiers 102 and 104. initContent
 * loads each switch from its stored flag. Each toggle logs an analytics event, saves the flag and
 * passes it to the native engine. onCreate hides a switch when its support check fails.
 */
package com.tortafen.ui.settings;

import app.ad.AdIdentifier;
import app.ad.AdNaviManager;
import app.ads.AdSupportChecker;
import app.res2.LayoutIds;
import res.StringIds;
import res.ViewIds;
import app.util.AnalyticsLogger;
import app.util.SettingsStore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingVoiceAdActivity extends BaseCommonActivity {
    /**
     * Bound to ad identifier 102; hidden when AdNaviManager reports ads are not enabled.
     */
    SettingsSwitchWidget adNaviSwitch;
    /**
     * Bound to ad identifier 104; hidden when AdSupportChecker reports no support.
     */
    SettingsSwitchWidget adGuideSwitch;

    @Override
    public int getLayoutId() {
        return LayoutIds.ui_pref_2_setting_voice_ad;
    }

    @Override
    public String getActivityName() {
        return getString(StringIds.wait_day_notice);
    }

    @Override
    public void onRestoreExtras(Bundle extras) {

    }

    @Override
    public void prepareLayout() {
        adNaviSwitch = (SettingsSwitchWidget) findViewById(ViewIds.ad_navi_switch);
        adGuideSwitch = (SettingsSwitchWidget) findViewById(ViewIds.ad_guide_switch);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public void initContent() {
        // Both switches start from the flag stored for their identifier, so they show what
        // applyAdSetting last saved.
        adNaviSwitch.setChecked(SettingsStore.AdExpirationPrefs.isVoicePreFixWordEnabled(this, new AdIdentifier(102)));
        adGuideSwitch.setChecked(SettingsStore.AdExpirationPrefs.isVoicePreFixWordEnabled(this, new AdIdentifier(104)));
    }

    @Override
    public void bindClickListeners() {
        // Each toggle logs an analytics event under the ads category, with value 1 for on and 0
        // for off, then saves and applies the new state.
        adNaviSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AnalyticsLogger.logEventWithValue(
                    this, getString(StringIds.ui_ads), getString(StringIds.ad_settings_cat), getString(StringIds.ad_navi_voice), toLong(isChecked));

            applyAdSetting(new AdIdentifier(102), isChecked);
        });

        adGuideSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AnalyticsLogger.logEventWithValue(
                    this, getString(StringIds.ui_ads), getString(StringIds.ad_settings_cat), getString(StringIds.ad_guide_voice), toLong(isChecked));

            applyAdSetting(new AdIdentifier(104), isChecked);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the switch fields being assigned by the time super.onCreate returns; if
        // they are still null, the visibility calls fail.
        hideUnsupportedSwitches();
    }

    private long toLong(boolean isChecked) {
        return isChecked ? 1 : 0;
    }

    private void hideUnsupportedSwitches() {
        if (!AdSupportChecker.getInstance().isSupported(this)) {
            adGuideSwitch.setVisibility(View.GONE);
        }
        if (!AdNaviManager.getInstance().isAdEnabled(this)) {
            adNaviSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * The preference is written first and the engine is told second, so both follow the switch.
     * The engine gets the raw numeric id, for example 102 for the first switch.
     */
    private void applyAdSetting(AdIdentifier adIdentifier, boolean on) {
        SettingsStore.AdExpirationPrefs.setVoicePreFixWord(this, adIdentifier, on);
        EngineApi.GUIDE_EnableADNavi(adIdentifier.getId(), on);
    }
}
