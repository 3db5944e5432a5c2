/*
 * Lets the user pick one of two parking options with a pair of radio buttons and stores the choice
 * through SettingsStore.ParkingSettings. Both listeners and onResume go through doOptionChange,
 * which ignores uncheck events, sets both buttons from the chosen option and saves it.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.SettingsStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.SettingsRadioButtonWidget;

/**
 * 停車格設定
 */
public class UIPrefSettingParking extends BaseActivity
{
	private SettingsRadioButtonWidget option0Button;
	private SettingsRadioButtonWidget option1Button;

	private void onOption0Changed(CompoundButton v, boolean isOn)
	{
		doOptionChange(0, isOn);
	}

	private void onOption1Changed(CompoundButton v, boolean isOn)
	{
		doOptionChange(1, isOn);
	}

	private void doOptionChange(int option, boolean isOn)
	{
		// Uncheck events are dropped, so only the newly checked button's event saves anything.
		if (!isOn)
			return;

		// Both buttons are set explicitly, which keeps the pair exclusive without a group. For
		// example, option 1 gives false for button 0 and true for button 1. An option other than 0
		// or 1 unchecks both and is still saved.
		boolean isButton0Checked = option == 0;
		boolean isButton1Checked = option == 1;

		option0Button.setChecked(isButton0Checked);
		option1Button.setChecked(isButton1Checked);

		SettingsStore.ParkingSettings.setSettingParkingNormal(this, option);
	}

	@Override public void prepareLayout()
	{
		super.prepareLayout();
		option0Button = (SettingsRadioButtonWidget) findViewById(ResourceIds.radioParkingOption0);
		option1Button = (SettingsRadioButtonWidget) findViewById(ResourceIds.radioParkingOption1);
	}

	@Override public void bindClickListeners()
	{
		option0Button.setOnCheckedChangeListener((view, isOn) -> onOption0Changed(view, isOn));
		option1Button.setOnCheckedChangeListener((view, isOn) -> onOption1Changed(view, isOn));
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setMenuResId(0);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				Intent back = new Intent(UIPrefSettingParking.this, UISettingsTotalActivity.class);
				// setFlags replaces any flags on the intent with FLAG_ACTIVITY_CLEAR_TOP alone,
				// and the intent goes back to the settings overview page.
				back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(back);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override protected void onResume()
	{
		super.onResume();

		int option = SettingsStore.ParkingSettings.getSettingParkingNormal(this);
		// Restoring the stored option goes through doOptionChange, so the same value is also
		// written back.
		doOptionChange(option, true);
	}

	@Override protected void onRestoreExtras(Bundle savedInstanceState)
	{
	}

	@Override public int getLayoutId()
	{
		return LayoutIds.layoutParking;
	}

	@Override public String getActivityName()
	{
		return getString(ResourceIds2.parkingTitle);
	}
}
