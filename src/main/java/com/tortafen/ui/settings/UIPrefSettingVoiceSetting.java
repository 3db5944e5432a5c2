/*
 * Builds the voice settings screen. prepareLayout finds the widgets and fills the install-status
 * summaries; onCreate then sets visibility and sizes the rows from the display size. initContent,
 * rerun on every onResume, loads each control from stored settings or the audio system.
 * bindClickListeners wires each switch to its setter, the volume slider to the system stream
 * volume, and the speed slider to a stored value that is applied only when dragging stops. Buttons
 * open sub-screens or a market listing, and any preference change reapplies the media player type
 * from the voice switch.
 */
package com.tortafen.ui.settings;

import app.ads.AdManager;
import app.audio.AudioPlayer;
import app.ui.feedback.BuildFlags;
import guidance.VoiceGuidance;
import palette.ColorIds;
import app.settings.NaviSettings;
import app.settings.TtsSettings;
import app.res2.LayoutIds;
import res.StringIds;
import res.ViewIds;
import util.AppUtils;
import app.util.PackageVariant;
import app.util.SettingsStore;
import app.config.VoiceDataManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.tortafen.model.TtsVoiceHelper;
import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.ui.settings.voice.UIPrefSettingTtsLanguage;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSeekBarWidget;
import com.tortafen.widget.SettingsSwitchWidget;

public class UIPrefSettingVoiceSetting extends BaseCommonActivity {

    /**
     * The same request code is passed for both market launches, so a result cannot tell which
     * install button started it.
     */
    private final int requestCode = 1011;
    /**
     * Cached by getAudioManager on first use; use that getter instead of reading this field
     * directly.
     */
    private AudioManager audioManager;

    /**
     * 音量
     */
    private SettingsSeekBarWidget volumeSlider;

    /**
     * 語音播放速度
     */
    private SettingsSeekBarWidget speedSlider;

    /**
     * 與其他音樂同時播放
     */
    private SettingsSwitchWidget mediaSwitch;

    /**
     * 語音合成
     */
    private SettingsButtonWidget languageButton;

    /**
     * 語音設定
     */
    private SettingsSwitchWidget voiceSwitch;

    /**
     * 喚醒時降低媒體音量
     */
    private SettingsSwitchWidget wakeSwitch;

    /**
     * 語音提示同時播放音樂
     */
    private SettingsSwitchWidget mixSwitch;

    /**
     * 啟用耳機麥克瘋
     */
    private SettingsSwitchWidget echoSwitch;

    /**
     * 語音功能
     */
    private SettingsButtonWidget voiceN5Button;

    /**
     * 廣告設定
     */
    private SettingsButtonWidget adButton;

    /**
     * 使用Google語音辨識對話窗
     */
    private SettingsSwitchWidget optionSwitch;

    /**
     * Google App安裝狀況
     */
    SettingsButtonWidget googleAppButton;

    /**
     * Google TTS安裝狀況
     */
    SettingsButtonWidget ttsAppButton;

    /**
     * Summary texts for the two install-status buttons, meaning installed and not installed.
     */
    private final String installedText = "已安裝";
    private final String notInstalledText = "未安裝";

    @Override
    public int getLayoutId() {
        return LayoutIds.ui_pref_2_setting_voice;
    }

    @Override
    public String getActivityName() {
        return getString(StringIds.wait_day_notice);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Row sizes depend on whether the width or the height path is chosen, so a rotation has to
        // recompute them.
        updateLayout();
    }

    @Override
    public void onRestoreExtras(Bundle extras) {

    }

    @Override
    public void prepareLayout() {
        volumeSlider = (SettingsSeekBarWidget) findViewById(ViewIds.volume_slider);
        speedSlider = (SettingsSeekBarWidget) findViewById(ViewIds.speed_slider);
        mediaSwitch = (SettingsSwitchWidget) findViewById(ViewIds.media_switch);
        languageButton = (SettingsButtonWidget) findViewById(ViewIds.language_button);
        voiceSwitch = (SettingsSwitchWidget) findViewById(ViewIds.voice_switch);
        wakeSwitch = (SettingsSwitchWidget) findViewById(ViewIds.wake_switch);
        mixSwitch = (SettingsSwitchWidget) findViewById(ViewIds.mix_switch);
        echoSwitch = (SettingsSwitchWidget) findViewById(ViewIds.echo_switch);
        voiceN5Button = (SettingsButtonWidget) findViewById(ViewIds.voice_n5_button);
        adButton = (SettingsButtonWidget) findViewById(ViewIds.ad_button);
        optionSwitch = (SettingsSwitchWidget) findViewById(ViewIds.option_switch);
        googleAppButton = (SettingsButtonWidget) findViewById(ViewIds.google_app_button);
        ttsAppButton = (SettingsButtonWidget) findViewById(ViewIds.tts_app_button);

        refreshInstallStatus();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs on any preference change, not only this screen's. Player type 1 is applied when the
        // voice switch setting is on and 2 when it is off, then the low-volume handler runs only
        // for its exact key.
        if (SettingsStore.isMediaPlayerTypeSwitch(this)) {
            NaviSettings.MediaPlayerType.applyAndroidMediaPlayerType(this, 1);
        } else {
            NaviSettings.MediaPlayerType.applyAndroidMediaPlayerType(this, 2);
        }
        if (key.equals("setOtherMediaVolumeLow"))
            NaviSettings.LowMediaVolume.onVolumeSettingsChanged();

    }

