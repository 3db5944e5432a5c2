/*
 * Map color settings with three radio buttons for color modes 0, 1 and 2, created in code rather
 * than from the layout. initContent loads the stored type into colorType, and onResume checks the
 * matching button. Checking a button unchecks the others in the group by position and writes the
 * mode to SettingsStore. onSharedPreferenceChanged then sees the "naviColorType" key and passes
 * the value on to NaviSettings.MapColorMode.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;
import app.util.SettingsStore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.widget.SettingsRadioButtonWidget;
import com.tortafen.widget.SettingsRadioGroupWidget;

public class UIPrefSettingMapDisplayColor extends BaseCommonActivity {
	public final String title = "地圖配色設定頁";
	/**
	 * Static, so all instances share it; only initContent writes it, and the check listeners leave
	 * it unchanged.
	 */
	private static int colorType;

	SettingsRadioGroupWidget colorGroup;

	SettingsRadioButtonWidget colorRadioMode2;
	SettingsRadioButtonWidget colorRadioMode0;
	SettingsRadioButtonWidget colorRadioMode1;

	private void setupRadioGroup() {
		// Insertion order sets the group positions: mode 2 is position 0, mode 0 is position 1,
		// mode 1 is position 2.
		colorGroup.addButton(colorRadioMode2);
		colorGroup.addButton(colorRadioMode0);
		colorGroup.addButton(colorRadioMode1);
	}

	private void restoreColorSelection() {
		// A stored value outside 0 to 2 leaves every button unchecked.
		switch (colorType) {
			case 0:
				colorRadioMode0.setChecked(true);
				break;
			case 1:
				colorRadioMode1.setChecked(true);
				break;
			case 2:
				colorRadioMode2.setChecked(true);
				break;
		}
	}

	private void createRadioButtons() {
		colorRadioMode2 = new SettingsRadioButtonWidget(this);
		colorRadioMode0 = new SettingsRadioButtonWidget(this);
		colorRadioMode1 = new SettingsRadioButtonWidget(this);
		colorRadioMode2.setTitle(getString(ResourceIds2.colorMode2Title));
		colorRadioMode0.setTitle(getString(ResourceIds2.colorMode0Title));
		colorRadioMode1.setTitle(getString(ResourceIds2.colorMode1Title));
	}

	private void onColorMode2Checked(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Position 0 is the mode 2 button because setupRadioGroup adds it first, so this
			// unchecks the other two buttons.
			colorGroup.setOtherRadioButtonUncheck(0);
			SettingsStore.setNaviColorType(2);
		}
	}

	private void onColorMode0Checked(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			colorGroup.setOtherRadioButtonUncheck(1);
			SettingsStore.setNaviColorType(0);
		}
	}

	private void onColorMode1Checked(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			colorGroup.setOtherRadioButtonUncheck(2);
			SettingsStore.setNaviColorType(1);
		}
	}

	private void saveColorType(int type) {
		// Only 0, 1 and 2 are forwarded; any other value is ignored.
		switch (type) {
			case 0:
				NaviSettings.MapColorMode.setColorMode(0);
				break;
			case 1:
				NaviSettings.MapColorMode.setColorMode(1);
				break;
			case 2:
				NaviSettings.MapColorMode.setColorMode(2);
				break;
		}
	}

	@Override
	public void initContent() {
		colorType = SettingsStore.getNaviColorType(this);
	}

	@Override
	public void prepareLayout() {
		colorGroup = (SettingsRadioGroupWidget) findViewById(ResourceIds.mapColorRadioGroup);
	}

	@Override
	public void bindClickListeners() {
		// setupRadioGroup and restoreColorSelection dereference these buttons, so they must exist
		// before either runs.
		createRadioButtons();

		colorRadioMode2.setOnCheckedChangeListener((buttonView, isChecked) -> onColorMode2Checked(buttonView, isChecked));
		colorRadioMode0.setOnCheckedChangeListener((buttonView, isChecked) -> onColorMode0Checked(buttonView, isChecked));
		colorRadioMode1.setOnCheckedChangeListener((buttonView, isChecked) -> onColorMode1Checked(buttonView, isChecked));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupRadioGroup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			Intent intent = new Intent(this, UIPrefSettingMapDisplaySetting.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		restoreColorSelection();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Reacts only to the "naviColorType" key. The local variable shadows the static field, so
		// the field keeps the value loaded in initContent.
		if (key.equals("naviColorType")) {
			int colorType = SettingsStore.getNaviColorType(this);
			saveColorType(colorType);
		}
	}

	@Override
	public void onRestoreExtras(Bundle extras) {

	}

	@Override
	public String getActivityName() {
		return title;
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.mapDisplayColor;
	}
}
