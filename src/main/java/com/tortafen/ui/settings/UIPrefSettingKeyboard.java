/*
 * Settings screen that lets the user choose between a QWERTY keyboard and a special keyboard using
 * two select buttons. prepareLayout looks up the buttons and bindClickListeners attaches their
 * handlers. onCreate then sets the initial check state from SettingsStore.SearchInputPrefs. Each
 * click shows an alert, checks its own button and unchecks the other, then stores the chosen type
 * through NaviSettings.KeyboardType.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;
import app.util.SettingsStore;

import android.os.Bundle;
import android.view.View;

import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.SettingsSelectButtonWidget;

public class UIPrefSettingKeyboard extends BaseActivity {
	
	SettingsSelectButtonWidget qwertyButton;
	SettingsSelectButtonWidget specialButton;
	
	/**
	 * Sets both titles, then checks exactly one button: the special button when
	 * isSearchInputSystem returns true, the QWERTY button otherwise.
	 */
	private void updateSelection() {
		qwertyButton.setTitle(getString(ResourceIds2.qwertyKeyboardTitle));
		specialButton.setTitle(getString(ResourceIds2.specialKeyboardTitle));
		if (SettingsStore.SearchInputPrefs.isSearchInputSystem(this)) {
			qwertyButton.setChecked(false);
			specialButton.setChecked(true);
		} else {
			qwertyButton.setChecked(true);
			specialButton.setChecked(false);
		}	
	}
	
	@Override
	public void prepareLayout() {
		super.prepareLayout();
		
		// The click handlers and updateSelection dereference these fields, so they must be
		// assigned before either of them runs.
		qwertyButton = (SettingsSelectButtonWidget)findViewById(ResourceIds.qwertyKeyboardButton);
		specialButton = (SettingsSelectButtonWidget)findViewById(ResourceIds.specialKeyboardButton);
	}
	
	@Override
	public void bindClickListeners() {
		qwertyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons are set explicitly rather than toggled, so exactly one stays
				// checked no matter what state the screen was in.
				showAlert(ResourceIds2.keyboardAlertTitle, ResourceIds2.qwertyKeyboardAlertMessage);
				qwertyButton.setChecked(true);
				specialButton.setChecked(false);
				NaviSettings.KeyboardType.setKeyboardType(UIPrefSettingKeyboard.this, NaviSettings.KeyboardType.typeQwerty);
			}
		});
		specialButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlert(ResourceIds2.keyboardAlertTitle, ResourceIds2.specialKeyboardAlertMessage);
				qwertyButton.setChecked(false);
				specialButton.setChecked(true);
				NaviSettings.KeyboardType.setKeyboardType(UIPrefSettingKeyboard.this, NaviSettings.KeyboardType.typeSpecial);
			}
		});

	}
	
	@Override
	public String getActivityName() {
		return getString(ResourceIds2.keyboardSettingTitle);
	}

	@Override
	protected void onRestoreExtras(Bundle extras) {
		// Nothing to restore
	}
	
	@Override
	public int getLayoutId() {
		return LayoutIds.settingKeyboard;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Called only here and not in onResume, so the checks are read once per creation of the
		// activity.
		updateSelection();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
