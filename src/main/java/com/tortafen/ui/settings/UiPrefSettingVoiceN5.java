/*
 * Shows two VR beep sound options and keeps them mutually exclusive. A tap stores 0 for the first
 * option or 1 for the second through SettingsStore.VrBeepPrefs, and onCreate checks the option
 * matching the stored value.
 */
package com.tortafen.ui.settings;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.util.SettingsStore;

import android.os.Bundle;
import android.view.View;

import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSelectButtonWidget;

public class UiPrefSettingVoiceN5 extends BaseActivity {

	/**
	 * Found in prepareLayout but never given a listener.
	 */
	SettingsButtonWidget headerButton;
	SettingsSelectButtonWidget firstVoiceButton;
	SettingsSelectButtonWidget secondVoiceButton;

	private View.OnClickListener selectionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SettingsSelectButtonWidget selectButton = (SettingsSelectButtonWidget) v;
			// Each branch sets both buttons and the stored value together; a tap from any other
			// view changes nothing.
			if (selectButton.equals(firstVoiceButton)) {
				firstVoiceButton.setChecked(true);
				secondVoiceButton.setChecked(false);
				SettingsStore.VrBeepPrefs.setVrBeepSoundType(UiPrefSettingVoiceN5.this, 0);
			} else if (selectButton.equals(secondVoiceButton)) {
				firstVoiceButton.setChecked(false);
				secondVoiceButton.setChecked(true);
				SettingsStore.VrBeepPrefs.setVrBeepSoundType(UiPrefSettingVoiceN5.this, 1);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restoreSelection();
	}

	private void restoreSelection() {
		// Stored values other than 0 and 1 match no case and leave both options in their current
		// checked state.
		int beepSoundType = SettingsStore.VrBeepPrefs.getVrBeepSoundType(this);
		switch (beepSoundType) {
			case 0:
				firstVoiceButton.setChecked(true);
				secondVoiceButton.setChecked(false);
				break;

			case 1:
				firstVoiceButton.setChecked(false);
				secondVoiceButton.setChecked(true);
				break;
		}
	}

	@Override
	protected void onRestoreExtras(Bundle extras) {
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.settingsVoiceN5;
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		headerButton = findViewById(ResourceIds.vrBeepHeader);
		firstVoiceButton = findViewById(ResourceIds.vrBeepFirstOption);
		secondVoiceButton = findViewById(ResourceIds.vrBeepSecondOption);
	}

	@Override
	public void bindClickListeners() {
		firstVoiceButton.setOnClickListener(selectionListener);
		secondVoiceButton.setOnClickListener(selectionListener);
	}
}
