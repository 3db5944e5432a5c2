/*
 * Static helpers for the signed-in member, all reading and writing the preferences in
 * SettingsStore. They save and clear user data, decide whether to offer the login dialog, and
 * start sync tasks or favourite uploads. isLoggedIn gates most of these, and many also require a
 * network connection. getTargetClass maps an integer "came from" code to a screen, and navigateTo
 * uses it to open that screen after login. That path can lead to a license check that ends on the
 * trial screen. Several methods cast the Context to Activity, or to UIHome, so they need a context
 * of that kind.
 */
package app.util;

import util.AppUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.tortafen.model.AccountInfo;
import com.tortafen.model.ApiResult;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.UserDataResult;
import com.tortafen.model.UserProfile;
import com.tortafen.ui.UIGoogleStdTrial;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.download.UIDBDownloadActivity;
import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavManager;
import com.tortafen.ui.info.UIInfoFavTag;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.login.UILoginMain;
import com.tortafen.ui.navi.UINaviMenu;
import com.tortafen.ui.settings.UISettingsTotalActivity;
import com.tortafen.ui.trip.UITripPreview;
import com.tortafen.ui.trip.UiTripMain;

import java.util.ArrayList;

import org.json.JSONArray;

import app.favorite.FavoritePlace;
import app.json.request.AddressHelper;
import app.license.AccessGate;
import app.license.LicenseCallback;
import app.license.LicenseManager;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.res2.LayoutIds;

public abstract class NavigationHelper {

    public static final boolean DEBUG_MODE = AppConfig.debugMode;

    /**
     * Stores the result code as the password and stamps the last-updated time that isSyncDue later
     * compares against.
     */
    public static void saveUserData(final Context context, ApiResult result) {
        SettingsStore.UserInfoPrefs.setPassword(context, result.getCode());
        SettingsStore.UserInfoPrefs.setUserInfoLastUpdated(context, AppUtils.getCurrentTimeString());
    }

    /**
     * Copies the settings JSON and the profile fields (name, score, image, uid) into preferences
     * and refreshes the same last-updated stamp.
     */
    public static void saveTripSettings(Context context, UserDataResult extraSettings) {
        SettingsStore.UserInfoPrefs.setUserInfoData(context, extraSettings.getJson());
        SettingsStore.UserInfoPrefs.setUserInfoLastUpdated(context, AppUtils.getCurrentTimeString());
        SettingsStore.UserInfoPrefs.setUserName(context, extraSettings.getUsername());
        SettingsStore.UserInfoPrefs.setUserScore(context, extraSettings.getScore());
        SettingsStore.UserInfoPrefs.setUserImage(context, extraSettings.getUserImage());
        SettingsStore.UserInfoPrefs.setUserUid(context, extraSettings.getUid());
    }

    /**
     * Writes the auto-check flag for the member license, which isEnabledInPrefs reads back.
     */
    public static void setPreferenceFlag(Context context, boolean value) {
        SettingsStore.MemberLicensePrefs.setAutoCheckMemberLicense(context, value);
    }

