/*
 * Runs server backup and restore jobs for settings, home and office addresses, and favorites as
 * AsyncTasks, each on its own newly created cached thread pool. Each job sends a TypedRequest with
 * its own integer code, or one built by a factory, and treats error code 1 as success. Several
 * jobs record their outcome through SettingsStore recovery flags and refresh state through
 * SettingsExporter or AddressHelper. Progress dialogs exist only when showProgress is true; they
 * are created in onPreExecute and dismissed once the result arrives.
 */
package app.util;

import util.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.api.ServerApi;
import app.json.request.AddressHelper;
import app.json.request.TypedRequest;
import app.favorite.FavoritePlace;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;

import com.tortafen.model.BackupSettingResult;
import com.tortafen.model.BackupValuesResult;
import com.tortafen.model.NaviKingOptionResult;
import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SyncTasks {

    /**
     * Downloads with request code 13 and an empty parameter list, then applies the address values
     * on the UI thread.
     */
    static void runDataUpdate(Context context, boolean showProgress) {
        new AsyncTask<Void, Void, BackupValuesResult>() {
            // Stays null when showProgress is false. The showProgress test comes first in the
            // dismiss check, so the null dialog is never touched.
            Dialog dialog = null;

            protected BackupValuesResult doInBackground(Void... params) {
                return ServerApi.MemberAccountApi.downloadHacOption(context, new TypedRequest("", 13, new String[0]));
            }

            protected void onPostExecute(BackupValuesResult backupValuesResult) {
                int errorCode = backupValuesResult.getErrorCode();
                if (showProgress && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Runs on both outcomes, and builds the notice from the addresses as stored before
                // this result is applied.
                AddressHelper.showNotice(context, AddressHelper.buildAddressJson(context));
                if (errorCode != 1) {
                    // Failure clears the home-and-office flag; success sets it only after parsing
                    // has finished.
                    SettingsStore.setRecoveryHomeAndOfficeSuccess(context, false);
                    context.getString(ResourceIds2.errorMessage);
                } else {
                    // The last argument is true when the engine has not been created yet.
                    AddressHelper.parseAddressResponse(context, backupValuesResult.getValues(), !EngineApi.hasEngineCreated());
                    context.getString(ResourceIds2.successMessage);
                    context.getString(ResourceIds2.successNotice1);
                    SettingsStore.setRecoveryHomeAndOfficeSuccess(context, true);
                }
            }

            protected void onPreExecute() {
                if (showProgress) {
                    dialog = AppUtils.createCancelableProgressDialog(context, ResourceIds2.progressTitle, ResourceIds2.progressMessage, this);
                    dialog.show();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Downloads settings with request code 11 and applies them on the UI thread in onPostExecute.
     */
    public static void runJsonUpdate(Activity activity, boolean showProgress) {
        new AsyncTask<Void, Void, BackupSettingResult>() {
            Dialog dialog;

            {
                this.dialog = null;
            }

            protected BackupSettingResult fetchInBackground(Void... params) {
                BackupSettingResult hacDownload = ServerApi.MemberAccountApi.downloadOption(
                        activity, new TypedRequest("", 11, new String[0]));
                return hacDownload;
            }

            protected void handleResult(BackupSettingResult backupSettingResult) {
                String string;
                int errorCode = backupSettingResult.getErrorCode();
                // The current settings are serialized and stored before the error code is checked,
                // so this also happens when the download failed.
                SettingsExporter.setStringSetting(activity, SettingsExporter.buildSettingsJson(activity));
                if (showProgress && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                if (errorCode != 1) {
                    SettingsStore.setRecoverySettingsValuesSuccess(activity, false);
                    string = activity.getString(ResourceIds2.errorMessage);
                    // In this task only the failure path shows a toast.
                    AppUtils.showShortToastAsync(activity, string);
                } else {
                    applyDownloadedJson(backupSettingResult);
                    SettingsStore.setRecoverySettingsValuesSuccess(activity, true);
                    activity.getString(ResourceIds2.successMessage);
                    activity.getString(ResourceIds2.successNotice2);
                }
            }

            // Only when applySettings returns true is the stored settings JSON rebuilt from the
            // new values and every setting reapplied with false. A JSONException is printed rather
            // than thrown.
            void applyDownloadedJson(BackupSettingResult backupSettingResult) {
                try {
                    if (SettingsExporter.applySettings(
                            activity, backupSettingResult.getValues(), !EngineApi.hasEngineCreated())) {
                        SettingsExporter.setStringSetting(activity,
                                SettingsExporter.buildSettingsJson(activity));
                        NaviSettings.applyAllSettings(activity, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            protected void onPreExecute() {
                if (showProgress) {
                    this.dialog = AppUtils.createCancelableProgressDialog(activity,
                            ResourceIds2.progressTitle, ResourceIds2.progressMessage, this);
                    this.dialog.show();
                }
            }

            // Delegates to fetchInBackground, just as onPostExecute delegates to handleResult.
            protected BackupSettingResult doInBackground(Void... params) {
                return fetchInBackground(params);
            }

            protected void onPostExecute(BackupSettingResult backupSettingResult) {
                handleResult(backupSettingResult);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Uses request code 14. target picks the screen NavigationHelper opens on failure and the
     * class used for the trial alert on success. progressListener is passed to the favorites sync.
     */
    public static void runDownloadWithProgress(Activity activity, boolean showProgress, int target, ProgressListener progressListener) {
        boolean configFlag = AppConfig.flagA;
        new AsyncTask<Void, Void, NaviKingOptionResult>() {
            ProgressDialog dialog;

            {
                this.dialog = null;
            }

            // Checks showProgress first, so the dialog is only read when one was requested. A
            // dismiss that throws is printed.
            void dismissProgress() {
                if (showProgress && this.dialog.isShowing()) {
                    try {
                        this.dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            private void savePlanIdsFromJson(JSONArray planArray) {
                ArrayList list = PlanStore.PlanIdPrefs.toJsonObjectList(planArray);
                PlanStore.PlanIdPrefs.resetPlanSync(activity, list);
            }

            // Runs on the worker thread. It stores snapshots of the current settings and
            // addresses, then applies the result right here when the code is 1, so applyResult and
            // everything it calls also run off the UI thread.
            protected NaviKingOptionResult fetchInBackground(Void... params) {
                NaviKingOptionResult userOptionInfo =
                        ServerApi.MemberAccountApi.getUserOptionInfo(
                                activity,
                                new TypedRequest("", 14, new String[]{""}));
                SettingsExporter.setStringSetting(activity, SettingsExporter.buildSettingsJson(activity));
                AddressHelper.showNotice(activity, AddressHelper.buildAddressJson(activity));
                if (userOptionInfo.getErrorCode() == 1) {
                    applyResult(userOptionInfo);
                }
                return userOptionInfo;
            }

            // Runs on the UI thread. A null result or any code other than 1 navigates to target
            // and clears both recovery flags. Success changes no flags here because applyResult
            // has already set them. A toast length of 1 is Toast.LENGTH_LONG, and the toast
            // appears only when showProgress is true.
            protected void handleResult(NaviKingOptionResult naviKingOptionResult) {
                String string;
                if (naviKingOptionResult == null || naviKingOptionResult.getErrorCode() != 1) {
                    NavigationHelper.navigateTo(activity, target);
                    SettingsStore.setRecoverySettingsValuesSuccess(activity, false);
                    SettingsStore.setRecoveryHomeAndOfficeSuccess(activity, false);
                    string = activity.getString(ResourceIds2.syncFailedMessage);
                } else {
                    string = activity.getString(ResourceIds2.syncSuccessMessage);
                }
                if (showProgress) {
                    Toast.makeText(activity, string, 1).show();
                }
                dismissProgress();
            }

            // Each stage records its own success flag. An exception from any step skips every
            // step after it, including the plan ids, the favorites sync and the trial alert.
            void applyResult(NaviKingOptionResult naviKingOptionResult) {
                boolean resultConfigFlag = AppConfig.flagA;
                // Computed once and passed to both the settings and the address parsers.
                boolean engineMissing = !EngineApi.hasEngineCreated();
                try {
                    boolean applyDownload = applyDownload(activity, naviKingOptionResult.getDownload(), engineMissing);
                    SettingsStore.setRecoverySettingsValuesSuccess(activity, applyDownload);
                    boolean parseAddressResponse = AddressHelper.parseAddressResponse(activity,
                            naviKingOptionResult.getHacDownload(), engineMissing);
                    SettingsStore.setRecoveryHomeAndOfficeSuccess(activity, parseAddressResponse);
                    savePlanIdsFromJson(naviKingOptionResult.getPlanList());
                    // getInstance runs before the static syncFavorites call, and its return value
                    // is not kept.
                    FavoriteManager.getInstance(activity);
                    FavoriteManager.syncFavorites(activity, true, progressListener, true, false, false);
                    NavigationHelper.showTrialAlert(activity, NavigationHelper.getTargetClass(activity, target));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns true only when applySettings returns true without a JSONException. In that
            // case the stored JSON is rebuilt and all settings are reapplied. Any other exception
            // propagates to the catch in applyResult.
            boolean applyDownload(Context context, JSONArray settings, boolean engineMissing) {
                try {
                    if (SettingsExporter.applySettings(context, settings, engineMissing)) {
                        SettingsExporter.setStringSetting(context, SettingsExporter.buildSettingsJson(context));
                        NaviSettings.applyAllSettings(context, false);
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }

            // Failures while creating or showing the dialog are printed, and the task goes on.
            void showProgressDialog() {
                if (showProgress) {
                    try {
                        this.dialog = AppUtils.createCancelableProgressDialog(activity,
                                ResourceIds2.progressTitle, ResourceIds2.progressMessage, this);
                        this.dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            protected void onPreExecute() {
                showProgressDialog();
            }

            protected NaviKingOptionResult doInBackground(Void... params) {
                return fetchInBackground(params);
            }

            protected void onPostExecute(NaviKingOptionResult naviKingOptionResult) {
                handleResult(naviKingOptionResult);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Uploads the favorite places from data sources 1 and 0, in that order, with request code 12.
     * When reset is true, both are replaced by newly constructed FavoritePlace objects before
     * sending.
     */
    static void runPoiSync(Context context, boolean reset) {
        new AsyncTask<Void, Void, BackupValuesResult>() {
            protected BackupValuesResult fetchInBackground(Void... params) {
                FavoritePlace dataSource = NavigationHelper.getDataSource(context, 1);
                FavoritePlace dataSource2 = NavigationHelper.getDataSource(context, 0);
                if (reset) {
                    dataSource = new FavoritePlace();
                    dataSource2 = new FavoritePlace();
                }
                return ServerApi.MemberAccountApi.uploadHacOption(
                        context, new TypedRequest("", 12, new FavoritePlace[]{dataSource, dataSource2}));
            }

            // Uses no progress dialog and sets no recovery flags. Success only refreshes the
            // address notice.
            protected void handleResult(BackupValuesResult backupValuesResult) {
                if (backupValuesResult.getErrorCode() != 1) {
                    context.getString(ResourceIds2.errorMessage);
                } else {
                    AddressHelper.showNotice(context, AddressHelper.buildAddressJson(context));
                    context.getString(ResourceIds2.successMessage);
                    context.getString(ResourceIds2.successNotice4);
                }
            }

            protected BackupValuesResult doInBackground(Void... params) {
                return fetchInBackground(params);
            }

            protected void onPostExecute(BackupValuesResult backupValuesResult) {
                handleResult(backupValuesResult);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    /**
     * Uploads a request that TypedRequest.RequestFactory builds from requestFlag.
     */
    public static void runCategoryLoad(Context context, boolean showProgress, boolean requestFlag) {
        new AsyncTask<Void, Void, BackupSettingResult>() {
            ProgressDialog dialog = null;

            protected void handleResult(BackupSettingResult backupSettingResult) {
                int errorCode = backupSettingResult.getErrorCode();
                // The dialog is dismissed before the code is checked, so it closes on both
                // outcomes.
                if (showProgress && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                if (errorCode != 1) {
                    context.getString(ResourceIds2.errorMessage);
                    return;
                }
                // On success the settings JSON is rebuilt from local state and stored; nothing
                // from the result body is read.
                String buildSettingsJson = SettingsExporter.buildSettingsJson(context);
                SettingsExporter.setStringSetting(context, buildSettingsJson);
                context.getString(ResourceIds2.successMessage);
                context.getString(ResourceIds2.successNotice5);
            }

            protected BackupSettingResult fetchInBackground(Void... params) {
                BackupSettingResult upload = ServerApi.MemberAccountApi.uploadOption(
                        context, TypedRequest.RequestFactory.create(context, requestFlag));
                return upload;
            }

            protected void onPreExecute() {
                if (showProgress) {
                    this.dialog = AppUtils.createCancelableProgressDialog(context, ResourceIds2.progressTitle, ResourceIds2.progressMessage, this);
                    this.dialog.show();
                }
            }

            protected BackupSettingResult doInBackground(Void... params) {
                BackupSettingResult doInBackground = fetchInBackground(params);
                return doInBackground;
            }

            protected void onPostExecute(BackupSettingResult backupSettingResult) {
                handleResult(backupSettingResult);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }
}
