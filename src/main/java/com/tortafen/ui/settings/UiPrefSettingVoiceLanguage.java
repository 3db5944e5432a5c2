/*
 * Lets the user pick one voice option from a radio-style list and stores the choice as a voice
 * language and tone pair in the default shared preferences. onCreate first sets which options are
 * visible, based on channel, build and feature checks. It then checks the option that matches the
 * stored pair. Every tap goes through one shared listener, which unchecks all options, checks the
 * tapped one, maps it to the pair, shows a prompt and writes both values.
 */
package com.tortafen.ui.settings;

import app.ads.AdSupportChecker;
import app.config.VoiceDataManager;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import res.StringIds;
import app.settings.NaviSettings;
import app.util.PackageVariant;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.SettingsSelectButtonWidget;

public class UiPrefSettingVoiceLanguage extends BaseActivity {

	SettingsSelectButtonWidget defaultVoiceButton;
	SettingsSelectButtonWidget voiceTypeAButton;
	SettingsSelectButtonWidget voiceTypeBButton;
	SettingsSelectButtonWidget voiceTypeCButton;
	SettingsSelectButtonWidget voiceTypeDButton;
	SettingsSelectButtonWidget voiceTypeEButton;
	SettingsSelectButtonWidget offlineVoiceButton;
	
