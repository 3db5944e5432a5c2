/*
 * Shows GPS settings: a button that summarises the location source and opens the mode screen, a
 * switch for GPS logging and a switch for receiving GPS in the background. initContent copies the
 * stored values onto the widgets and runs again on every onResume, so changes made on the mode
 * screen appear on return. Each switch first shows an alert titled with titleText, which is set in
 * onCreate, and then persists its new state.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.tracking.GpsLogHelper;

import location.CurrentLocation;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingGps extends BaseCommonActivity {
  public String titleText;
  SettingsButtonWidget modeButton;
  SettingsSwitchWidget gpsSwitch, optionSwitch;

  /**
   * Compares the stored index with the ordinals of the SYSTEM and NMEA location sources; any other
   * value leaves the summary as it was.
   */
  private void updateModeSummary() {
    final int iSystemLocationIndex = SettingsStore.SystemLocationPrefs.getSystemLocationIndex(this);
    if (iSystemLocationIndex == CurrentLocation.LocationSource.SYSTEM.ordinal()) {
      modeButton.setSummary(getString(ResourceIds2.gpsModeSystem));
    }
    else if (iSystemLocationIndex == CurrentLocation.LocationSource.NMEA.ordinal()) {
      modeButton.setSummary(getString(ResourceIds2.gpsModeNmea));
    }
  }

  /**
   * Forces the logging switch visible, whatever visibility it had before.
   */
  void showGpsSwitch() {
    gpsSwitch.setVisibility(View.VISIBLE);
  }

  private void initTitle() {
    titleText = getString(ResourceIds2.settingsAlertTitle);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // titleText is filled here, before the user can toggle a switch that shows an alert with it.
    super.onCreate(savedInstanceState);
    initTitle();
    showGpsSwitch();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      default:
        return super.onOptionsItemSelected(menuItem);
    }

    return true;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }

  @Override
  public void onRestoreExtras(Bundle savedInstance) {
  }

  @Override
  public int getLayoutId() {
    return LayoutIds.gpsSettingsLayout;
  }

  @Override
  public void prepareLayout() {
    modeButton = (SettingsButtonWidget) findViewById(ResourceIds.gpsModeButton);
    gpsSwitch = (SettingsSwitchWidget) findViewById(ResourceIds.gpsLogSwitch);
    optionSwitch = (SettingsSwitchWidget) findViewById(ResourceIds.backgroundGpsSwitch);
  }

  @Override
  public void bindClickListeners() {
    // Opens the GPS mode screen with FLAG_ACTIVITY_CLEAR_TOP and marks it as reached from settings
    // through the isParentFromSetting extra.
    modeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UIPrefSettingGps.this, UIPrefModeGps.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isParentFromSetting", true);
        startActivity(intent);
      }
    });

    gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showAlertByTitle(titleText, ResourceIds2.gpsLogAlertMessage);
        // The enabled flag is stored before the log is started or ended, so the stored flag always
        // follows the switch.
        GpsLogHelper.setLogEnabled(UIPrefSettingGps.this, isChecked);
        if (isChecked) {
          GpsLogHelper.startLog(UIPrefSettingGps.this);
        }
        else {
          GpsLogHelper.endLog(UIPrefSettingGps.this);
        }
      }
    });

    optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        showAlertByTitle(titleText, ResourceIds2.backgroundGpsAlertMessage);
        // Only persists the flag; nothing here starts or stops reception.
        SettingsStore.setBackgroundReceiveGpsSignal(UIPrefSettingGps.this, isChecked);
      }
    });
  }

  /**
   * Also called from onResume, so the summary and both switches reload each time the screen comes
   * to the front.
   */
  @Override
  public void initContent() {
    updateModeSummary();
    optionSwitch.setChecked(SettingsStore.isBackgroundReceiveGpsSignal(this));
    gpsSwitch.setChecked(GpsLogHelper.isLogEnabled(this));
  }

  @Override
  public String getActivityName() {
    return getString(ResourceIds2.gpsSettingsName);
  }

  @Override
  public void onResume() {
    super.onResume();
    initContent();
    NavigationHelper.syncHomeAndSettings(this);
  }
}
