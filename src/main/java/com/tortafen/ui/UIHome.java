/*
 * Runs the app's home screen. It picks one of two layouts by channel, finds and binds the screen's
 * buttons, and sends each tap to another screen or to route planning. On create and on every
 * resume it runs a chain of checks: license and membership, login state, client and map updates,
 * and promotional and first-run dialogs. Most of these gate themselves on SettingsStore flags and
 * clear those flags once acted on. Destinations come from saved home or office places, shortcut
 * actions, pending links or geo data, and getRouteInfo chooses among them in a fixed order. The
 * update badge is driven by MapVersion flags plus a Play update query, guarded by a request
 * counter so that only the newest answer counts.
 */
package com.tortafen.ui;

import app.ads.AdSupportChecker;
import app.reservation.ReservationHelper;
import app.api.ServerApi;
import assets.AssetPackNames;
import com.tortafen.ui.BaseActivity;
import baseres.ColorIds;
import app.res2.DrawableRes;
import app.db.ReservationDb;
import app.favorite.FavoritePlace;
import app.util.FileUtils;
import app.tracking.GeoIntentHandler;
import app.model.ReleaseNote;
import app.license.AccessGate;
import app.license.LicenseCallback;
import app.license.LicenseHelper;
import app.license.LicenseListener;
import app.license.LicenseManager;
import app.license.LicenseSync;
import app.license.PlatformLicenseHelper;
import app.license.StartupHelper;
import navlog.NavStateLogger;
import res.BoolIds;
import res.DrawableIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import ui.reservation.ReservationManager;
import app.navi.NaviState;
import app.settings.NaviSettings;
import app.settings.RouteGuide;
import service.AppServiceHelper;
import app.shortcut.ShortcutAction;
import app.ad.TrialManager;
import app.ui.feedback.ActivityHelper;
import app.util.AnalyticsLogger;
import app.util.AppConfig;
import app.util.AppDialogs;
import location.CurrentLocation;
import util.AppUtils;
import app.util.EngineDebugInfo;
import app.util.ImageBitmapProcessor;
import app.util.FilePaths;
import app.util.MapVersion;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.PermissionHelper;
import app.util.ReleaseNotes;
import app.util.SettingsStore;
import app.config.VoiceDataManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.tortafen.CloseActivity;
import com.tortafen.MyApplication;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.LogoutResult;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.DiscountDialog;
import com.tortafen.model.UpdateResult;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.info.UIBrowser;
import com.tortafen.ui.info.UIInfoCouponList;
import com.tortafen.ui.info.UIInfoHomeOrCompany;
import com.tortafen.ui.info.UIInfoMain;
import com.tortafen.ui.info.UIInfoReservation;
import com.tortafen.ui.info.UIInfoVerUpdate;
import com.tortafen.ui.info.PoiInfoActivity2;
import com.tortafen.ui.kmpt.UiKmptMain;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.ui.navi.MapViewActivity;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.trip.UiTripMain;
import com.tortafen.utility.ad_activity.AdGuidePage;
import com.tortafen.vr.ui.VrVoiceMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIHome extends PoiInfoActivity2 {
    private ImageButton navButton1;
    private ImageButton navButton2;
    private ImageButton infoButton;
    private ImageButton mapViewButton;
    private ImageView settingsButton;
    private ImageView updateIcon;
    private ImageView couponView;
    private ImageView tripView;
    private ImageView newBadge;
    private TextView infoText;
    private Button helpButton;
    private ImageButton voiceButton;
    private ImageView kmptView;
    private ViewGroup adContainer;
    private ViewGroup rootLayout;
    private ImageView reservationView;
    private ImageView iconView;
    private ImageView vipView = null;
    /**
     * Set by the first back press and cleared in onResume, so a second press only exits while the
     * screen stays in front.
     */
    private boolean exitPending = false;
    /**
     * Bumped by each refreshUpdateBadge call. Play update callbacks carry the id they were started
     * with and are ignored once it no longer matches.
     */
    private int updateRequestId = 0;
    /**
     * Last answer from the Play update query. Once true, refreshUpdateBadge shows the icon from it
     * without querying again; a failed or canceled current query resets it to false.
     */
    private boolean updateAvailable = false;
    private PromoDialogFragment noticeDialog = null;
    /**
     * The place last read by navigateTo or checkLocation. getRouteInfo falls back to it when no
     * link, geo data or shortcut is pending.
     */
    private FavoritePlace locationInfo;
    private TargetPoint homeLocation;
    /**
     * Filled by onRestoreExtras from the "loginFromWhere" extra, defaulting to -1;
     * handleLoginResult acts on 10, 11 and 12. If onRestoreExtras never ran, it keeps Java's
     * default 0, which matches none of them.
     */
    private int loginSource;

    /**
     * Receives the result of the LicenseSync check started in onCreate: a licensed result shows a
     * status dialog, an unlicensed one a dialog that cannot be cancelled.
     */
    private final LicenseSync.LicenseResultListener dialogListener = new LicenseSync.LicenseResultListener() {
        @Override
        public void onLicensed() {
            AppDialogs.createStatusDialog(UIHome.this).show();
        }

        @Override
        public void onUnlicensed() {
            AppDialogs.createNonCancelableInfoDialog(UIHome.this).show();
        }
    };

    /**
     * These four click listeners are fields so the same instances can be handed to the renewal
     * dialog built in checkWifiAndSetup.
     */
    private final DialogInterface.OnClickListener onDenyClick = (dialog, which) -> onDenyPermission(dialog, which);

    private final DialogInterface.OnClickListener onWifiClick = (dialog, which) -> openWifiSettings(dialog, which);

    private final DialogInterface.OnClickListener onLaterClick = (dialog, which) -> onLaterClicked(dialog, which);

    private final DialogInterface.OnClickListener onWifiResultClick = (dialog, which) -> openWifiSettingsForResult(dialog, which);

    /**
     * Position 1 reads the home place and any other position reads the office place. A logged-in
     * user's route is planned to it directly; a guest goes through the place's entry screen.
     */
    public void navigateTo(int position) {
        // Only 1 counts as the home request. onNavClick2 passes 3, and so does handleRouteTarget
        // for a start action; both read the office place.
        boolean isLoggedIn = NavigationHelper.isLoggedIn(this);
        boolean isNavAction = position == 1;
        // Stored in the field because getRouteInfo falls back to it through buildLocation.
        locationInfo = getHomeOrCompanyInfo(isNavAction);

        // A place that is not valid stops navigation through onNaviStop whether or not the user is
        // logged in. For example, position 3 with no usable office place ends in onNaviStop, which
        // also resets the shortcut action.
        if (locationInfo.isValid() && isLoggedIn) {
            // Logged in — navigate directly
            getRouteSession().setDestinationDirect(buildLocation());
            runRouteTask();
        } else if (locationInfo.isValid()) {
            // Not logged in — go through entry
            Intent intent = UIInfoHomeOrCompany.createEntryIntent(this, UIInfoHomeOrCompany.class, position);
            disableSendEntryType();
            startActivity(intent);
        } else {
            onNaviStop();
        }
    }

    @Override
    protected void onNaviStop() {
        // After the base stop handling, resets the ShortcutAction state that handleRouteTarget and
        // getRouteInfo read, so a stop also drops a pending shortcut target.
        super.onNaviStop();
        ShortcutAction.reset();
    }

    private void onMapClick(View v) {
        String title = getPageTitle();
        // Each button handler passes the page title and its own string id to showAlertByTitle
        // before acting. Position 1 makes navigateTo read the home place.
        showAlertByTitle(title, ResourceIds2.STR_MAP_CLICK);

        int position = 1;
        navigateTo(position);
    }

    private void onNavClick2(View v) {
        String title = getPageTitle();
        showAlertByTitle(title, ResourceIds2.STR_NAV_CLICK);

        // Position 3 is not 1, so navigateTo reads the office place.
        int position = 3;
        navigateTo(position);
    }

    private void onInfoClick(View v) {
        String title = getPageTitle();
        showAlertByTitle(title, ResourceIds2.STR_INFO_CLICK);
        startActivity(UIInfoMain.createIntent(this));
    }

    private void onMapViewClick(View v) {
        String title = getPageTitle();
        showAlertByTitle(title, ResourceIds2.STR_MAP_VIEW_CLICK);
        startActivityByClass(MapViewActivity.class);
        NaviSettings.markMapViewReady();
    }

    private void onSettingsClick(View v) {
        String title = getPageTitle();
        showAlertByTitle(title, ResourceIds2.STR_SETTINGS_CLICK);
        startActivityByClass(UISettingsTotalActivity.class);
    }

    private void onCouponClick(View v) {
        String title = getPageTitle();
        showAlertByTitle(title, ResourceIds2.STR_COUPON_LIST_CLICK);
        startActivityByClass(UIInfoCouponList.class);
        // Opening the coupon list hides the new badge at once; refreshUpdateBadge shows it again
        // while MapVersion.Flags is set.
        newBadge.setVisibility(View.GONE);
    }

    private void onMainCouponClick(View v) {
        // A banner tap shows the shared promo fragment with a fixed label, then logs an analytics
        // event with an empty bundle.
        showNotice("主頁小圖點選");

        Bundle openPage = new Bundle();
        AnalyticsLogger.logEventBundle(this, "click_mainpage_coupon", openPage);
    }

    private void onTripClick(View v) {
        String title = getPageTitle();
        showAlertByTitle(title, ResourceIds2.STR_TRIP_CLICK);
        startActivityByClass(UiTripMain.class);
    }

    private void onHelpClick(View v) {
        String helpTitle = getResources().getString(ResourceIds2.STR_HELP_TITLE);
        AppUtils.showMessageDialog(this, helpTitle);
    }

    private void onVoiceClick(View v) {
        // Without audio permission the tap only requests it with code 105. The answer comes back
        // in onRequestPermissionsResult, which calls checkSpeechPermission.
        if (!PermissionHelper.hasAudioPermission(this)) {
            requestAudioPermission();
            return;
        }
        startVoiceRecognition();
    }

    private void onKmptClick(View v) {
        startActivityByClass(UiKmptMain.class);
        String title = getPageTitle();
        showAlertByTitle(title, ResourceIds2.STR_KMPT_CLICK);
    }

    private void onReservationClick(View v) {
        startActivityByClass(UIInfoReservation.class);
        String title = getPageTitle();
        showAlertByTitle(title, ResourceIds2.STR_RESERVATION_CLICK);
    }

    private void onInfoTextClick(View v) {
        String text = infoText.getText().toString();
    }

    private void initContext(Context context) {
    }

    private void initDownloads() {
        // Callbacks for the store license check below: a denial clears the stored Google pro
        // purchase state, and an allowed result changes nothing here.
        LicenseListener listener = new LicenseListener() {
            @Override
            protected void onAllowed() {
                boolean isDebug = AppConfig.isDebug;
            }

            @Override
            protected void onDenied() {
                boolean isDebug = AppConfig.isDebug;
                SettingsStore.GooglePurchaseStore.clearGoogleProState(getApplicationContext());
            }
        };

        // Each of the two store checks has its own helper, chosen by the variant id; any other id
        // runs no check.
        int channel = PackageVariant.getVariantId(this);
        boolean isGooglePlatformChannel = (channel == 1006);
        boolean isGooglePlayChannel = (PackageVariant.getVariantId(this) == 60);

        boolean network = UtilityApi.isNetworkConnected(this);
        // The check-once flag is cleared only after a check has started. An offline device
        // therefore tries again on the next resume, and on any other variant the flag is left set.
        boolean checkOnce = SettingsStore.GoogleProLicensePrefs.isCheckOnceWhileStart(this);

        if (checkOnce && network) {
            if (isGooglePlatformChannel) {
                PlatformLicenseHelper.checkLicense(getApplicationContext(), listener);
                SettingsStore.GoogleProLicensePrefs.setCheckOnceWhileStart(this, false);
            } else if (isGooglePlayChannel) {
                LicenseHelper.checkLicense(getApplicationContext(), listener);
                SettingsStore.GoogleProLicensePrefs.setCheckOnceWhileStart(this, false);
            }
        }
    }

    private void checkLoginStatus() {
        // Asks the server, on a new thread pool, whether this member has been logged out. A
        // logged-out answer needs the user's acknowledgement, and confirming wipes local data and
        // opens the login screen with CLEAR_TOP. A null result shows nothing.
        new AsyncTask<Void, Void, LogoutResult>() {
            @Override
            protected LogoutResult doInBackground(Void... params) {
                return ServerApi.MemberMergeApi.getLogoutFlag(UIHome.this);
            }

            @Override
            protected void onPostExecute(LogoutResult flag) {
                if (flag != null && flag.isLoggedOut()) {
                    AppDialogs.createAcknowledgeDialog(UIHome.this, (dialog, which) -> onLoginConfirm(dialog, which)).show();
                }
            }

            private void onLoginConfirm(DialogInterface dialog, int which) {
                NavigationHelper.clearAllData(UIHome.this);
                Intent intent = new Intent(UIHome.this, UILoginMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses from the dispatcher and KEYCODE_BACK in onKeyDown both end in onBackExit,
        // so the double-press exit rule holds on either path.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress(UIHome.this);
            }
        });

        new EngineDebugInfo().reportDebugInfo(this);
        resetNaviAction();

        NavigationHelper.syncDataIfChanged(this);
        handleLoginResult();
        startLicenseSync();
        updateVoiceButtonVisibility();
        checkAdGuideOrRoute();
        initNavState();
        updateAdVisibility();
        initContext(this);
        checkWifiAndSetup();
        showAdGuide();
        showWarningDialog();
        checkChannel();
        requestLocation();

        // The first-time dialog shows only when both the first-time and the show-dialog
        // preferences are set. The banner image is then loaded from its stored URL into vipView,
        // which prepareLayout looks up only under this same check.
        if (PackageVariant.ChannelCheck.isNotStore(this)) {
            final boolean showDialog = SettingsStore.DialogContentPrefs.isFirstTimeShowDialog(this);
            final boolean isShowDialog = SettingsStore.DialogContentPrefs.isShowDialog(this);

            if (showDialog && isShowDialog) {
                showVipDialog();
            }

            final String bannerUrl = SettingsStore.DialogContentPrefs.getBannerUrl(this);
            new ImageBitmapProcessor(this, vipView, bannerUrl).execute(new String[0]);
        }
    }

    private void showVipDialog() {
        // Confirming runs onFirstRunConfirm, which clears the first-time preference, so this
        // dialog is not shown on later launches.
        AppDialogs.createWebViewDialog(this, "點我領取VIP優惠", (dialog, which) -> onFirstRunConfirm(dialog, which)).show();
    }

    /**
     * Positive button of the dialog shown by handleLoginResult for source 10; it fetches the
     * discount URL and opens it.
     */
    private void onVipConfirm(DialogInterface dialog, int which) {
        loadDiscountUrl();
    }

    @Override
    public void onRestoreExtras(Bundle bundle) {
        // A null bundle leaves loginSource unchanged, and a bundle without the key yields -1.
        if (bundle == null) return;
        loginSource = bundle.getInt("loginFromWhere", -1);
    }

    private void checkSpeechPermission() {
        // Runs again after the 105 permission request returns, through either result callback. If
        // permission was granted it starts recognition; otherwise it shows a rationale dialog for
        // the same code 105.
        if (PermissionHelper.hasAudioPermission(this)) {
            startVoiceRecognition();
        } else {
            PermissionHelper.showRationaleDialog(this, false, 105, ResourceIds2.STR_AUDIO_PERMISSION_RATIONALE);
        }
    }

    private void requestAudioPermission() {
        PermissionHelper.requestPermissions(this, 105);
    }

    private void loadAssetPack() {
        // If the pack is already on the device, its release notes are checked at once. Otherwise a
        // fetch starts, and on fetch success a state listener is registered to wait for the pack
        // to finish.
        AssetPackManager manager = AssetPackManagerFactory.getInstance(this);
        String packName = AssetPackNames.packName;
        AssetPackLocation location = manager.getPackLocation(String.valueOf(packName));

        if (location != null) {
            loadReleaseNotesAsync(location);
            return;
        }

        List<String> packList = Collections.singletonList(packName);
        manager.fetch(packList)
                .addOnSuccessListener(states -> onAssetStates(manager, states))
                .addOnFailureListener(error -> onAssetFetchFailed(error));
    }

    private void onAssetStates(AssetPackManager manager, AssetPackStates states) {
        registerPackListener(manager);
    }

    private static void onAssetFetchFailed(Exception error) {
    }

    private void registerPackListener(AssetPackManager manager) {
        // The listener ignores other packs and unregisters itself once this pack ends as
        // COMPLETED, FAILED or CANCELED, so it does not stay registered afterwards. On completion
        // the pack location is read again, and a null location ends the work there.
        manager.registerListener(new com.google.android.play.core.assetpacks.AssetPackStateUpdateListener() {
            @Override
            public void onStateUpdate(AssetPackState state) {
                String packName = AssetPackNames.packName;

                if (!packName.equals(state.name())) return;

                int status = state.status();

                if (status == AssetPackStatus.COMPLETED) {
                    manager.unregisterListener(this);
                    AssetPackLocation location = manager.getPackLocation(packName);
                    if (location != null) {
                        openAssetPack(UIHome.this, location);
                    }
                }

                if (status == AssetPackStatus.FAILED || status == AssetPackStatus.CANCELED) {
                    manager.unregisterListener(this);
                }
            }
        });
    }

    private void loadReleaseNotesAsync(AssetPackLocation location) {
        // A single-thread executor does the file reading off the UI thread. Calling shutdown right
        // after submitting lets that task finish and then ends the thread, so each call uses a
        // fresh executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> checkReleaseNotes(location));
        executor.shutdown();
    }

    private void checkReleaseNotes(AssetPackLocation location) {
        // Any failure to load the JSON notes, or a null location, ends the check with nothing
        // done.
        ReleaseNote notes = null;

        if (location != null) {
            try {
                notes = ReleaseNotes.loadReleaseNotes(location, "release_notes.json");
            } catch (Exception e) {
                notes = null;
            }
        }

        if (notes == null) return;

        try {
            // The remote text is trimmed first. A null notice text throws here, and the outer
            // catch swallows it.
            String remote = notes.getNoticeText().trim();
            String mapDir = FilePaths.getMapFolder(this);
            File releaseNoteFile = new File(mapDir, "Release Note.txt");
            String local = FileUtils.readText(releaseNoteFile);
            if (local != null) local = local.trim();

            // a missing local note or a newer remote note marks the map data as updated
            if (local == null || local.isEmpty() || !remote.isEmpty() && remote.compareTo(local) > 0) {
                // MapVersion and the badge views are changed back on the UI thread, since this
                // method runs on the executor's thread.
                runOnUiThread(() -> onReleaseNotesReady());
            }
        } catch (Exception e) {
            // release note check failed — not critical
        }
    }

    /**
     * Marks map data ready and the database as loading, then redraws the badges from those flags.
     */
    private void onReleaseNotesReady() {
        MapVersion.setMapReady();
        MapVersion.setDbLoading();
        refreshUpdateBadge();
    }

    private static void openAssetPack(UIHome activity, AssetPackLocation location) {
        activity.loadReleaseNotesAsync(location);
    }

    private void updateVoiceButtonVisibility() {
        // The voice button shows only where isNotStoreBuild is true. On resume, updateVoiceButton
        // may change it again for variants 50 and 1005.
        boolean isGenuine = PackageVariant.isNotStoreBuild(this);

        if (isGenuine) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    private void checkAdGuideOrRoute() {
        int variant = PackageVariant.getVariantId(this);
        // At startup only variant 50 with a pending verify flag runs the permission verification.
        // checkMapPermissions repeats it for variant 50 on each resume without checking the
        // pending flag.
        boolean isAdVariant = (variant == 50);
        boolean isPending = SettingsStore.PermissionPrefs.isVerifyPending(this);

        if (isAdVariant && isPending) {
            StartupHelper.verifyMatsuPermissionIfNeeded(this);
        }
    }

    private void updateVoiceButton() {
        int variant = PackageVariant.getVariantId(this);
        boolean isAdBrand = (variant == 50);
        boolean isSpecialBrand = (variant == 1005);

        // Variants other than 50 and 1005 return early and keep the visibility set by
        // updateVoiceButtonVisibility.
        if (!isAdBrand && !isSpecialBrand) {
            return;
        }

        boolean isNotStore = PackageVariant.isNotStoreBuild(this);

        if (isNotStore) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    private void checkMapPermissions() {
        int variant = PackageVariant.getVariantId(this);
        boolean isAdBrand = (variant == 50);
        boolean hasPermission = AccessGate.hasPermission(this);

        // Without AccessGate permission, neither the verification nor the home-place check runs.
        if (!hasPermission) return;

        if (isAdBrand) {
            StartupHelper.verifyMatsuPermissionIfNeeded(this);
        }

        checkLocation();
    }

    private void checkLocation() {
        // The home-ready flag is read and then cleared, so this acts once each time the flag is
        // set: if it was set and the saved home place is not valid, navigation stops. locationInfo
        // is also overwritten with the home place here, and getRouteInfo may later use it.
        boolean hasLocation = StartupHelper.isHomeReady();
        locationInfo = SettingsStore.getHomeLocation(this);
        boolean noHomeLocation = !locationInfo.isValid();
        StartupHelper.setHomeReady(false);

        if (hasLocation && noHomeLocation) {
            onNaviStop();
        }
    }

    @Override
    public int getLayoutId() {
        // The same channel check picks the layout here and in onConfigurationChanged, so both
        // paths inflate the same layout.
        boolean alt = PackageVariant.ChannelCheck.isNotStore(this);
        return alt ? LayoutIds.LAYOUT_HOME_ALT : LayoutIds.LAYOUT_HOME;
    }

    public String getTitleText() {
        return getString(ResourceIds2.STR_HOME_TITLE);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        // Every view field is looked up again whenever this runs, because onConfigurationChanged
        // inflates a fresh layout and the old views are gone.
        navButton1 = (ImageButton) findViewById(ResourceIds.ID_HOME_BUTTON);
        navButton2 = (ImageButton) findViewById(ResourceIds.ID_COMPANY_BUTTON);
        infoButton = (ImageButton) findViewById(ResourceIds.ID_INFO_BUTTON);
        mapViewButton = (ImageButton) findViewById(ResourceIds.ID_MAP_VIEW_BUTTON);
        settingsButton = (ImageView) findViewById(ResourceIds.ID_SETTINGS_BUTTON);
        updateIcon = (ImageView) findViewById(ResourceIds.ID_UPDATE_ICON);
        couponView = (ImageView) findViewById(ResourceIds.ID_COUPON);
        tripView = (ImageView) findViewById(ResourceIds.ID_TRIP);
        newBadge = (ImageView) findViewById(ResourceIds.ID_NEW_BADGE);
        infoText = (TextView) findViewById(ResourceIds.ID_INFO_TEXT);
        helpButton = (Button) findViewById(ResourceIds.ID_HELP_BUTTON);
        voiceButton = (ImageButton) findViewById(ResourceIds.ID_VOICE_BUTTON);
        kmptView = (ImageView) findViewById(ResourceIds.ID_KMPT);
        adContainer = (ViewGroup) findViewById(ResourceIds.ID_AD_CONTAINER);
        rootLayout = (ViewGroup) findViewById(ResourceIds.ID_ROOT);
        iconView = (ImageView) findViewById(ResourceIds.ID_ICON);
        reservationView = (ImageView) findViewById(ResourceIds.ID_RESERVATION);

        // vipView is looked up only on this channel and stays null otherwise, so each use of it in
        // this class sits behind the same check. Its visibility follows the show-dialog
        // preference.
        if (PackageVariant.ChannelCheck.isNotStore(this)) {
            final boolean showDialog = SettingsStore.DialogContentPrefs.isShowDialog(this);
            vipView = (ImageView) findViewById(ResourceIds.ID_VIP_BANNER);

            if (showDialog) {
                vipView.setVisibility(View.VISIBLE);
            } else {
                vipView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindClickListeners() {
        // vipView gets its listener under the same channel check as its lookup, because it is null
        // otherwise.
        if (PackageVariant.ChannelCheck.isNotStore(this)) {
            vipView.setOnClickListener(v -> onMainCouponClick(v));
        }

        navButton1.setOnClickListener(v -> onMapClick(v));
        navButton2.setOnClickListener(v -> onNavClick2(v));
        infoButton.setOnClickListener(v -> onInfoClick(v));
        mapViewButton.setOnClickListener(v -> onMapViewClick(v));
        settingsButton.setOnClickListener(v -> onSettingsClick(v));
        couponView.setOnClickListener(v -> onCouponClick(v));
        tripView.setOnClickListener(v -> onTripClick(v));
        helpButton.setOnClickListener(v -> onHelpClick(v));
        voiceButton.setOnClickListener(v -> onVoiceClick(v));
        kmptView.setOnClickListener(v -> onKmptClick(v));

        // The reservation view may be missing from the inflated layout, in which case findViewById
        // returns null; applyMenuIcons checks it the same way.
        if (reservationView != null) {
            reservationView.setOnClickListener(v -> onReservationClick(v));
        }

        infoText.setOnClickListener(v -> onInfoTextClick(v));
    }

    private String getPageTitle() {
        return getString(ResourceIds2.STR_PAGE_TITLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder().append("onActivityResult,requestCode:").append(requestCode).
            append("resultCode:").append(resultCode);

        // Code 105 is the audio request made by requestAudioPermission and the rationale dialog,
        // so this result path re-checks speech permission as onRequestPermissionsResult does.
        if (requestCode == 105) {
            checkSpeechPermission();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Setting a new content view drops every previous view. The views are therefore found,
        // bound and themed again in this order; updating icons or badges before prepareLayout
        // would touch views no longer on screen.
        if (PackageVariant.ChannelCheck.isNotStore(this)) {
            setContentView(LayoutIds.LAYOUT_HOME_ALT);
        } else {
            setContentView(LayoutIds.LAYOUT_HOME);
        }

        BaseActivity.hideActionBar(this);
        prepareLayout();
        bindClickListeners();
        updateAdVisibility();
        updateVoiceButtonVisibility();
        refreshTheme();
        refreshUpdateBadge();
        // The banner image is loaded again into the newly found vipView.
        if (PackageVariant.ChannelCheck.isNotStore(this)) {
            final String bannerUrl = SettingsStore.DialogContentPrefs.getBannerUrl(this);
            new ImageBitmapProcessor(this, vipView, bannerUrl).execute(new String[0]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for back, so the key never reaches the superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleLoginResult() {
        // 11 navigates to the home place, 12 to the office place, and 10 shows a non-cancellable
        // dialog whose confirm button loads the discount URL. Any other value, including -1, does
        // nothing.
        if (loginSource == 11) {
            navigateTo(1);
        }

        if (loginSource == 12) {
            navigateTo(3);
        }

        if (loginSource == 10) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("成功領取優惠!\n\n立即前往導航王官網使用!");
            builder.setPositiveButton(ResourceIds2.STR_CONFIRM, (dialog, which) -> onVipConfirm(dialog, which));
            builder.setNeutralButton(ResourceIds2.STR_CANCEL, null);
            builder.setCancelable(false);
            builder.show();
        }
    }

    private boolean onBackExit() {
        // On the first press it sets exitPending and shows a long toast. On a second press before
        // any resume it runs the exit steps, stops active route guidance and starts the close
        // screen. It returns true either way.
        if (exitPending) {
            onExit();
            stopRouteGuidance();
            closeApp();
        } else {
            exitPending = true;
            String msg = getString(ResourceIds2.STR_PRESS_BACK_AGAIN);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    private void onExit() {
    }

    /**
     * Static helper called by the back callback registered in onCreate.
     */
    private static void handleBackPress(UIHome activity) {
        activity.onBackExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 105) {
            checkSpeechPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // License and update checks run first. exitPending is then cleared so each new visit needs
        // two back presses again, followed by the location, settings and dialog steps, with
        // pending shortcut targets handled last.
        initDownloads();
        checkClientUpdate();
        exitPending = false;
        resetNaviAction();
        CurrentLocation.restartUpdates(this);
        NavigationHelper.syncHomeAndSettings(this);
        checkMapPermissions();
        updateVoiceButton();
        handleWifiSetup();
        refreshUpdateBadge();
        showNaviTip();
        showVipPrompt();
        refreshTheme();
        applyMenuIcons();

        handleRouteTarget();

        // MyApplication's foreground flag is cleared as it is read, so the logout check runs once
        // each time that flag is set.
        if (MyApplication.isForeground()) {
            MyApplication.setForeground(false);
            checkLoginStatus();
        }
    }

    private void showVipPrompt() {
        // The prompt comes back on every resume until its confirm button runs
        // onLogoutDialogConfirm, which disables it.
        final boolean notRegistered = SettingsStore.UserInfoPrefs.isShowLogoutDialog(this);
        if (!notRegistered) return;
        AppDialogs.createSimpleDialog(this, (dialog, which) -> onLogoutDialogConfirm(dialog, which)).show();
    }

    private void onLogoutDialogConfirm(DialogInterface dialog, int which) {
        SettingsStore.UserInfoPrefs.disableLogoutDialog(this);
    }

    private void onFirstRunConfirm(DialogInterface dialog, int which) {
        // Clearing the first-time flag keeps showVipDialog's dialog from appearing at later
        // launches; the notice fragment is then shown with a fixed label.
        SettingsStore.DialogContentPrefs.setFirstTimeShowDialog(this, Boolean.FALSE);
        showNotice("首次開啟");
    }

    private void refreshTheme() {
        // Redraws both the logo and the menu icons from the current trial and promo state.
        applyThemeIcons();
        applyMenuIcons();
    }

    private void applyThemeIcons() {
        // Starts from the default logo, a transparent background and a hidden mark, so a screen
        // that was in promo state is fully reset before the checks. Trial availability wins over
        // an active promo.
        final ImageView iconView = (ImageView) findViewById(ResourceIds.ID_LOGO);
        final ImageView blueX_Icon = (ImageView) findViewById(ResourceIds.ID_PROMO_MARK);
        blueX_Icon.setVisibility(View.GONE);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setImageResource(DrawableRes.ICON_DEFAULT);
        try {
            if (TrialManager.isAvailable(this)) {
                iconView.setImageResource(DrawableIds.ICON_TRIAL);
            } else if (TrialManager.isPromoActive(this)) {
                blueX_Icon.setVisibility(View.VISIBLE);
                iconView.setImageResource(ColorIds.PROMO_ICON);
                int color = ContextCompat.getColor(this, ColorIds.PROMO_BG);
                iconView.setBackgroundColor(color);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void applyMenuIcons() {
        // Every menu view takes its ON drawable while a promo is active and its OFF drawable
        // otherwise. The kmpt OFF drawable also depends on the channel, and the reservation view
        // is only styled when the channel check is false.
        final boolean promoState = TrialManager.isPromoActive(this);
        navButton1.setImageResource(promoState ? DrawableIds.NAV1_ON : DrawableIds.NAV1_OFF);
        navButton2.setImageResource(promoState ? DrawableIds.NAV2_ON : DrawableIds.NAV2_OFF);
        infoButton.setImageResource(promoState ? DrawableIds.INFO_ON : DrawableIds.INFO_OFF);
        mapViewButton.setImageResource(promoState ? DrawableIds.MAP_VIEW_ON : DrawableIds.MAP_VIEW_OFF);
        settingsButton.setImageResource(promoState ? DrawableIds.SETTINGS_ON : DrawableIds.SETTINGS_OFF);
        if (PackageVariant.ChannelCheck.isNotStore(this)) {
            kmptView.setImageResource(promoState ? DrawableIds.KMPT_ON : DrawableIds.KMPT_OFF);
        } else {
            kmptView.setImageResource(promoState ? DrawableIds.KMPT_ON : DrawableIds.KMPT_OFF_NO_STORE);
            if (reservationView != null) reservationView.setImageResource(promoState ? DrawableIds.RESERVATION_ON : DrawableIds.RESERVATION_OFF);
        }
        couponView.setImageResource(promoState ? DrawableIds.COUPON_ON : DrawableIds.COUPON_OFF);
        tripView.setImageResource(promoState ? DrawableIds.TRIP_ON : DrawableIds.TRIP_OFF);
        voiceButton.setImageResource(promoState ? DrawableIds.VOICE_ON : DrawableIds.VOICE_OFF);
        rootLayout.setBackgroundResource(promoState ? DrawableIds.ROOT_BG_ON : DrawableRes.ROOT_BG);
    }

    private static void onDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void updateAdVisibility() {
        // Ads are hidden when the channel check is true and shown otherwise.
        boolean isGenuine = PackageVariant.ChannelCheck.isNotStore(this);

        if (isGenuine) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    private void handleRouteTarget() {
        // A navigate action maps to position 1 (home) and a start action to 3 (office); with
        // neither pending there is nothing to do.
        boolean isNavigate = ShortcutAction.isNavigateAction();
        boolean isStart = ShortcutAction.isStartAction();
        if (!isNavigate && !isStart) return;

        int positionId = isNavigate ? 1 : (isStart ? 3 : 0);
        // When logged in, the shortcut is cleared and navigateTo runs the normal flow. For a guest
        // with a valid place, the entry screen opens as in navigateTo, with the shortcut cleared
        // first; with no valid place, onNaviStop resets it. Unlike navigateTo, the guest path does
        // not store the place in locationInfo.
        boolean isLoggedIn = NavigationHelper.isLoggedIn(this);

        if(isLoggedIn) {
            ShortcutAction.reset();
            navigateTo(positionId);
        } else {
            boolean isNavigation = (positionId == 1);

            if (getHomeOrCompanyInfo(isNavigation).isValid()) {
                Intent intent = UIInfoHomeOrCompany.createEntryIntent(this, UIInfoHomeOrCompany.class, positionId);
                ShortcutAction.reset();
                disableSendEntryType();
                startActivity(intent);
            } else {
                onNaviStop();
            }
        }
    }

    private void startVoiceMain() {
        // The stored VR-introduce flag is put into the voice screen's intent.
        boolean savedVrIntroduce = SettingsStore.isShowVrIntroduce(getApplicationContext());
        Intent intent = VrVoiceMainActivity.createIntent(getApplicationContext(), savedVrIntroduce);
        startActivity(intent);
    }

    private void startVoiceRecognition() {
        showAlertByTitle(getPageTitle(), ResourceIds2.STR_VOICE_START);

        // A VPN connection only produces a warning. No network, or no speech recognizer on the
        // device, stops the start with a message.
        if (AppUtils.isVpnConnected(this)) {
            String vpnMsg = getString(ResourceIds2.STR_VPN_WARNING);
            AppUtils.showLongToastAsync(this, vpnMsg);
        }

        boolean hasNetwork = AppUtils.isNetworkConnected(this);
        if (!hasNetwork) {
            Toast.makeText(this, ResourceIds2.STR_NO_NETWORK, Toast.LENGTH_LONG).show();
            return;
        }

        boolean speechAvailable = SpeechRecognizer.isRecognitionAvailable(this);
        if (!speechAvailable) {
            String msg2 = getString(ResourceIds2.STR_SPEECH_UNAVAILABLE);
            AppUtils.showLongToastAsync(this, msg2);
            return;
        }

        startVoiceMain();
    }

    private void onAppUpdateInfo(int requestId, AppUpdateInfo appUpdateInfo) {
        // Drops answers from requests made before the latest refresh. updateAvailable is recorded
        // even when map update checks are off, but the icon then stays hidden.
        if (requestId != updateRequestId) return;
        int updateAvailability = appUpdateInfo.updateAvailability();
        updateAvailable = (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE);
        boolean mapUpdateEnabled = SettingsStore.getMapUpdateCheck(this);
        if (!mapUpdateEnabled) {
            updateIcon.setVisibility(View.GONE);
            return;
        }
        updateIcon.setVisibility(updateAvailable ? View.VISIBLE : View.GONE);
    }

    private void onAppUpdateFailed(int requestId, Exception e) {
        if (requestId != updateRequestId) return;
        updateAvailable = false;
    }

    private void onUpdateCanceled(int requestId) {
        if (requestId != updateRequestId) return;
        updateAvailable = false;
    }

    private void refreshUpdateBadge() {
        // Both badges are hidden first and shown again only by a flag below, so a badge never
        // outlives its flag.
        updateIcon.setVisibility(View.GONE);
        newBadge.setVisibility(View.GONE);
        boolean checkUpdate = SettingsStore.getMapUpdateCheck(this);
        // only the latest request may change the update badge
        int requestId = ++updateRequestId;
        // For example, a resume refresh gets id 4 and starts a query, then checkUpdateInfo
        // finishes and refreshes with id 5; when query 4 answers, 4 differs from 5 and the answer
        // is ignored. Local MapVersion flags or a known update show the icon without any query.
        // With map update checks off, the update icon stays hidden and no query starts.
        if (MapVersion.isAnyReady() || MapVersion.isMapLoaded() || updateAvailable) {
            if (checkUpdate) {
                updateIcon.setVisibility(View.VISIBLE);
            }
        } else if (checkUpdate) {
            AppUpdateManagerFactory.create(this)
                    .getAppUpdateInfo()
                    .addOnSuccessListener(this, info -> onAppUpdateInfo(requestId, info))
                    .addOnFailureListener(this, e -> onAppUpdateFailed(requestId, e))
                    .addOnCanceledListener(() -> onUpdateCanceled(requestId));
        }
        // The new badge depends only on MapVersion.Flags, which checkUpdateInfo sets when the
        // server reports new CP info.
        if (MapVersion.Flags.getFlag()) newBadge.setVisibility(View.VISIBLE);
    }

    private FavoritePlace getHomeOrCompanyInfo(boolean requestingHome) {
        // true reads the saved home place, false the office place.
        if (requestingHome) {
            return SettingsStore.getHomeLocation(this);
        }
        return SettingsStore.getOfficeLocation(this);
    }

    private void checkClientUpdate() {
        // Without storage permission it logs and skips the check, and variant 1014 never checks.
        // While the map is updating only the badge is redrawn, and when offline nothing happens.
        if (!PermissionHelper.hasStoragePermission(this)) {
            AppUtils.logToCrashlytics("checkClientUpdate no WRITE_EXTERNAL_STORAGE permission");
            return;
        }
        if (PackageVariant.matchesVariant(this, 1014)) return;
        if (MapVersion.isMapUpdating()) {
            refreshUpdateBadge();
            return;
        }

        boolean hasNetwork = AppUtils.isNetworkConnected(this);
        if (!hasNetwork) return;

        checkUpdateInfo();
    }

    private void checkUpdateInfo() {
        new AsyncTask<Void, Void, UpdateResult>() {
            @Override
            protected UpdateResult doInBackground(Void... params) {
                return ServerApi.checkClientUpdate(UIHome.this, 4, false);
            }

            @Override
            protected void onPostExecute(UpdateResult result) {
                // Every MapVersion flag is reset before the answer is applied, so flags from an
                // older check cannot linger. A null or failed answer leaves them reset without
                // redrawing the badge.
                MapVersion.resetAll();
                if (result != null && result.isSuccess()) {
                    ArrayList<?> clientUpdates = result.getNaviKingItems();
                    ArrayList<?> mapUpdates = result.getSpecialItems();
                    ArrayList<?> voiceUpdates = result.getVrItems();
                    boolean hasClientUpdate = clientUpdates != null && clientUpdates.size() > 0;
                    boolean hasVoiceUpdate = voiceUpdates != null && voiceUpdates.size() > 0;
                    boolean voiceEnabled = VoiceDataManager.INSTANCE.isVoiceAvailable(UIHome.this);

                    // With asset packs enabled, map readiness comes from the pack's release notes
                    // instead of the server's special item list.
                    if (getResources().getBoolean(BoolIds.USE_ASSET_PACK)) {
                        loadAssetPack();
                    } else if (mapUpdates != null && !mapUpdates.isEmpty()) {
                        MapVersion.setMapReady();
                    }
                    if (hasVoiceUpdate && voiceEnabled) {
                        MapVersion.setDbReady();
                    }
                    // Must follow setDbReady so a voice update just flagged can start the
                    // database loading.
                    if (MapVersion.isDbReady() || MapVersion.isMapReady()) {
                        MapVersion.setDbLoading();
                    }
                    // Any client item marks the map as loaded, and hasNewCpInfo sets the flag
                    // behind the new badge; refreshUpdateBadge then redraws from all of these
                    // flags.
                    if (hasClientUpdate) {
                        MapVersion.setMapLoaded();
                    }
                    if (result.hasNewCpInfo()) {
                        MapVersion.Flags.setFlag(true);
                    }
                    refreshUpdateBadge();
                }
            }
        }.execute();
    }

    private void loadDiscountUrl() {
        new AsyncTask<String, Void, DiscountDialog>() {
            @Override
            protected DiscountDialog doInBackground(String... voids) {
                // The network check runs on the background thread; when offline the result is null
                // and nothing opens.
                boolean hasNetwork = AppUtils.isNetworkConnected(UIHome.this);
                return hasNetwork ? ServerApi.getCouponUrl(UIHome.this) : null;
            }

            @Override
            protected void onPostExecute(DiscountDialog result) {
                if (result == null) return;
                String url = result.getButtonUrl();
                // A missing or empty button URL opens nothing. Otherwise the source is logged
                // before the browser screen starts.
                if (url == null) return;
                if (!url.isEmpty()) {
                    Bundle openPage = new Bundle();
                    openPage.putString("types", "登入後領取");
                    AnalyticsLogger.logEventBundle(UIHome.this, "get_discount_from", openPage);
                    startActivity(UIBrowser.createIntent(UIHome.this, "專屬優惠", url));
                }
            }
        }.execute("");
    }

    private void checkWifiAndSetup() {
        // Runs only while the member-license check-once flag is set. When renewal should be
        // prompted, the dialog gets the four listener fields; if the license has already expired,
        // user prefs are cleared and the preference flag is set before the dialog shows. Otherwise
        // handleWifiSetup runs the license check directly.
        boolean hasLicense = SettingsStore.MemberLicensePrefs.isCheckMemberLicenseOnce(this);
        if (!hasLicense) return;
        boolean isExpired = LicenseManager.shouldPromptRenewal(this);
        if (isExpired) {
            AlertDialog.Builder agreeDialog = LicenseManager.buildRenewalDialog(
                    this, onLaterClick, onWifiResultClick, onDenyClick, onWifiClick);
            if (LicenseManager.isExpired(this)) {
                boolean isDebug = AppConfig.isDebug;
                String tag = LicenseManager.logTag;
                NavigationHelper.clearUserPrefs(this);
                NavigationHelper.setPreferenceFlag(this, true);
            }
            if (agreeDialog != null) {
                agreeDialog.show();
            }
        } else {
            handleWifiSetup();
        }
    }

    private void handleWifiSetup() {
        boolean isDebug = AppConfig.isDebug;
        String tag = LicenseManager.logTag;
        boolean network = UtilityApi.isNetworkConnected(this);
        boolean checkOnce = SettingsStore.MemberLicensePrefs.isCheckMemberLicenseOnce(this);
        boolean checkDue = LicenseManager.isLicenseActive(this);
        boolean trialMode = LicenseManager.isTrialMode(this);

        // && binds tighter than ||: trial mode alone is enough; otherwise the license must be due,
        // the network up and the check-once flag set. The trial path checks with the toast
        // callback and leaves trial mode, while the other path checks with no callback.
        if (trialMode || checkDue && network && checkOnce) {
            if (trialMode) {
                LicenseManager.checkLicense(this, locationListener);
                LicenseManager.setTrialMode(this, false);
            } else {
                LicenseManager.checkLicense(this, null);
            }
            // The check-once flag is cleared after either check, so the due check does not repeat
            // until the flag is set again.
            SettingsStore.MemberLicensePrefs.setCheckMemberLicenseOnce(this, false);
            if (LicenseManager.isExpired(this)) {
                boolean debugEnabled = AppConfig.isDebug;
                String logTag = LicenseManager.logTag;
                NavigationHelper.clearUserPrefs(this);
                NavigationHelper.setPreferenceFlag(this, true);
            }
        }
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        // Opening Wi-Fi settings turns trial mode on and clears check-once. When the user returns,
        // onResume's handleWifiSetup takes the trial branch and reports the license result by
        // toast.
        Intent wifiSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
        disableSendEntryType();
        startActivity(wifiSetting);
        SettingsStore.MemberLicensePrefs.setCheckMemberLicenseOnce(this, false);
        LicenseManager.setTrialMode(this, true);
    }

    private void openWifiSettingsForResult(DialogInterface dialog, int which) {
        Intent wifiSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
        disableSendEntryType();
        // Same steps as openWifiSettings, but the settings screen is started for a result, with
        // LicenseManager.timeoutSeconds as the request code.
        startActivityForResult(wifiSetting, LicenseManager.timeoutSeconds);
        SettingsStore.MemberLicensePrefs.setCheckMemberLicenseOnce(this, false);
        LicenseManager.setTrialMode(this, true);
    }

    private void onDenyPermission(DialogInterface dialog, int which) {
        // Declining or postponing only clears the check-once flag, so the renewal dialog does not
        // return until that flag is set again.
        SettingsStore.MemberLicensePrefs.setCheckMemberLicenseOnce(this, false);
    }

    private void onLaterClicked(DialogInterface dialog, int which) {
        SettingsStore.MemberLicensePrefs.setCheckMemberLicenseOnce(this, false);
    }

    /**
     * Callback for the trial-mode license check in handleWifiSetup: allowed, denied and error
     * outcomes each show a short toast, while begin and complete do nothing.
     */
    private final LicenseCallback locationListener = new LicenseCallback() {

        @Override
        public void onComplete() {
        }

        @Override
        public void onBegin() {
        }

        @Override
        public void onAllowed() {
            Toast.makeText(UIHome.this, ResourceIds2.STR_LICENSE_ALLOWED,
                Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onDenied() {
            Toast.makeText(UIHome.this, ResourceIds2.STR_LICENSE_DENIED,
                Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResultCode(int resultCode) {
            Toast.makeText(UIHome.this, ResourceIds2.STR_LICENSE_ERROR,
                Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Requires locationInfo to be non-null. getRouteInfo checks it before calling.
     */
    private TargetPoint buildLocation() {
        return new TargetPoint(locationInfo.citusX, locationInfo.citusY, locationInfo.roadId, locationInfo.name);
    }

    /**
     * The pending geo data as a target: its point, named by its address when it has one, else the
     * result its address was resolved to; null when it holds neither.
     */
    private TargetPoint buildDefaultPlan() {
        // A geo point takes precedence over a resolved result, and a point without an address gets
        // an empty name.
        GeoPoint point = GeoIntentHandler.getPoint();
        if (point != null) {
            String address = GeoIntentHandler.getAddress();
            return new TargetPoint(point, address == null ? "" : address);
        }
        NDB_RESULT result = GeoIntentHandler.getResult();
        return result == null ? null : new TargetPoint(result);
    }

    /**
     * A pending link is read as the data of a shared geo intent is, then planned like one.
     */
    private TargetPoint buildPlanFrom(Uri link) {
        // The link's text is parsed into GeoIntentHandler's state, which buildDefaultPlan then
        // reads, so the two calls must run in this order.
        GeoIntentHandler.handleGeoUri(this, link.toString());
        return buildDefaultPlan();
    }

    private void initNavState() {
        // The app service is started only where isNotStoreBuild is true.
        boolean isGenuine = PackageVariant.isNotStoreBuild(this);
        if (!isGenuine) return;
        AppServiceHelper.start(this);
    }

    private void showNaviTip() {
        // Needs ad support and the new-feature flag, which is cleared before the dialog shows, so
        // it appears once. Its dismiss button only closes it. The other button clears the flag
        // again, turns the airwaves theme off, logs the event and redraws the icons.
        final boolean unshowAdDialog = SettingsStore.NewFeaturePrefs.isShowNewFeatureDialog(this);
        final boolean showAdDialog = AdSupportChecker.isSupported(this);

        if (showAdDialog && unshowAdDialog) {
            SettingsStore.NewFeaturePrefs.setShowNewFeatureDialog(this, false);
            AppDialogs.createPromptDialog(this, (dialog, which) -> onDismissClick(dialog, which), (dialog, which) -> onConfirmReset(dialog, which)).show();
        }
    }
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    private void onConfirmReset(DialogInterface dialog, int which) {
        SettingsStore.NewFeaturePrefs.setShowNewFeatureDialog(this, false);
        SettingsStore.NewFeaturePrefs.setAirwavesThemeOpen(this, false);
        logNewFeatureEvent();
        applyMenuIcons();
        applyThemeIcons();
        dialog.dismiss();
    }

    /**
     * Static, so the notice dialog shows at most once per process, even if this activity is
     * recreated.
     */
    private static boolean dialogShown = false;

    private void showWarningDialog() {
        if (dialogShown) return;
        // Shown only within the promotion period reported by AppUtils, and marked as shown before
        // it is displayed.
        final boolean canShowDialog = AppUtils.isInPromotionPeriod(this);

        if (!canShowDialog) return;

        dialogShown = true;
        AppDialogs.createNoticeDialog(this, (dialog, which) -> dismissDialog(dialog, which)).show();
    }

    private void requestLocation() {
        // Runs only when the channel check is false and no reservation alarm exists. A picked item
        // is saved as the reservation choice, its WGS84 longitude and latitude are converted to
        // map coordinates, and the route to it is planned right away.
        if (PackageVariant.ChannelCheck.isNotStore(this)) return;

        ReservationManager favoriteManager = new ReservationManager(this);
        boolean hasReservationPlan = favoriteManager.hasAlarm(this);

        if(hasReservationPlan) return;

        favoriteManager.requestReservation(this, new ReservationManager.SelectionListener() {
            @Override
            public void onSelected(FavoriteItem item) {
                ReservationDb reservationDb = new ReservationDb(UIHome.this);
                ReservationHelper setAlarm = new ReservationHelper(UIHome.this, reservationDb);
                setAlarm.saveChoice(item.name, item.updateTime, item.flag);

                Point convertedPoints = CitusApi.convertWgs84LonLatToMap(item.longitude, item.latitude);
                TargetPoint targetplan = new TargetPoint(convertedPoints.x, convertedPoints.y, item.roadId, item.name);
                homeLocation = targetplan;
                getRouteSession().setDestinationDirect(homeLocation);
                runRouteTask();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected TargetPoint getRouteInfo() {
        // Picks the target in a fixed priority: geo data with no pending link, then a pending
        // link, then a navigate or start shortcut, then the stored locationInfo, and otherwise
        // null. geoEmpty is true when GeoIntentHandler holds data and no link is pending. All
        // inputs are logged through NavStateLogger whichever branch wins.
        Uri defaultInstance = NaviState.getPendingLink();
        boolean hasLocation = (locationInfo != null);
        boolean geoEmpty = !GeoIntentHandler.isEmpty() && (defaultInstance == null);
        boolean hasDefaultPlan = (defaultInstance != null);
        boolean isHome = ShortcutAction.isNavigateAction();
        boolean isStart = ShortcutAction.isStartAction();
        TargetPoint targetPlan;

        if (geoEmpty) {
            targetPlan = buildDefaultPlan();
        } else if (hasDefaultPlan) {
            targetPlan = buildPlanFrom(defaultInstance);
        } else if (isHome || isStart) {
            targetPlan = ShortcutAction.createLaunchPoint(this);
        } else if (hasLocation) {
            targetPlan = buildLocation();
        } else {
            targetPlan = null;
        }

        NavStateLogger.log(
            defaultInstance,
            hasLocation,
            geoEmpty,
            hasDefaultPlan,
            isHome,
            isStart
        );

        return targetPlan;
    }

    public static Class getStartActivity(Context ctx) {
        // A pending update flag is cleared, and the update screen is chosen only if it has
        // portrait images; a pending update without images falls back to UIHome without looking at
        // shortcuts. With no pending update, a shortcut picks its own launch class; otherwise
        // UIHome.
        if (ActivityHelper.isPendingUpdate(ctx) == true) {
            ActivityHelper.clearPendingUpdate(ctx);

            int imageCount = UIInfoVerUpdate.countPortraitImages(ctx);
            if (imageCount > 0) {
                return UIInfoVerUpdate.class;
            }
        } else if (ShortcutAction.hasShortcutAction2()) {
            return ShortcutAction.getLaunchClass(ctx);
        }
        return UIHome.class;
    }

    private void stopRouteGuidance() {
        // The route is cancelled and both option sets reset only when the engine reports that
        // guidance is able to run.
        final boolean routeGuiding = EngineApi.RG_IsAble();
        if (!routeGuiding) return;
        RouteGuide.cancelRoute();
        RouteGuide.getPrimaryOptions().reset();
        RouteGuide.getSecondaryOptions().reset();
    }

    private void showAdGuide() {
        // The guide is marked as shown before it starts, so it opens once, and only where ads are
        // supported.
        if (!SettingsStore.AdGuidePrefs.isAdGuideShown(this) && AdSupportChecker.isSupported(this)) {
            SettingsStore.AdGuidePrefs.setAdGuideShown(this);
            startActivity(new Intent(this, AdGuidePage.class));
        }
    }

    private void startLicenseSync() {
        LicenseSync.startLicenseCheck(this, dialogListener);
    }

    private void checkChannel() {
        PackageVariant.ChannelCheck.isNotStore(this);
    }

    private void closeApp() {
        // Exit goes through the intent built by CloseActivity.newIntent.
        startActivity(CloseActivity.newIntent(this));
    }

    private void logNewFeatureEvent() {
        AnalyticsLogger.logEvent2(this, getString(ResourceIds2.STR_EVENT_CATEGORY),
                getString(ResourceIds2.STR_EVENT_ACTION), getString(ResourceIds2.STR_EVENT_LABEL));
    }

    private void showNotice(String message) {
        // One fragment is created on first use and reused. Each call sets its label and then shows
        // it under the tag "UIHome", and its close view dismisses that same instance.
        if (noticeDialog == null) {
            noticeDialog = PromoDialogFragment.Factory.create(v -> onNoticeClose(v));
            noticeDialog.setCancelable(true);
        }
        noticeDialog.setGaType(message);
        noticeDialog.show(getSupportFragmentManager(), "UIHome");
    }

    private void onNoticeClose(View v) {
        noticeDialog.dismiss();
    }

    protected void initData() {
    }
}