	// Voice language id and tone variant of the selected option
	int voiceCode = -1;
	int voiceSubtype = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Visibility must be set before restoreSelection. restoreCheckedState tests whether A and
		// the offline option are visible and falls back to the default option when they are not.
		updateOptionVisibility();
		restoreSelection();
		updateExtraOptionVisibility();
	}
	
	private void resetAllChecks() {
		defaultVoiceButton.setChecked(false);
		voiceTypeAButton.setChecked(false);
		voiceTypeBButton.setChecked(false);
		voiceTypeCButton.setChecked(false);
		voiceTypeDButton.setChecked(false);
		voiceTypeEButton.setChecked(false);
		offlineVoiceButton.setChecked(false);
	}
	
	private void updateExtraOptionVisibility() {
		// Can only show the offline option, never hide it, under the same two checks that
		// updateOptionVisibility already applied.
		if (AdSupportChecker.getInstance().isFeatureEnabled(this) && AdSupportChecker.isSupported(this)) {
			offlineVoiceButton.setVisibility(View.VISIBLE);
		}
	}

	private void restoreSelection() {
		restoreCheckedState();
	}

	@Override
	protected void onRestoreExtras(Bundle extras) {
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.settingsVoiceLanguage;
	}

	@Override
	public String getActivityName() {
		return getString(StringIds.ga_page_settings_voice);
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		defaultVoiceButton = findViewById(ResourceIds.voiceDefaultOption);
		voiceTypeAButton = findViewById(ResourceIds.voiceTypeAOption);
		voiceTypeBButton = findViewById(ResourceIds.voiceTypeBOption);
		voiceTypeCButton = findViewById(ResourceIds.voiceTypeCOption);
		voiceTypeDButton = findViewById(ResourceIds.voiceTypeDOption);
		voiceTypeEButton = findViewById(ResourceIds.voiceTypeEOption);
		offlineVoiceButton = findViewById(ResourceIds.voiceOfflineOption);
	}

	@Override
	public void bindClickListeners() {
		defaultVoiceButton.setOnClickListener(selectionListener);
		voiceTypeAButton.setOnClickListener(selectionListener);
		voiceTypeBButton.setOnClickListener(selectionListener);
		voiceTypeCButton.setOnClickListener(selectionListener);
		voiceTypeDButton.setOnClickListener(selectionListener);
		voiceTypeEButton.setOnClickListener(selectionListener);
		offlineVoiceButton.setOnClickListener(selectionListener);
	}

	/**
	 * One listener serves all seven options and keeps them exclusive: it clears all, checks the
	 * tapped view, then saves, so the widgets act as a radio group.
	 */
	private View.OnClickListener selectionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			uncheckAllButtons();
			((SettingsSelectButtonWidget)v).setChecked(true);
			onVoiceOptionSelected();
		}
	};

	/**
	 * Reads NaviSettings. Value 4 maps by channel: when ChannelCheck.isNotStore is false, tone 1
	 * gives B and any other tone gives C. When it is true, A is checked whatever the tone if A is
	 * shown. Unknown values, or options that are hidden, fall back to the default option.
	 */
	void restoreCheckedState() {
		// True here means ChannelCheck.isNotStore returned false. This is the same negation that
		// updateOptionVisibility uses to show B and C, so restore and visibility agree.
		boolean isNotStore = !PackageVariant.ChannelCheck.isNotStore(this);
		int voiceLanguage = NaviSettings.VoiceLanguage.getVoiceLangType(this);
		int ttsTonicType = NaviSettings.TtsTonicType.getTtsTonicType(this);

		// Every option is cleared first so that exactly one ends up checked.
		resetAllChecks();
		if (voiceLanguage == 4) {
			if (isNotStore) {
				if (ttsTonicType == 1) {
					voiceTypeBButton.setChecked(true);
				} else {
					voiceTypeCButton.setChecked(true);
				}
			} else if (voiceTypeAButton.getVisibility() == View.VISIBLE) {
				voiceTypeAButton.setChecked(true);
			} else {
				defaultVoiceButton.setChecked(true);
			}
		} else if (voiceLanguage == 3) {
			voiceTypeEButton.setChecked(true);
		} else if (voiceLanguage == 1) {
			voiceTypeDButton.setChecked(true);
		} else if (voiceLanguage == 104 && offlineVoiceButton.getVisibility() == View.VISIBLE) {
			offlineVoiceButton.setChecked(true);
		} else {
			defaultVoiceButton.setChecked(true);
		}
	}

	void uncheckAllButtons() {
		uncheckWidgets(defaultVoiceButton,
				voiceTypeAButton,
				voiceTypeBButton,
				voiceTypeCButton,
				voiceTypeDButton,
				voiceTypeEButton,
				offlineVoiceButton);
	}

	void updateOptionVisibility() {
		boolean isTaiwan = PackageVariant.isNotStoreBuild(this);
		boolean voiceDataAvailable = VoiceDataManager.INSTANCE.isVoiceAvailable(this);
		boolean isNotStoreChannel = !PackageVariant.ChannelCheck.isNotStore(this);
		boolean isOfflineVoiceAllowed = AdSupportChecker.getInstance().isFeatureEnabled(this) && AdSupportChecker.isSupported(this);

		int optionAVisibility = View.GONE;
		int optionBVisibility = View.GONE;
		int optionCVisibility = View.GONE;

		// Example: when ChannelCheck.isNotStore is false, B and C show and A stays hidden. When it
		// is true, A shows only if isNotStoreBuild and voice data availability both hold.
		if (isNotStoreChannel) {
			optionCVisibility = View.VISIBLE;
			optionBVisibility = View.VISIBLE;
		} else {
			if (isTaiwan && voiceDataAvailable) {
				optionAVisibility = View.VISIBLE;
			}
		}

		int offlineOptionVisibility = isOfflineVoiceAllowed ? View.VISIBLE : View.GONE;

		voiceTypeAButton.setVisibility(optionAVisibility);
		voiceTypeBButton.setVisibility(optionBVisibility);
		voiceTypeCButton.setVisibility(optionCVisibility);
		// D and E are always visible, which is why restoreCheckedState checks them without a
		// visibility test.
		voiceTypeDButton.setVisibility(View.VISIBLE);
		voiceTypeEButton.setVisibility(View.VISIBLE);
		offlineVoiceButton.setVisibility(offlineOptionVisibility);
	}

	void uncheckWidgets(SettingsSelectButtonWidget... buttons) {
		for (SettingsSelectButtonWidget button : buttons) {
			button.setChecked(false);
		}
	}

	String getDialogTitle() {
		return getString(StringIds.pop_title_prompt);
	}

	/**
	 * Produces (voiceCode, voiceSubtype): default (0,0), A (4,2), B (4,1), C (4,2), D (1,0), E
	 * (3,0), offline (104,0). A and C give the same pair. On restore they are told apart only by
	 * channel, as in restoreCheckedState. The pair is stored as NaviSettings' voice language and
	 * tone, which restoreCheckedState and the voice files read.
	 */
	void onVoiceOptionSelected() {
		if (defaultVoiceButton.isChecked()) {
			voiceCode = 0;
			voiceSubtype = 0;
			String message = getString(StringIds.pop_msg_set_voice_default);
			showAlertFull(getDialogTitle(), getString(StringIds.pop_msg_prompt_set_voice), message);
		} else if (voiceTypeAButton.isChecked()) {
			voiceCode = 4;
			voiceSubtype = 2;
			showAlertFull(getDialogTitle(), getString(StringIds.pop_msg_prompt_set_voice), getString(StringIds.pop_msg_set_voice_chinese_a));
		} else if (voiceTypeBButton.isChecked()) {
			voiceCode = 4;
			voiceSubtype = 1;
			showAlertFull(getDialogTitle(), getString(StringIds.pop_msg_prompt_set_voice), getString(StringIds.pop_msg_set_voice_chinese_a));
		} else if (voiceTypeCButton.isChecked()) {
			voiceCode = 4;
			voiceSubtype = 2;
			showAlertFull(getDialogTitle(), getString(StringIds.pop_msg_prompt_set_voice), getString(StringIds.pop_msg_set_voice_chinese_b));
		} else if (voiceTypeDButton.isChecked()) {
			voiceCode = 1;
			voiceSubtype = 0;
			showAlertFull(getDialogTitle(), getString(StringIds.pop_msg_prompt_set_voice), getString(StringIds.pop_msg_set_voice_taiwan));
		} else if (voiceTypeEButton.isChecked()) {
			voiceCode = 3;
			voiceSubtype = 0;
			showAlertFull(getDialogTitle(), getString(StringIds.pop_msg_prompt_set_voice), getString(StringIds.pop_msg_set_voice_english));
		} else if (offlineVoiceButton.isChecked()) {
			voiceCode = 104;
			voiceSubtype = 0;
			showAlertFull(getDialogTitle(), getString(StringIds.pop_msg_prompt_set_voice), getString(StringIds.pop_msg_set_voice_offline));
		}
		// The listener always checks one option first, so one branch has set both values before
		// this write. commit writes synchronously, so a later restoreCheckedState reads the new
		// pair; tapping B, for example, stores 4 and 1.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(NaviSettings.VoiceLanguage.voiceLangTypeKey, voiceCode)
				.putInt(NaviSettings.TtsTonicType.ttsTonicTypeKey, voiceSubtype).commit();
	}
}