    @Override
    public void onResume() {
        // Reloading here makes values changed on other screens appear on return, such as the
        // language summary after picking a TTS voice.
        super.onResume();
        initContent();
    }

    @Override
    public void onDestroy() {
        // Guidance resources are released before the base class tears the activity down.
        VoiceGuidance.release();
        super.onDestroy();
    }

    void updateLayout() {
        // Orientation mode 1 sizes rows from display width; any other value sizes them from
        // height.
        if (getOrientationMode() == 1)
            applyLayoutByWidth();
        else
            applyLayoutByHeight();
    }

    void updateSpeedSliderVisibility() {
        if (BuildFlags.guideSpeedEnabled) {
            speedSlider.setVisibility(View.VISIBLE);

            // The slider position comes from the stored navi guide volume, the same value
            // onStopTrackingTouch saves, so it shows the last saved step.
            speedSlider.getSeekBar().setProgress(SettingsStore.GuideVolumePrefs.getNaviGuideVolume(this));
        } else
            speedSlider.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        int volume = AudioPlayer.AudioPlayerHelper.getVolume(this);

        // The max is set before the progress so that a current volume above the old max is not
        // clamped. Setting the progress also fires onProgressChanged, which writes the same volume
        // back to the stream.
        volumeSlider.getSeekBar().setMax(AudioPlayer.AudioPlayerHelper.getMaxVolume(this));
        volumeSlider.getSeekBar().setProgress(volume);
        languageButton.setSummary(buildLanguageSummary());
        mediaSwitch.setChecked(NaviSettings.MixWithOtherAudio.isEnabled(this));
        voiceSwitch.setChecked(SettingsStore.isMediaPlayerTypeSwitch(this));
        wakeSwitch.setChecked(SettingsStore.isSetOtherMediaVolumeLow());
        mixSwitch.setChecked(NaviSettings.ReroutingVoice.isReroutingVoicePlayed());
        echoSwitch.setChecked(SettingsStore.isBluetoothReceiver(this));
        optionSwitch.setChecked(SettingsStore.isUseGoogleAsrDialog());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here by returning true, so the system's own volume handling
        // does not run. The slider is moved to the new level to stay in step, which also re-fires
        // the stream update.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            int volume = AppUtils.adjustVolume(getAudioManager(), keyCode);
            volumeSlider.getSeekBar().setProgress(volume);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void bindClickListeners() {
        // 音量
        volumeSlider.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for every progress change, including programmatic ones from initContent
                // and onKeyDown. FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change silent.
                getAudioManager().setStreamVolume(
                        AudioPlayer.AudioPlayerHelper.getStreamType(), progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 播放速度
        speedSlider.getSeekBar().setMax(19);
        // A max of 19 gives 20 steps, 0 to 19. The value is saved and applied only when the drag
        // ends, so programmatic setProgress calls never persist anything.
        speedSlider.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int guideVolume = seekBar.getProgress();
                SettingsStore.GuideVolumePrefs.setNaviGuideVolume(UIPrefSettingVoiceSetting.this, guideVolume);
                VoiceGuidance.applyGuideVolume(UIPrefSettingVoiceSetting.this, guideVolume);
            }
        });

        // 語音合成
        languageButton.setOnClickListener(this::onLanguageClicked);

        // The voice switch saves the media player type flag. The resulting preference change then
        // reaches onSharedPreferenceChanged, which applies type 1 or 2.
        voiceSwitch.setOnCheckedChangeListener(this::onAudioDuckChanged);

        // 喚醒時降低媒體音量
        wakeSwitch.setOnCheckedChangeListener(UIPrefSettingVoiceSetting::onMicOptionChanged);