    /**
     * Builds a dialog that cannot be cancelled, so it closes only through one of its two buttons.
     * The checkbox writes the don't-ask preference on every toggle, and shouldShowLoginDialog
     * reads it. The positive button opens login with the same source code. The negative button
     * switches the home tab for codes 11 and 12 only. With doFinishFlag, both buttons finish the
     * calling activity, so the context must be an Activity.
     */
    public static void showLoginDialog(final Context context, final int comeFromWhere, final boolean doFinishFlag) {
        @SuppressLint("InflateParams") View alertView = View.inflate(context, LayoutIds.loginDialog, null);
        CheckBox dontAskCheckBox = alertView.findViewById(ResourceIds.loginDialogCheckBox);
        dontAskCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SettingsStore.setSelectedCheckboxInRegisterMember(context, true);
            } else {
                SettingsStore.setSelectedCheckboxInRegisterMember(context, false);
            }
        });
        dontAskCheckBox.setText(ResourceIds2.loginDialogCheckText);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(ResourceIds2.loginDialogTitle));
        builder.setMessage(context.getString(ResourceIds2.loginDialogMessage));
        builder.setCancelable(false);
        builder.setView(alertView);
        builder.setPositiveButton(context.getString(ResourceIds2.loginDialogPositive),
                (dialog, which) -> {
                    context.startActivity(UILoginMain.createIntent(
                            (Activity) context, comeFromWhere));
                    if (doFinishFlag) {
                        ((Activity) context).finish();
                    }
                });
        builder.setNegativeButton(context.getString(ResourceIds2.loginDialogNegative),
                (dialog, which) -> {
                    if (comeFromWhere == 11 || comeFromWhere == 12) {
                        selectHomeTab(context, comeFromWhere);
                    }
                    if (doFinishFlag) {
                        ((Activity) context).finish();
                    }
                });
        builder.show();
    }

    public static void showLoginDialogIfNeeded(Context context, int comeFromWhere, boolean finishFlag) {
        boolean doShowLoginDialog = shouldShowLoginDialog(context);
        if (doShowLoginDialog) {
            // Clears the show-on-start flag before showing the dialog, so a later call returns
            // false from shouldShowLoginDialog until that flag is set true again.
            SettingsStore.setShowRegisterMemberOnStart(context, false);
            showLoginDialog(context, comeFromWhere, finishFlag);
        }
    }

    /**
     * Needs a logged-in user and a network connection; otherwise it returns. Each task runs only
     * when its recovery flag is still false and the local data matches the last uploaded copy. The
     * home/office data update and the settings JSON update are checked separately, so either one,
     * both or neither may start.
     */
    public static void syncDataIfChanged(Activity activity) {
        boolean isMember = isLoggedIn(activity);
        boolean isConnected = AppUtils.isNetworkConnected(activity);
        if (!isMember || !isConnected) {
            return;
        }
        boolean isDataUnchanged = !isHomeOfficeChanged(activity);
        if (!SettingsStore.isRecoveryHomeAndOfficeSuccess(activity) && isDataUnchanged) {
            SyncTasks.runDataUpdate(
                    activity,
                    false);
        }
        boolean isSettingUnchanged = !isSettingsChanged(activity);
        if (!SettingsStore.hasRecoveredSettingsValues(activity) && isSettingUnchanged) {
            SyncTasks.runJsonUpdate(
                    activity,
                    false
            );
        }
    }

    /**
     * Wraps a single item in a list and uploads it with isUploadOnly set to false.
     */
    public static void uploadSingle(Context context, FavoriteItem item, FavoriteManager fm) {
        ArrayList<FavoriteItem> items = new ArrayList<>();
        items.add(item);
        uploadItems(context, items, fm, false);
    }

    /**
     * Appends the memo of each item whose memo is non-empty to the stored favourite JSON array. If
     * the resulting array is empty it stops. Otherwise it saves the whole array to preferences
     * before uploading, so the array is kept even when offline. Example: a stored array of 2
     * entries plus items with memos "a" and "" gives 3 saved entries. The elements of items must
     * be FavoriteItem, or the cast fails.
     */
    public static void uploadItems(Context context, ArrayList items, FavoriteManager fm, boolean isUploadOnly) {
        if (!isLoggedIn(context)) {
            return;
        }
        JSONArray json = FavoriteManager.loadFavoriteJson(context);
        for (FavoriteItem item : (ArrayList<FavoriteItem>) items) {
            if (item.memo != null && item.memo.length() > 0)
                json.put(item.memo);
        }

        if (json.length() == 0) {
            return;
        }
        SettingsStore.UserInfoPrefs.setDeleteFavJsonArray(context, json.toString());
        if (AppUtils.isNetworkConnected(context)) {
            FavoriteManager.uploadFavorites(context, json, isUploadOnly);
        }
    }

    public static void refreshFavorites(Context context, int comeFromWhere, ProgressListener listener) {
        if (isLoggedIn(context)) {
            if (AppUtils.isNetworkConnected(context)) {
                // getInstance is called only for its side effect; its return value is dropped
                // before the static sync call.
                FavoriteManager.getInstance(context);
                FavoriteManager.syncFavorites(context, false, listener, false, false, false);
            }
        }
    }

    /**
     * Only the login state is checked here; the download task starts without a network check and
     * reports through the listener with the given request code.
     */
    public static void syncWithUi(Activity activity, int requestCode, ProgressListener listener) {
        final boolean isLoggedIn = isLoggedIn(activity);
        if (isLoggedIn) {
            SyncTasks.runDownloadWithProgress(activity, true, requestCode, listener);
        }
    }

    /**
     * Maps a "came from" code to the activity class that navigateTo opens. Example: 12 maps to
     * UIHome and 4 to UIInfoFavManager. Any unlisted code, such as 0, falls back to the settings
     * screen and shows a toast in debug builds.
     */
    public static Class getTargetClass(Context context, int comeFromWhere) {
        Class targetClass;
        switch (comeFromWhere) {
            case 1:
            case 9:
            case 13:
                targetClass = UISettingsTotalActivity.class;
                break;

            case 2:
            case 10:
            case 11:
            case 12:
                targetClass = UIHome.class;
                break;

            case 3:
                targetClass = UiTripMain.class;
                break;

            case 4:
                targetClass = UIInfoFavManager.class;
                break;

            case 5:
                targetClass = UIInfoPOIInfo.class;
                break;

            case 6:
                targetClass = UINaviMenu.class;
                break;

            case 7:
                targetClass = UIInfoFavTag.class;
                break;

            case 8:
                targetClass = UIInfoFav.class;
                break;

            case 14:
                targetClass = UITripPreview.class;
                break;

            case 15:
                targetClass = UIDBDownloadActivity.class;
                break;

            case 16:
                targetClass = UIGoogleStdTrial.class;
                break;

            default:
                targetClass = UISettingsTotalActivity.class;
                if (DebugUtil.isDebug()) {
                    Toast.makeText(context, "undefine case" + ", comeFromWhere:" + comeFromWhere, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return targetClass;
    }

    /**
     * Starts the category load with the flags false and true, and only when the user is logged in
     * and connected.
     */
    public static void syncRemoteData(Context context) {
        if (isLoggedIn(context) && AppUtils.isNetworkConnected(context)) {
            SyncTasks.runCategoryLoad(context, false, true);
        }
    }

    /**
     * Syncs favourites with a null listener and all option flags false; showProgress is not passed
     * on.
     */
    public static void refreshRemote(Context context, boolean showProgress) {
        if (isLoggedIn(context) && AppUtils.isNetworkConnected(context)) {
            FavoriteManager.syncFavorites(context, false,
                    null, false, false, false);
        }
    }

    /**
     * Computes both change checks before looking at the login state, so they run even for a
     * logged-out user; no network check is made. A settings change starts the category load, and a
     * home/office change starts the POI sync. This is the reverse of syncDataIfChanged, which acts
     * only when the data is unchanged.
     */
    public static void syncHomeAndSettings(Context context) {
        boolean isLoggedIn = isLoggedIn(context);
        boolean isHomeOfficeChanged = isHomeOfficeChanged(context);
        boolean isSettingChanged = isSettingsChanged(context);
        if (!isLoggedIn) {
            return;
        }
        if (isSettingChanged) {
            SyncTasks.runCategoryLoad(context, false, false);
        }
        if (isHomeOfficeChanged) {
            SyncTasks.runPoiSync(context, false);
        }
    }

    /**
     * Shows an indeterminate progress dialog while the license check runs. onBegin shows it and
     * onComplete dismisses it, both skipping when the activity is finishing. onResultCode,
     * onAllowed and onDenied each open the trial screen with CLEAR_TOP; only onAllowed first marks
     * access as permitted.
     */
    static void showTrialDialog(final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle(ResourceIds2.trialProgressTitle);
        progressDialog.setMessage(activity.getString(ResourceIds2.trialProgressMessage));
        LicenseManager.checkLicense(activity, new LicenseCallback() {
            @Override
            public void onResultCode(int resultCode) {
                Intent intent = new Intent(activity, UIGoogleStdTrial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }

            @Override
            public void onAllowed() {
                AccessGate.setPermitted(true);
                Intent intent = new Intent(activity, UIGoogleStdTrial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }

            @Override
            public void onBegin() {
                if (activity.isFinishing()) return;
                progressDialog.show();
            }

            @Override
            public void onComplete() {
                if (activity.isFinishing()) return;
                // The dialog was set indeterminate when built, so this check passes and the dialog
                // is dismissed.
                if (progressDialog.isIndeterminate()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onDenied() {
                Intent intent = new Intent(activity, UIGoogleStdTrial.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }

    static void showTrialAlert(final Context context, Class targetClass) {
        // The variant id is read twice. A recheck runs only for variant 50 or 1005 and only when the
        // target is not the trial screen; only onAllowed acts on its outcome.
        boolean isLicenseRunOut = PackageVariant.getVariantId(context) == 50;
        boolean isLicenseExceeded = PackageVariant.getVariantId(context) == 1005;
        if (targetClass != UIGoogleStdTrial.class) {
            if (isLicenseRunOut || isLicenseExceeded) {
                LicenseManager.checkLicense(context, new LicenseCallback() {
                    @Override
                    public void onResultCode(int resultCode) {
                    }

                    @Override
                    public void onAllowed() {
                        LicenseManager.refreshVoiceAllowed(context);
                    }

                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        }
    }

    /**
     * Clears the stored user info first, then the search and plan preferences, then the member
     * license values. It then obtains the favourite manager and deletes the record with id -1.
     */
    public static void clearAllData(final Context context) {
        SettingsStore.UserInfoPrefs.clearAllUserInfo(context);
        clearSearchPrefs(context);
        clearUserPrefs(context);
        FavoriteManager.getInstance(context);
        FavoriteManager.deleteRecordById(-1L);
    }

    /**
     * Resets both member check times to 0 and the uid to an empty string.
     */
    public static void clearUserPrefs(Context context) {
        SettingsStore.MemberLicensePrefs.clearMemberSuccessVoice(context);
        SettingsStore.MemberLicensePrefs.clearMemberSuccess(context);
        SettingsStore.MemberLicensePrefs.setMemberCheckTime(context, 0L);
        SettingsStore.MemberLicensePrefs.setMemberNextCheckTime(context, 0L);
        SettingsStore.UserInfoPrefs.setUserUid(context, "");
    }

    /**
     * Clears the plan DAO, empties the three stored plan ids and sets the two has-* flags back to
     * false.
     */
    public static void clearSearchPrefs(Context context) {
        PlanStore.PlanDao.clearAll(context);
        SettingsStore.FavoritePrefs.setMemberNeedUploadPlanId(context, "");
        SettingsStore.FavoritePrefs.setSuggestRedownloadPlanId(context, "");
        SettingsStore.FavoritePrefs.setMemberRedownloadPlanId(context, "");
        SettingsStore.FavoritePrefs.setHasGetServerSuggestList(context, false);
        SettingsStore.FavoritePrefs.setHasSyncMemberTripOnce(context, false);
    }

    /**
     * Builds an ApiResult from the constant 1 and the stored password; no network call is made.
     */
    public static ApiResult getUserInfo(Context context) {
        String password = SettingsStore.UserInfoPrefs.getPassword(context);
        return new ApiResult(1, password);
    }

    public static String getUserKey(Context context) {
        return SettingsStore.UserInfoPrefs.getUserName(context);
    }

    /**
     * An id of 1 returns the stored home location and 0 the office location. Any other id returns
     * a freshly constructed FavoritePlace.
     */
    public static FavoritePlace getDataSource(Context context, int idToShow) {
        FavoritePlace oldPlace = new FavoritePlace();
        if (idToShow == 1) {
            oldPlace = SettingsStore.getHomeLocation(context);
        } else if (idToShow == 0) {
            oldPlace = SettingsStore.getOfficeLocation(context);
        }
        return oldPlace;
    }

    /**
     * Prefers the local member's name, falls back to the Facebook profile name, and returns ""
     * when neither is a valid string.
     */
    public static String getDisplayName(Context context) {
        AccountInfo memberInfo = SettingsStore.UserInfoPrefs.getLocalKingMember(context);
        UserProfile fbProfile = SettingsStore.UserInfoPrefs.getFacebookMember(context);
        if (AppUtils.isValidString(memberInfo.getName())) {
            return memberInfo.getName();
        } else if (AppUtils.isValidString(fbProfile.getName())) {
            return fbProfile.getName();
        } else {
            return "";
        }
    }

    /**
     * Uses the same lookup order as getDisplayName: local member name, then Facebook name, then
     * "".
     */
    public static String getNickname(Context context) {
        AccountInfo memberInfo = SettingsStore.UserInfoPrefs.getLocalKingMember(context);
        UserProfile fbProfile = SettingsStore.UserInfoPrefs.getFacebookMember(context);
        if (AppUtils.isValidString(memberInfo.getName())) {
            return memberInfo.getName();
        } else if (AppUtils.isValidString(fbProfile.getName())) {
            return fbProfile.getName();
        } else {
            return "";
        }
    }

    public static boolean isEnabledInPrefs(Context context) {
        return SettingsStore.MemberLicensePrefs.isAutoCheckMemberLicense(context);
    }

    public static UserProfile getUserProfile(Context context) {
        return SettingsStore.UserInfoPrefs.getFacebookMember(context);
    }

    public static AccountInfo getAccount(Context context) {
        return SettingsStore.UserInfoPrefs.getLocalKingMember(context);
    }

    /**
     * The interval is 12 hours, or 43,200,000 ms, so a sync is due once the stored time plus that
     * interval is earlier than now. An invalid stored string is replaced by "0", so lastUpdateTime
     * is 0 and the result is true for any current clock.
     */
    public static boolean isSyncDue(Context context) {
        long currentTime = System.currentTimeMillis();
        long updateInterval = 12 * 60 * 60 * 1000L;
        String updateTimeString = SettingsStore.UserInfoPrefs.getUserInfoLastUpdated(context);
        String lastUpdateTimeString = AppUtils.isValidString(updateTimeString) ? SettingsStore.UserInfoPrefs.getUserInfoLastUpdated(context) : "0";
        long lastUpdateTime = AppUtils.parseLongOrZero(lastUpdateTimeString);
        return lastUpdateTime + updateInterval < currentTime;
    }

    /**
     * Compares the last uploaded location string with freshly built address JSON. Any string
     * difference, even in formatting, counts as a change.
     */
    public static boolean isHomeOfficeChanged(Context context) {
        String lastUploadData = AddressHelper.getCurrentLocation(
                context);
        String currentUploadData = AddressHelper.buildAddressJson(
                context);
        boolean isHomeOfficeChanged;
        if (!lastUploadData.equals(currentUploadData)) {
            isHomeOfficeChanged = true;
        } else {
            isHomeOfficeChanged = false;
        }
        return isHomeOfficeChanged;
    }

    /**
     * A user counts as logged in when the local member has a valid account (a phone sign-in keeps
     * only the account and password) or the Facebook profile a valid name.
     */
    public static boolean isLoggedIn(Context context) {
        AccountInfo memberInfo = SettingsStore.UserInfoPrefs.getLocalKingMember(context);
        UserProfile fbProfile = SettingsStore.UserInfoPrefs.getFacebookMember(context);
        return AppUtils.isValidString(memberInfo.getAccount())
                || AppUtils.isValidString(fbProfile.getName());
    }

    /**
     * Same string comparison as isHomeOfficeChanged, applied to the last uploaded settings and a
     * freshly built settings JSON.
     */
    public static boolean isSettingsChanged(Context context) {
        String lastUploadData = SettingsExporter.getSettingsString(
                context);
        String currentUploadData = SettingsExporter.buildSettingsJson(
                context);
        boolean isSettingChanged;
        if (!lastUploadData.equals(currentUploadData)) {
            isSettingChanged = true;
        } else {
            isSettingChanged = false;
        }
        return isSettingChanged;
    }

    /**
     * True only when the user is logged out, the show-on-start flag is set and the don't-ask
     * checkbox has not been ticked.
     */
    public static boolean shouldShowLoginDialog(Context context) {
        boolean isLoggedIn = isLoggedIn(context);
        boolean isAppearEverytime = SettingsStore.isShowRegisterMemberOnStart(context);
        boolean doSelectCheckBox = SettingsStore.isSelectedCheckboxInRegisterMember(context);
        return !isLoggedIn && isAppearEverytime && !doSelectCheckBox;
    }

    /**
     * The context must be a UIHome. Source 11 selects tab 1; any other source, which is 12 when
     * called from the login dialog, selects tab 3.
     */
    public static void selectHomeTab(Context context, int source) {
        if (source == 11) {
            ((UIHome) context).navigateTo(1);
        } else {
            ((UIHome) context).navigateTo(3);
        }
    }

    /**
     * Picks the launch style from the class that getTargetClass returns. Classes without a branch
     * of their own (UIInfoFavManager, UIInfoPOIInfo, UINaviMenu, UITripPreview) reach the final
     * else, which only finishes the current activity. Example: code 5 finishes the activity
     * without starting anything.
     */
    public static void navigateTo(Activity activity, int cameFrom) {
        Class targetClass = getTargetClass(activity, cameFrom);
        if (targetClass == UIDBDownloadActivity.class) {
            activity.startActivity(UIDBDownloadActivity.createIntent(activity, 2, 2));
        } else if (targetClass == UIHome.class) {
            Class startClass;
            // Only code 2 asks UIHome which activity to start; codes 10, 11 and 12 start UIHome
            // itself.
            if (cameFrom == 2) {
                startClass = UIHome.getStartActivity(activity);
            } else {
                startClass = targetClass;
            }

            Intent homeIntent = new Intent(activity, startClass);
            // NEW_TASK together with CLEAR_TASK replaces the whole back stack, so Back does not
            // return to the login flow.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            homeIntent.putExtra("loginFromWhere", cameFrom);
            activity.startActivity(homeIntent);
        } else if (targetClass == UiTripMain.class) {
            Intent tripIntent = new Intent(activity, targetClass);
            tripIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tripIntent.putExtra("loginFromWhere", cameFrom);
            // Page index 1 is passed so that the trip screen opens on that page.
            tripIntent.putExtra("trip_main_page_index", 1);
            activity.startActivity(tripIntent);
        } else if (targetClass == UIGoogleStdTrial.class) {
            // The trial screen is reached only through the license check, which opens it on every
            // outcome.
            showTrialDialog(activity);
        } else if (targetClass == UIInfoFav.class
                || targetClass == UIInfoFavTag.class) {
            // Unlike the settings branch, the favourite screens also finish the current activity
            // after starting the target.
            Intent infoIntent = new Intent(activity, targetClass);
            infoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(infoIntent);
            activity.finish();
        } else if (targetClass == UISettingsTotalActivity.class) {
            Intent settingIntent = new Intent(activity, targetClass);
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(settingIntent);
        } else {
            activity.finish();
        }
    }
}
