/*
 * Lists five buttons, each opening the change-car-mark screen for one vehicle type (0 to 4 in
 * button order) with request code 0. Whenever that screen returns, onActivityResult pushes the
 * stored default vehicle's saved mark back to the engine. This replaces any mark the child left on
 * the map. Button heights are one sixth of the screen height, recomputed on creation and on
 * configuration changes.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import util.AppUtils;
import app.util.SettingsStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsButtonWidget;

import map.vehicle.VehicleCode;

public class UIPrefSettingMapDisplayCarMark extends BaseCommonActivity {
	public final String title = "車輛圖示設定頁";

	SettingsButtonWidget firstMarkButton;
	SettingsButtonWidget secondMarkButton;
	SettingsButtonWidget thirdMarkButton;
	SettingsButtonWidget fourthMarkButton;
	SettingsButtonWidget fifthMarkButton;

	private int getScreenHeight() {
		return AppUtils.getDisplaySize(this).y;
	}

	private void updateButtonLayout() {
		int screenHeight = getScreenHeight();

		// Integer division: a 1920 px screen gives 320 px per button. One LayoutParams object is
		// shared by all five buttons.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 6);
		firstMarkButton.setWidgetLayoutParams(param);
		secondMarkButton.setWidgetLayoutParams(param);
		thirdMarkButton.setWidgetLayoutParams(param);
		fourthMarkButton.setWidgetLayoutParams(param);
		fifthMarkButton.setWidgetLayoutParams(param);
	}

	@Override
	public void initContent() {

	}

	@Override
	public void prepareLayout() {
		firstMarkButton = (SettingsButtonWidget) findViewById(ResourceIds.firstCarMarkButton);
		secondMarkButton = (SettingsButtonWidget) findViewById(ResourceIds.secondCarMarkButton);
		thirdMarkButton = (SettingsButtonWidget) findViewById(ResourceIds.thirdCarMarkButton);
		fourthMarkButton = (SettingsButtonWidget) findViewById(ResourceIds.fourthCarMarkButton);
		fifthMarkButton = (SettingsButtonWidget) findViewById(ResourceIds.fifthCarMarkButton);
	}

	@Override
	public void bindClickListeners() {
		firstMarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number passed here is the vehicle type the child screen browses; the other
				// buttons pass 1 to 4 in the same order.
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 0);
				startActivityForResult(intent, 0);
			}
		});

		secondMarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 1);
				startActivityForResult(intent, 0);
			}
		});

		thirdMarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 2);
				startActivityForResult(intent, 0);
			}
		});

		fourthMarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 3);
				startActivityForResult(intent, 0);
			}
		});

		fifthMarkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = UIPrefSettingMapChangeCarMark.createIntent(UIPrefSettingMapDisplayCarMark.this, 4);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 取得當前車輛
		int currentCarType = SettingsStore.VehicleMarkPrefs.getVehicleMarkDefault(this);
		CitusApi.VehicleApi.setVehicleMark(currentCarType, SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(this, new VehicleCode(currentCarType)));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The display height can change here, for example on rotation, so the button heights are
		// recomputed.
		updateButtonLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateButtonLayout();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing display-settings activity in the task and
			// closes the activities above it.
			Intent intent = new Intent(this, UIPrefSettingMapDisplaySetting.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreExtras(Bundle extras) {

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public String getActivityName() {
		return title;
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.mapDisplayCarMark;
	}
}
