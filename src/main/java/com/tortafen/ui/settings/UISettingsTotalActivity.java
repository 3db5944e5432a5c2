/*
 * Builds the main settings screen. Each row opens another settings screen, a web page or a dialog,
 * and which rows show depends on build variant, ads state and login state. prepareLayout finds the
 * widgets and bindClickListeners wires them. onCreate then hides rows by variant, and each
 * onResume refreshes the update icon, the member rows and the login prompt. The update row's icon
 * comes from checkForAppUpdate. When the map-update switch is on and a map version is ready, it
 * marks the row at once; otherwise it asks Google Play for app update info. Its three result
 * handlers share updateRequestCode, so only the latest request may change the icon.
 */
package com.tortafen.ui.settings;

import app.ad.TrialManager;
import app.ads.AdManager;
import app.audio.NetworkMonitor;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import res.StringIds;
import app.settings.NaviSettings;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.FeedbackHelper;
import app.util.MapVersion;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.SettingsStore;

import commonres.DrawableIds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.tortafen.OpeningActivity;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.BaseCommonActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.download.UIDBDownloadActivity;
import com.tortafen.ui.info.UiInfoPoiSearch;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.widget.SettingsButtonWidget;
import com.tortafen.widget.SettingsSwitchWidget;

public class UISettingsTotalActivity extends BaseCommonActivity {

    SettingsButtonWidget memberInfoButton;
    SettingsButtonWidget loginButton;
    SettingsButtonWidget updateButton;

    /**
     * Mirrors the stored map-update check setting; toggling it writes the setting and runs
     * checkForAppUpdate again.
     */
    SettingsSwitchWidget toggleSwitch;

    SettingsButtonWidget naviHintButton;
    SettingsButtonWidget mapDisplayButton;
    SettingsButtonWidget routingModeButton;
    SettingsButtonWidget gpsButton;
    SettingsButtonWidget themeButton;
    SettingsButtonWidget keyboardButton;
    SettingsButtonWidget homeShortcutButton;
    SettingsButtonWidget voiceSettingButton;

    SettingsButtonWidget parkingButton;
    SettingsButtonWidget shareButton;
    SettingsButtonWidget cacheButton;
    SettingsButtonWidget versionInfoButton;
    SettingsButtonWidget aboutButton;
    SettingsButtonWidget supportButton;
    SettingsButtonWidget inquiryButton;

    Button logoutButton;

    /**
     * Counter stamped on each update check; a result handler acts only if the stamp it captured
     * still equals this value. Example: checks 1 and 2 are both pending and check 1 answers late,
     * so 1 != 2 and its answer is dropped.
     */
    private int updateRequestCode = 0;
    /**
     * Passed as the first argument of every showAlertByTitle call; it is set in onCreate, so it is
     * null before then.
     */
    private String screenName;

    /**
     * Hides the update row for the variant matched by 1014; nothing in this class makes the row
     * visible again.
     */
    public void hideUpdateButtonIfPermitted() {
        if (PackageVariant.matchesVariant(this, 1014)) {
            updateButton.setVisibility(View.GONE);
        }
    }

    void navigateToMainScreen() {
        // Goes back to UINaviMenu when isCurrentClass reports it, otherwise to UIHome.
        Class<?> targetActivity = isCurrentClass(UINaviMenu.class) ? UINaviMenu.class : UIHome.class;
        Intent intent = new Intent(this, targetActivity);
        // CLEAR_TOP reuses an instance of the target already in the task and removes the
        // activities above it, so Up does not stack a new home screen; this screen is also
        // finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private boolean isUpdateCheckEnabled() {
        return MapVersion.isAnyReady();
    }