        // 語音提示同時播放音樂
        mixSwitch.setOnCheckedChangeListener(this::onMixChanged);

        // 啟用耳機麥克風
        echoSwitch.setOnCheckedChangeListener(this::onVoiceOptionChanged);

        // 語音功能
        voiceN5Button.setOnClickListener(this::openVoiceN5Settings);

        // The media switch controls mixing with other audio, while mixSwitch controls rerouting
        // voice playback.
        mediaSwitch.setOnCheckedChangeListener(this::onRememberChanged);

        // 廣告設定
        adButton.setOnClickListener(this::openAdSettings);

        // 使用Google語音辨識對話窗
        optionSwitch.setOnCheckedChangeListener(UIPrefSettingVoiceSetting::onDialogOptionChanged);

        // 安裝Google App
        googleAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResultSuper(AppUtils.getMarketIntent("com.google.android.googlequicksearchbox"),
                        requestCode);
            }
        });

        // 安裝Google TTS
        ttsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResultSuper(AppUtils.getMarketIntent("com.google.android.tts"),
                        requestCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Visibility is set first so the layout pass sizes every widget, including hidden ones.
        updateVisibility();
        updateLayout();
        updateSpeedSliderVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onLanguageClicked(View v) {
        // With TTS available, the language screen opens; otherwise a dialog explains that TTS is
        // missing.
        if (TtsSettings.isAvailable()) {
            startActivityClearTop(this, UIPrefSettingTtsLanguage.class);
        } else {
            showTtsMissingDialog(this);
        }
    }

    private void onAudioDuckChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setMediaPlayerTypeSwitch(this, isChecked);
    }

    private static void onMicOptionChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setOtherMediaVolumeLow(isChecked);
    }

    private void onMixChanged(CompoundButton buttonView, boolean isChecked) {
        NaviSettings.ReroutingVoice.setReroutingVoicePlayed(this, isChecked);
    }

    private void onRememberChanged(CompoundButton buttonView, boolean isChecked) {
        NaviSettings.MixWithOtherAudio.setEnabled(this, isChecked);
    }

    private void onVoiceOptionChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setBluetoothReceiver(this, isChecked);
    }

    private static void onDialogOptionChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.setUseGoogleAsrDialog(isChecked);
    }

    private void openVoiceN5Settings(View v) {
        startActivityByClass(UiPrefSettingVoiceN5.class);
    }

    private void openAdSettings(View v) {
        startActivityByClass(UIPrefSettingVoiceAdActivity.class);
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private void updateVisibility() {
        // In this method the store-build check and the channel check are two separate helpers with
        // opposite-looking names; read them as returned.
        final boolean isOfficialApk = PackageVariant.isNotStoreBuild(this);

        boolean isRemoteVoiceDataValid = VoiceDataManager.INSTANCE.isVoiceAvailable(this);
        boolean isDebugMode = PackageVariant.ChannelCheck.isNotStore(this);
        boolean hasAd = AdManager.hasAd(this);

        int autoDownloadVoiceVisibility = View.VISIBLE;

        // The voice-data and install buttons hide only when the channel check is true and either
        // the build check is false or the remote voice data is unavailable. For example, with the
        // channel check true, the build check true and voice data present, they stay visible.
        if (isDebugMode && (!isOfficialApk || !isRemoteVoiceDataValid)) {
            autoDownloadVoiceVisibility = View.GONE;
        }

        final int isAdEnabled = hasAd ? View.VISIBLE : View.GONE;

        languageButton.setVisibility(View.VISIBLE);
        voiceN5Button.setVisibility(autoDownloadVoiceVisibility);
        adButton.setVisibility(isAdEnabled);
        googleAppButton.setVisibility(autoDownloadVoiceVisibility);
        ttsAppButton.setVisibility(autoDownloadVoiceVisibility);

        //隱藏使用Google語音辨識對話窗
        optionSwitch.setVisibility(View.GONE);
    }

    private void applyLayoutByHeight() {
        // Each row gets one sixth of the display height; for example, 1920 gives 320. Newlines are
        // stripped from the two long titles so they fit one line.
        int widgetHeight = getDisplayHeight() / 6;
        new StringBuilder().append(getDisplayHeight()).append(" ").append(widgetHeight);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, widgetHeight);

        volumeSlider.setWidgetLayoutParams(layoutParams);
        languageButton.setWidgetLayoutParams(layoutParams);
        voiceSwitch.setWidgetLayoutParams(layoutParams);
        wakeSwitch.setWidgetLayoutParams(layoutParams);
        mixSwitch.setWidgetLayoutParams(layoutParams);
        echoSwitch.setWidgetLayoutParams(layoutParams);
        speedSlider.setWidgetLayoutParams(layoutParams);
        mediaSwitch.setWidgetLayoutParams(layoutParams);
        voiceN5Button.setWidgetLayoutParams(layoutParams);
        adButton.setWidgetLayoutParams(layoutParams);
        optionSwitch.setWidgetLayoutParams(layoutParams);

        wakeSwitch.setTitle(getString(StringIds.wake_switch_title).replace("\n", ""));
        mixSwitch.setTitle(getString(StringIds.mix_switch_title).replace("\n", ""));
    }

    private void applyLayoutByWidth() {
        LinearLayout.LayoutParams horizontalSpeedPage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows use one sixth of the width, for example 1080 gives 180. Switch-like rows wrap their
        // content, and the three two-line switches get 1.2 times the height, so 216, with their
        // titles left unstripped.
        int widgetHeight = getDisplayWidth() / 6;
        new StringBuilder().append(getDisplayWidth()).append(" ").append(widgetHeight);
        LinearLayout.LayoutParams verticalPage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, widgetHeight);

        volumeSlider.setWidgetLayoutParams(verticalPage);
        languageButton.setWidgetLayoutParams(verticalPage);
        voiceSwitch.setWidgetLayoutParams(horizontalSpeedPage);
        speedSlider.setWidgetLayoutParams(verticalPage);
        mediaSwitch.setWidgetLayoutParams(horizontalSpeedPage);
        voiceN5Button.setWidgetLayoutParams(horizontalSpeedPage);
        adButton.setWidgetLayoutParams(horizontalSpeedPage);
        optionSwitch.setWidgetLayoutParams(horizontalSpeedPage);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (widgetHeight * 1.2));

        wakeSwitch.setWidgetLayoutParams(layoutParams);
        mixSwitch.setWidgetLayoutParams(layoutParams);
        echoSwitch.setWidgetLayoutParams(layoutParams);

        wakeSwitch.setTitle(getString(StringIds.wake_switch_title));
        mixSwitch.setTitle(getString(StringIds.mix_switch_title));
    }

    private void showTtsMissingDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled, so the OK button is the only way to close it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(StringIds.tts_missing_message);
        alertDialogBuilder.setTitle(StringIds.tts_missing_title);
        alertDialogBuilder.setPositiveButton(StringIds.dialog_ok, (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    /**
     * Runs only from prepareLayout, so the summaries show install state as of layout time, not
     * after returning from the market.
     */
    private void refreshInstallStatus() {
        PackageInfo googleAppPackage = AppUtils.getPackageInfo(this,
                "com.google.android.googlequicksearchbox");
        PackageInfo ttsPackage = AppUtils.getPackageInfo(this,
                "com.google.android.tts");

        // The summary turns red whenever speech recognition is unavailable, even if the app
        // package is installed.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) { //裝了沒用
            googleAppButton.setSummaryColor(ColorIds.ColorRed);
        }

        // A non-null PackageInfo is treated as installed; null means not installed.
        if (googleAppPackage != null) {
            googleAppButton.setSummary(installedText);
        } else {
            googleAppButton.setSummary(notInstalledText);
        }

        if (ttsPackage != null) {
            ttsAppButton.setSummary(installedText);
        } else {
            ttsAppButton.setSummary(notInstalledText);
        }

    }

    private AudioManager getAudioManager() {
        // The service is looked up once and reused by the slider listener and the key handler.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    private String buildLanguageSummary() {
        // With TTS available, the summary names the stored TTS model. Otherwise it is built from
        // the stored voice language type and tonic type, passing the negated channel check as a
        // flag.
        if (TtsSettings.isAvailable())
            return TtsVoiceHelper.getVoiceDisplayName(this, SettingsStore.getTtsModelId(this));
        else {
            int engineVersion = NaviSettings.VoiceLanguage.getVoiceLangType(this);
            int selectedType = NaviSettings.TtsTonicType.getTtsTonicType(this);

            return TtsVoiceHelper.getVoiceName(this, !PackageVariant.ChannelCheck.isNotStore(this), engineVersion, selectedType);
        }
    }

    private int getOrientationMode() {
        return AppUtils.getOrientation(this);
    }

    private int getDisplayHeight() {
        // Display size values are in pixels and feed the one-sixth row-height calculation.
        return AppUtils.getDisplaySize(this).y;
    }

    private int getDisplayWidth() {
        return AppUtils.getDisplaySize(this).x;
    }
}
