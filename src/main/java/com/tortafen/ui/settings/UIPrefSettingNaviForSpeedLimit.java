/*
 * Offers two groups of three radio buttons. The first group picks the ring type for the
 * speed-limit alert, stored through NaviSettings.RoadLimitSettings. The second picks the road
 * speed rule ring type, stored in SettingsStore and also applied to NaviSettings. onCreate
 * registers the buttons with their groups, initContent checks the button matching each stored
 * code, and each listener saves its code when its button becomes checked and asks its group to
 * uncheck the rest. The two groups map the codes 0 to 2 to different buttons, so their code tables
 * must not be swapped.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;
import app.util.SettingsStore;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

public class UIPrefSettingNaviForSpeedLimit extends BaseCommonActivity
{
	/**
	 * Speed-limit group buttons, with codes off 2, on 1 and auto 0.
	 */
	private SettingsRadioButtonWidget cameraOffRadio;
	private SettingsRadioButtonWidget cameraOnRadio;
	private SettingsRadioButtonWidget cameraAutoRadio;

	/**
	 * Road-speed group buttons, with codes off 0, on 1 and auto 2.
	 */
	private SettingsRadioButtonWidget roadSpeedOffRadio;
	private SettingsRadioButtonWidget roadSpeedOnRadio;
	private SettingsRadioButtonWidget roadSpeedAutoRadio;

	private SettingsRadioGroupWidget speedLimitGroup;
	private SettingsRadioGroupWidget roadSpeedGroup;

	/**
	 * Buttons are registered in the order off, on, auto, and the listeners pass indexes 0, 1 and 2
	 * in the same order to setOtherRadioButtonUncheck.
	 */
	private void linkRadioGroups()
	{
		speedLimitGroup.registerButton(cameraOffRadio);
		speedLimitGroup.registerButton(cameraOnRadio);
		speedLimitGroup.registerButton(cameraAutoRadio);

		roadSpeedGroup.registerButton(roadSpeedOffRadio);
		roadSpeedGroup.registerButton(roadSpeedOnRadio);
		roadSpeedGroup.registerButton(roadSpeedAutoRadio);
	}

	/**
	 * Clears all three buttons of a group before checking one. A stored code outside 0 to 2
	 * therefore leaves the whole group unchecked rather than keeping an older choice.
	 */
	private void restoreRadioChecks()
	{
		int soundType = NaviSettings.RoadLimitSettings.getRoadLimitRingType();

		cameraOffRadio.setChecked(Boolean.FALSE);
		cameraOnRadio.setChecked(Boolean.FALSE);
		cameraAutoRadio.setChecked(Boolean.FALSE);

		// For example, a stored speed-limit code of 0 checks the auto button, while a road speed
		// code of 0 checks the off button.
		switch (soundType)
		{
			case 0:
				cameraAutoRadio.setChecked(Boolean.TRUE);
				break;
			case 1:
				cameraOnRadio.setChecked(Boolean.TRUE);
				break;
			case 2:
				cameraOffRadio.setChecked(Boolean.TRUE);
				break;
		}

		int roadSpeedRuleRingtype = SettingsStore.getShowRoadLimitRuleRingType();

		roadSpeedOffRadio.setChecked(Boolean.FALSE);
		roadSpeedOnRadio.setChecked(Boolean.FALSE);
		roadSpeedAutoRadio.setChecked(Boolean.FALSE);

		switch (roadSpeedRuleRingtype)
		{
			case 0:
				roadSpeedOffRadio.setChecked(Boolean.TRUE);
				break;
			case 1:
				roadSpeedOnRadio.setChecked(Boolean.TRUE);
				break;
			case 2:
				roadSpeedAutoRadio.setChecked(Boolean.TRUE);
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// linkRadioGroups needs the groups and buttons from prepareLayout to be set by this point.
		linkRadioGroups();
	}

	@Override public void initContent()
	{
		restoreRadioChecks();
	}

	@Override public void prepareLayout()
	{
		speedLimitGroup = (SettingsRadioGroupWidget) findViewById(ResourceIds.radioGroupSpeedLimit);
		roadSpeedGroup = (SettingsRadioGroupWidget) findViewById(ResourceIds.radioGroupRoadSpeed);

		cameraOffRadio = (SettingsRadioButtonWidget) findViewById(ResourceIds.radioSpeedLimitOff);
		cameraOnRadio = (SettingsRadioButtonWidget) findViewById(ResourceIds.radioSpeedLimitOn);
		cameraAutoRadio = (SettingsRadioButtonWidget) findViewById(ResourceIds.radioSpeedLimitAuto);

		roadSpeedOffRadio = (SettingsRadioButtonWidget) findViewById(ResourceIds.radioRoadSpeedOff);
		roadSpeedOnRadio = (SettingsRadioButtonWidget) findViewById(ResourceIds.radioRoadSpeedOn);
		roadSpeedAutoRadio = (SettingsRadioButtonWidget) findViewById(ResourceIds.radioRoadSpeedAuto);
	}

	@Override public void bindClickListeners()
	{
		cameraOffRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The listener also fires on uncheck. Only the newly checked button acts, so each
				// change saves one code.
				if (isChecked)
				{
					// Code 2 means off in this group. The 0 passed to the group is the button's
					// position in linkRadioGroups, not the stored code.
					NaviSettings.RoadLimitSettings.setRoadLimitRingType(UIPrefSettingNaviForSpeedLimit.this, 2);
					speedLimitGroup.setOtherRadioButtonUncheck(0);
				}
			}
		});

		cameraOnRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					NaviSettings.RoadLimitSettings.setRoadLimitRingType(UIPrefSettingNaviForSpeedLimit.this, 1);
					speedLimitGroup.setOtherRadioButtonUncheck(1);
				}
			}
		});

		cameraAutoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					NaviSettings.RoadLimitSettings.setRoadLimitRingType(UIPrefSettingNaviForSpeedLimit.this, 0);
					speedLimitGroup.setOtherRadioButtonUncheck(2);
				}
			}
		});

		roadSpeedOffRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					// The rule is saved in SettingsStore, where the hint list page reads it for
					// its summary, and is then applied to NaviSettings with the same code.
					SettingsStore.setShowRoadLimitRuleRingType(0);
					NaviSettings.RoadLimitSettings.applyRoadLimitRuleRingType(0);
					roadSpeedGroup.setOtherRadioButtonUncheck(0);
				}
			}
		});

		roadSpeedOnRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					SettingsStore.setShowRoadLimitRuleRingType(1);
					NaviSettings.RoadLimitSettings.applyRoadLimitRuleRingType(1);
					roadSpeedGroup.setOtherRadioButtonUncheck(1);
				}
			}
		});

		roadSpeedAutoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					SettingsStore.setShowRoadLimitRuleRingType(2);
					NaviSettings.RoadLimitSettings.applyRoadLimitRuleRingType(2);
					roadSpeedGroup.setOtherRadioButtonUncheck(2);
				}
			}
		});
	}

	@Override public void onRestoreExtras(Bundle savedInstanceState)
	{
	}
	
	@Override public int getLayoutId()
	{
		return LayoutIds.layoutNaviForSpeedLimit;
	}

	@Override public String getActivityName()
	{
		return getString(ResourceIds2.speedLimitTitle);
	}
	
	
	/**
	 * Left empty because every change on this page is saved by the radio listeners themselves.
	 */
	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	}
}