    private void refreshMemberInfo() {
        // A valid stored key counts as logged in. Both rows are hidden first and exactly one is
        // then shown, so repeated calls from onResume and logout never leave both visible.
        String storedKey = NavigationHelper.getUserKey(this);
        boolean isValid = AppUtils.isValidString(storedKey);
        memberInfoButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        if (isValid) {
            // The member row shows the stored key itself as its title.
            memberInfoButton.setTitle(storedKey);
            memberInfoButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    private void requestPermissionIfNeeded() {
        if (NavigationHelper.shouldShowLoginDialog(this)) {
            NavigationHelper.showLoginDialogIfNeeded(this, 9, false);
        }
    }

    private void checkForAppUpdate() {
        // With the switch on and a map version ready, the row is marked without asking Play. The
        // counter is still bumped, so a Play request that is already pending cannot overwrite this
        // icon.
        if (isUpdateCheckEnabled() && SettingsStore.getMapUpdateCheck(this)) {
            updateRequestCode++;
            updateButton.setRightFixedSizeIcon(DrawableRes.updateAvailableIcon);
            return;
        }
        // Each request gets its own code so results of earlier requests are ignored
        updateRequestCode++;
        final int currentRequestCode = updateRequestCode;
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = updateManager.getAppUpdateInfo();
        // The success and failure listeners are tied to this activity, so the Tasks API drops them
        // when it stops. The cancel listener is not tied and can still run later; the stamp check
        // filters it the same way.
        appUpdateInfoTask
            .addOnSuccessListener(this, appUpdateInfo -> this.onUpdateInfoSuccess(currentRequestCode, appUpdateInfo))
            .addOnFailureListener(this, ex -> this.onUpdateInfoFailure(currentRequestCode, ex))
            .addOnCanceledListener(() -> this.onUpdateInfoCanceled(currentRequestCode));
    }

    private void onUpdateInfoSuccess(int taskId, AppUpdateInfo appUpdateInfo) {
        // Ignores answers from any check older than the latest one.
        if (taskId != updateRequestCode) {
            return;
        }
        // The map-update case outranks the Play answer here, as in checkForAppUpdate, and map
        // readiness is read again at answer time.
        if (isUpdateCheckEnabled() && SettingsStore.getMapUpdateCheck(this)) {
            updateButton.setRightFixedSizeIcon(DrawableRes.updateAvailableIcon);
            return;
        }
        // Only UPDATE_AVAILABLE marks the row; UPDATE_NOT_AVAILABLE, UNKNOWN or an update already
        // in progress restore the default right icon.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            updateButton.setRightFixedSizeIcon(DrawableRes.updateAvailableIcon);
        } else {
            updateButton.setRightIcon(DrawableIds.defaultRightIcon);
        }
    }

    private void onUpdateInfoFailure(int taskId, Exception e) {
        // Stale failures are ignored; a current failure falls back to the default icon unless the
        // map-update case applies.
        if (taskId != updateRequestCode) {
            return;
        }
        if (isUpdateCheckEnabled() && SettingsStore.getMapUpdateCheck(this)) {
            updateButton.setRightFixedSizeIcon(DrawableRes.updateAvailableIcon);
            return;
        }
        updateButton.setRightIcon(DrawableIds.defaultRightIcon);
    }

    private void onUpdateInfoCanceled(int taskId) {
        // Handled like a failure: stale cancels are ignored, and otherwise the map-update case or
        // the default icon applies.
        if (taskId != updateRequestCode) {
            return;
        }
        if (isUpdateCheckEnabled() && SettingsStore.getMapUpdateCheck(this)) {
            updateButton.setRightFixedSizeIcon(DrawableRes.updateAvailableIcon);
            return;
        }
        updateButton.setRightIcon(DrawableIds.defaultRightIcon);
    }

    private void onVoiceSettingClick(View view) {
        showAlertByTitle(screenName, StringIds.ga_st_voice_setting);
        startActivityClearTop(this, UIPrefSettingVoiceSetting.class);
    }

    private void onVoiceSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        // Persists the switch first so checkForAppUpdate reads the new value. Turning it on with a
        // ready map marks the row at once; turning it off starts a Play check.
        SettingsStore.setMapUpdateCheck(this, isChecked);
        checkForAppUpdate();
    }

    private void onDownloadClick(View view) {
        showAlertByTitle(screenName, StringIds.ga_st_download);
        // When NetworkMonitor requires a restart, a yes/no dialog using restartListener replaces
        // the download screen. Otherwise the screen opens only with a network connection, and a
        // toast is shown without one.
        if (NetworkMonitor.getInstance().isRestartRequired()) {
            AppDialogs.createTitledYesNoDialog(this, null, restartListener).show();
        } else {
            if (AppUtils.isNetworkConnected(this)) {
                Intent intent = UIDBDownloadActivity.createIntent(this, 4, 2);
                startActivity(intent);
            } else {
                UtilityApi.showToast(this, StringIds.pop_title_no_network);
            }
        }
    }

    /**
     * Listener used by the restart dialog built in onDownloadClick.
     */
    DialogInterface.OnClickListener restartListener = (dialog, which) -> this.onRestartConfirmed(dialog, which);

    private void onRestartConfirmed(DialogInterface dialog, int which) {
        // finish only schedules this activity's end, so it can still serve as the context that
        // relaunches OpeningActivity.
        finish();
        OpeningActivity.launchFrom(this);
    }

