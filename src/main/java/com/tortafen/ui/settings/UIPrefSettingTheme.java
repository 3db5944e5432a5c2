/*
 * Offers one switch for the theme setting. onResume sets the switch from the stored flag. Each
 * change logs an analytics event, then stores the new flag and sets the need-recreate flag in
 * SettingsStore.NewFeaturePrefs.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AnalyticsLogger;
import app.util.SettingsStore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingTheme extends BaseCommonActivity
{
	SettingsSwitchWidget themeSwitch;

	@Override public void initContent()
	{
		
	}

	@Override public void prepareLayout()
	{
		themeSwitch = (SettingsSwitchWidget) findViewById(ResourceIds.switchTheme);
	}

	@Override public void bindClickListeners()
	{
		themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// getThemeValue makes the logged value 0 when the switch turns on and 1 when it
				// turns off.
				AnalyticsLogger.logEventWithValue(UIPrefSettingTheme.this, getString(ResourceIds2.themeDialogTitle), getString(ResourceIds2.themeDialogMessage), getString(ResourceIds2.themeDialogButton), getThemeValue(isChecked));

				SettingsStore.NewFeaturePrefs.setAirwavesThemeOpen(UIPrefSettingTheme.this, isChecked);
				// The recreate flag is set to true on every change, whichever way the switch
				// moved, and nothing on this page sets it back.
				SettingsStore.NewFeaturePrefs.setAirwavesThemeNeedRecreate(UIPrefSettingTheme.this, true);
			}
		});
	}

	private long getThemeValue(boolean isChecked)
	{
		return isChecked ? 0 : 1;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override public void onResume()
	{
		super.onResume();
		// Runs each time the page returns to the foreground, so the switch follows the stored flag
		// rather than its last on-screen state.
		boolean selected = SettingsStore.NewFeaturePrefs.isAirwavesThemeOpen(this);
		themeSwitch.setChecked(selected);
	}

	@Override public void onRestoreExtras(Bundle savedInstanceState)
	{
	}
	
	@Override public int getLayoutId()
	{
		return LayoutIds.layoutTheme;
	}

	@Override public String getActivityName()
	{
		return getString(ResourceIds2.themeTitle);
	}

	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{

	}
}
