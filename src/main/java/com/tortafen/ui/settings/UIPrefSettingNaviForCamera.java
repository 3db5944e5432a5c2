/*
 * Shows five switches that turn speed-camera alert types on or off, each backed by a flag in
 * SettingsStore. initContent copies the five stored flags into static fields, prepareLayout looks
 * up the widgets, bindClickListeners writes each toggle straight back to SettingsStore, and
 * onResume sets the switches from the static copies. Whenever a shared preference changes, all
 * five stored flags are pushed to NaviSettings as camera sound slots 0 to 4. The section-camera
 * switch is hidden when the map data version is below a fixed threshold.
 */
package com.tortafen.ui.settings;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;
import app.util.MapVersion;
import app.util.SettingsStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingNaviForCamera extends BaseCommonActivity
{
	/**
	 * Static copies of the five stored flags, shared by every instance of this page. initContent
	 * fills them and onResume reads them to set the switches.
	 */
	private static boolean fixedCameraEnabled = false;
	private static boolean mobileCameraEnabled = false;
	private static boolean distanceCameraEnabled = false;
	private static boolean redLightCameraEnabled = false;
	private static boolean sectionCameraEnabled = false;
	
	private SettingsSwitchWidget fixedCameraSwitch;
	private SettingsSwitchWidget mobileCameraSwitch;
	private SettingsSwitchWidget distanceCameraSwitch;
	private SettingsSwitchWidget redLightCameraSwitch;
	private SettingsSwitchWidget sectionCameraSwitch;
	private String headerTitle;

	private ImageView iconImage;
	private TextView descriptionText;

	/**
	 * Reads the current flags from SettingsStore. The listeners write to SettingsStore directly
	 * and do not update these fields.
	 */
	@Override public void initContent()
	{
		fixedCameraEnabled = SettingsStore.isShowCameraFixedView2();
		mobileCameraEnabled = SettingsStore.isShowCameraMobileView();
		distanceCameraEnabled = SettingsStore.isShowCameraDistanceView();
		redLightCameraEnabled = SettingsStore.isShowCameraRedLightFailingView();
		sectionCameraEnabled = SettingsStore.isShowCameraSectionView();
	}

	/**
	 * Each switch must be looked up here before bindClickListeners, onCreate or onResume use it,
	 * since all of them dereference these fields.
	 */
	@Override public void prepareLayout()
	{
		iconImage = (ImageView) findViewById(ResourceIds.cameraHintIcon);
		descriptionText = (TextView) findViewById(ResourceIds.cameraHintText);
		fixedCameraSwitch = (SettingsSwitchWidget) findViewById(ResourceIds.switchFixedCamera);
		mobileCameraSwitch = (SettingsSwitchWidget) findViewById(ResourceIds.switchMobileCamera);
		distanceCameraSwitch = (SettingsSwitchWidget) findViewById(ResourceIds.switchDistanceCamera);
		redLightCameraSwitch = (SettingsSwitchWidget) findViewById(ResourceIds.switchRedLightCamera);
		sectionCameraSwitch = (SettingsSwitchWidget) findViewById(ResourceIds.switchSectionCamera);
	}

	/**
	 * Each listener stores only its own flag. The sound settings in NaviSettings are updated
	 * separately in onSharedPreferenceChanged.
	 */
	@Override public void bindClickListeners()
	{
		fixedCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SettingsStore.setShowCameraFixedView2(isChecked);
			}
		});
		mobileCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				SettingsStore.setShowCameraMobileView(isChecked);
			}
		});

		distanceCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				SettingsStore.setShowCameraDistanceView(isChecked);
			}
		});

		redLightCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				SettingsStore.setShowCameraRedLightFailingView(isChecked);
			}
		});

		sectionCameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				SettingsStore.setShowCameraSectionView(isChecked);
			}
		});
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// The view fields are read right after this call, so prepareLayout must already have set
		// them by the time it returns.
		super.onCreate(savedInstanceState);

		// The title is a fixed string rather than a resource, and getActivityName returns it.
		headerTitle = "測速照相提示";
		iconImage.setImageResource(DrawableRes.cameraIcon);
		descriptionText.setText(getString(ResourceIds2.cameraNoticeTitle));

		fixedCameraSwitch.setTitle("固定式測速照相");
		mobileCameraSwitch.setTitle("移動式測速照相");
		distanceCameraSwitch.setTitle("行車距離照相");
		redLightCameraSwitch.setTitle("闖紅燈測速照相");
		sectionCameraSwitch.setTitle("區間測速照相");

		//日期低於20180720才隱藏間測速
		long mapVersion = MapVersion.getMapVersionNumber(this);
		// A map version of 20180719 hides the section switch, while 20180720 or later leaves it
		// visible. GONE removes the row from the layout, but its stored flag is still sent as slot
		// 4 in onSharedPreferenceChanged.
		if (mapVersion < 20180720L)
			sectionCameraSwitch.setVisibility(View.GONE);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Up navigation starts the hint list page with FLAG_ACTIVITY_CLEAR_TOP, so the
			// activities above an existing instance of that page in the task are cleared.
			case android.R.id.home:
				Intent back = new Intent(this, UIPrefSettingNaviHint.class);
				back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(back);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override public void onResume()
	{
		super.onResume();
		
		// Runs on every return to the page, so the switches show the static copies taken in
		// initContent.
		fixedCameraSwitch.setChecked(fixedCameraEnabled);
		mobileCameraSwitch.setChecked(mobileCameraEnabled);
		distanceCameraSwitch.setChecked(distanceCameraEnabled);
		redLightCameraSwitch.setChecked(redLightCameraEnabled);
		sectionCameraSwitch.setChecked(sectionCameraEnabled);
	}

	@Override public void onRestoreExtras(Bundle savedInstanceState)
	{
	}

	@Override public int getLayoutId()
	{
		return LayoutIds.layoutNaviForCamera;
	}

	@Override public String getActivityName()
	{
		return headerTitle;
	}

	/**
	 * Ignores which key changed and re-sends all five flags, so the slot order matters: 0 fixed, 1
	 * mobile, 2 distance, 3 red light, 4 section.
	 */
	@Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		NaviSettings.setSpeedCamSound(0, SettingsStore.isShowCameraFixedView2());
		NaviSettings.setSpeedCamSound(1, SettingsStore.isShowCameraMobileView());
		NaviSettings.setSpeedCamSound(2, SettingsStore.isShowCameraDistanceView());
		NaviSettings.setSpeedCamSound(3, SettingsStore.isShowCameraRedLightFailingView());
		NaviSettings.setSpeedCamSound(4, SettingsStore.isShowCameraSectionView());
	}
}