    private void onGpsClick(View view) {
        showAlertByTitle(screenName, StringIds.ga_st_gps);
        Intent intent = new Intent(this, UIPrefSettingGps.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isParentFromSetting", true);
        startActivity(intent);
    }

    private void onRoutingModeClick(View view) {
        showAlertByTitle(screenName, StringIds.ga_st_routing_mode);
        Intent intent = UIPrefSettingDefaultRoutingMode.createIntent(this, 0, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void onMapDisplayClick(View view) {
        showAlertByTitle(screenName, StringIds.ga_st_map_display_settings);
        startActivityClearTop(this, UIPrefSettingMapDisplaySetting.class);
    }

    private void onNaviHintClick(View view) {
        showAlertByTitle(screenName, StringIds.ga_st_navi_hint);
        startActivityClearTop(this, UIPrefSettingNaviHint.class);
    }

    private void showLogoutDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is cancelable, and the negative and cancel handlers below do nothing. Cancel,
        // Back or a tap outside only dismiss it and leave the settings unchanged.
        builder.setCancelable(true);
        builder.setMessage(StringIds.strTxtSetMemberLogoutDescription);
        builder.setTitle(StringIds.strTxtSetMemberLogoutTitle);
        builder.setPositiveButton(StringIds.strBtnConfirm, (dialog, which) -> this.onLogoutConfirmed(dialog, which));
        builder.setNegativeButton(StringIds.strBtnCancel, (dialog, which) -> onDialogNegative(dialog, which));
        builder.setOnCancelListener(dialog -> onDialogCancel(dialog));
        builder.show();
    }

    private static void onDialogNegative(DialogInterface dialog, int which) {
    }

    private static void onDialogCancel(DialogInterface dialog) {
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        showAlertByTitle(screenName, StringIds.ga_st_mem_logout);
        // After initSettings, refreshMemberInfo reads the stored key again so the rows match
        // whatever is left stored, and ads are then preloaded again.
        NaviSettings.initSettings(this);
        refreshMemberInfo();
        AdManager.preloadAds(this);
    }

    private void onKeyboardClick(View v) {
        // When isApiVersionOk fails, only a toast is shown: no analytics event is logged and the
        // keyboard screen does not open.
        if (UiInfoPoiSearch.isApiVersionOk(this)) {
            showAlertByTitle(screenName, StringIds.ga_st_voice_keyboard);
            startActivity(new Intent(this, UIPrefSettingKeyboard.class));
        } else {
            AppUtils.showToastRes(this, StringIds.api_upgrade_hint);
        }
    }

    private void onHomeShortcutClick(View v) {
        showAlertByTitle(screenName, StringIds.ga_st_home_shortcut);
        startActivity(new Intent(this, UIPrefSettingHomeShortcut.class));
    }

    private void onThemeClick(View v) {
        startActivity(new Intent(this, UIPrefSettingTheme.class));
    }

    private void onParkingClick(View v) {
        startActivity(new Intent(this, UIPrefSettingParking.class));
    }

    private void updateThemeVisibility() {
        // The theme row shows only while TrialManager reports ads enabled; unlike the parking row,
        // it is set both ways.
        int visibility = TrialManager.getInstance().isAdEnabled(this) ? View.VISIBLE : View.GONE;
        themeButton.setVisibility(visibility);
    }

    private void updateParkingVisibility() {
        // Hides the parking row when ChannelCheck.isNotStore is true; it is never shown again
        // here.
        if (PackageVariant.ChannelCheck.isNotStore(this)) {
            parkingButton.setVisibility(View.GONE);
        }
    }

    private void onShareClick(View v) {
        showAlertByTitle(screenName, StringIds.ga_st_share);
        AppUtils.openUrl(this, getString(StringIds.open_share_url));
    }

    private void onCacheClearClick(View v) {
        showAlertByTitle(screenName, StringIds.ga_st_cache_clean);
        FeedbackHelper.showFeedback(this, true);
    }

    private void onVersionInfoClick(View v) {
        showAlertByTitle(screenName, StringIds.ga_st_version_info);
        startActivity(new Intent(this, UIAboutNaviKingVersionInfo.class));
    }

    private void onAboutClick(View v) {
        showAlertByTitle(screenName, StringIds.ga_st_about);
        startActivity(new Intent(this, UIAboutNaviKing.class));
    }

    private void onSupportClick(View v) {
        showAlertByTitle(screenName, StringIds.ga_st_support);
        AppUtils.openFacebookPage(this);
    }

    private void onInquiryClick(View v) {
        showAlertByTitle(screenName, StringIds.ga_st_inquiry);
        AppUtils.openUrl(this, getResources().getString(StringIds.open_inquiry_url));
    }

    private void onMemberInfoClick(View v) {
        startActivity(new Intent(this, UIMemberInfo.class));
    }

    private void onLoginClick(View v) {
        showAlertByTitle(screenName, StringIds.ga_st_mem);
        startActivity(new Intent(this, UILoginMain.class));
    }

    @Override
    public String getActivityName() {
        return getString(StringIds.ga_page_settings);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.settingsTotal;
    }

    @Override
    public void onRestoreExtras(Bundle bundle) {
    }

    @Override
    public void initContent() {
    }

    @Override
    public void prepareLayout() {
        memberInfoButton = findViewById(ResourceIds.settingsMemberInfo);
        loginButton = findViewById(ResourceIds.settingsLogin);

        updateButton = findViewById(ResourceIds.settingsDownload);

        toggleSwitch = findViewById(ResourceIds.settingsMapUpdateSwitch);
        naviHintButton = findViewById(ResourceIds.settingsNaviHint);
        mapDisplayButton = findViewById(ResourceIds.settingsMapDisplay);
        routingModeButton = findViewById(ResourceIds.settingsRoutingMode);
        gpsButton = findViewById(ResourceIds.settingsGps);
        themeButton = findViewById(ResourceIds.settingsTheme);
        keyboardButton = findViewById(ResourceIds.settingsKeyboard);
        homeShortcutButton = findViewById(ResourceIds.settingsHomeShortcut);
        voiceSettingButton = findViewById(ResourceIds.settingsVoice);
        shareButton = findViewById(ResourceIds.settingsShare);
        cacheButton = findViewById(ResourceIds.settingsCacheClear);
        versionInfoButton = findViewById(ResourceIds.settingsVersionInfo);
        parkingButton = findViewById(ResourceIds.settingsParking);
        aboutButton = findViewById(ResourceIds.settingsAbout);
        supportButton = findViewById(ResourceIds.settingsSupport);
        inquiryButton = findViewById(ResourceIds.settingsInquiry);
        logoutButton = findViewById(ResourceIds.settingsLogout);
    }

    @Override
    public void bindClickListeners() {
        loginButton.setOnClickListener(this::onLoginClick);
        memberInfoButton.setOnClickListener(this::onMemberInfoClick);
        naviHintButton.setOnClickListener(this::onNaviHintClick);
        mapDisplayButton.setOnClickListener(this::onMapDisplayClick);
        routingModeButton.setOnClickListener(this::onRoutingModeClick);
        gpsButton.setOnClickListener(this::onGpsClick);

        updateButton.setOnClickListener(this::onDownloadClick);

        // The saved state is set before the listener is attached, so this initial setChecked
        // cannot fire onVoiceSwitchChanged and cause an extra write and update check.
        toggleSwitch.setChecked(SettingsStore.getMapUpdateCheck(this));
        toggleSwitch.setOnCheckedChangeListener(this::onVoiceSwitchChanged);

        voiceSettingButton.setOnClickListener(this::onVoiceSettingClick);
        keyboardButton.setOnClickListener(this::onKeyboardClick);
        homeShortcutButton.setOnClickListener(this::onHomeShortcutClick);
        themeButton.setOnClickListener(this::onThemeClick);
        parkingButton.setOnClickListener(this::onParkingClick);

        shareButton.setOnClickListener(this::onShareClick);
        cacheButton.setOnClickListener(this::onCacheClearClick);
        versionInfoButton.setOnClickListener(this::onVersionInfoClick);
        aboutButton.setOnClickListener(this::onAboutClick);
        supportButton.setOnClickListener(this::onSupportClick);
        inquiryButton.setOnClickListener(this::onInquiryClick);
        logoutButton.setOnClickListener(this::showLogoutDialog);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Reapplies the fullscreen flags after every configuration change, such as a rotation.
        super.onConfigurationChanged(configuration);
        BaseActivity.setFullscreenFlags(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate and relies on prepareLayout having already set the row fields
        // that the visibility calls below use.
        screenName = getString(StringIds.ga_label_settings);
        hideUpdateButtonIfPermitted();
        updateThemeVisibility();
        updateParkingVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up item leads back to the main screen instead of the default handling.
        if (item.getItemId() == android.R.id.home) {
            navigateToMainScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so logins, logouts and update changes made
        // elsewhere are picked up. The login prompt comes last, after the member rows are
        // refreshed.
        checkForAppUpdate();
        refreshMemberInfo();
        NavigationHelper.syncHomeAndSettings(this);
        requestPermissionIfNeeded();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
