/*
 * Provides the base for route-planning AsyncTasks and receives the engine's RoutePlanCallback
 * results. onPreExecute prepares the UI and locks orientation to the current rotation, except on
 * some listed device models, and onPostExecute calls onFinished and unlocks it. On success,
 * startRoute runs on the UI thread: it sets the vehicle mark, starts guidance or hands an intent
 * to the subclass, and logs the target. On error, the failure is reported unless shouldSkipRoute,
 * and then the UI thread optionally shows a dialog, cancels the route and resets both option sets.
 * The activity is held weakly, and every entry point returns early once it is gone.
 */
package app.settings;

import app.ads.AdSupportChecker;
import app.res2.ResourceIds2;
import app.util.AnalyticsLogger;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.ErrorReporter;
import app.util.PackageVariant;
import app.util.SettingsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.tortafen.model.TargetPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.navi.RouteActivity;
import com.tortafen.widget.LoadingDialog;

import java.lang.ref.WeakReference;

import map.vehicle.VehicleCode;

/**
 * 在背後計算路徑的非同步Thread,供所有引擎路徑相關功能共通使用，
 * 子類別可以實作特別顯示行為
 */
public abstract class NaviAsyncTask extends AsyncTask implements RoutePlanCallback {
    private boolean guidanceAble = false;
    /**
     * Held weakly so the task does not keep a closed activity alive; isActivityGone checks it.
     */
    protected WeakReference activityRef;

    public NaviAsyncTask(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // Captured from the engine at construction; the other constructor lets the caller decide.
        guidanceAble = EngineApi.RG_IsAble();
    }

    public NaviAsyncTask(Activity activity, boolean guidanceAble) {
        this.activityRef = new WeakReference<>(activity);
        this.guidanceAble = guidanceAble;
    }

    public static void showDialog(final Activity activity, final ResultCode resultCode, final boolean clearTarget, final boolean stopRoute, final DialogInterface.OnClickListener listener) {
        runClearOnUiThread(activity, resultCode, clearTarget, stopRoute, listener, true);
    }

    /**
     * Hops to the UI thread because the work may show a dialog; showDialog always passes true.
     */
    public static void runClearOnUiThread(final Activity activity, final ResultCode resultCode, final boolean clearTarget, final boolean stopRoute, final DialogInterface.OnClickListener listener, final boolean showDialog) {
        activity.runOnUiThread(() -> applyClearTarget(clearTarget, stopRoute, showDialog, resultCode, activity, listener));
    }

    /**
     * Uses the loading dialog where AdSupportChecker allows it, otherwise a ProgressDialog that is
     * not indeterminate and not cancelable.
     */
    public static AlertDialog createProgressDialog(Activity activity){
        if (AdSupportChecker.isSupported(activity)) {
            return LoadingDialog.LoadingDialogFactory.createAndShow(activity, true);
        }
        return ProgressDialog.show(activity, activity.getString(ResourceIds2.progressTitle),
                activity.getString(ResourceIds2.progressMessage), false, false);
    }

    public static void dismissDialog(AlertDialog alertDialog){
        // Any exception while dismissing is printed, not thrown.
        try {
            if (alertDialog!=null && alertDialog.isShowing())
                alertDialog.dismiss();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSonyDevice(){
        return PackageVariant.matchesDevice("SGP521", "sony") ||
                PackageVariant.matchesDevice("SGP311", "sony") ||
                PackageVariant.matchesDevice("SGP771", "sony");
    }

    /**
     * Default null means the error dialog has no click listener.
     */
    public DialogInterface.OnClickListener createClickListener(){
        return null;
    }

    // 子類別或匿名類別實作此method來啟動Activity
    public abstract void launchIntent(final Intent intent);

    /**
     * Also passed as the fromIndexLog flag when starting a route, and suppresses the error upload
     * on failure.
     */
    protected boolean shouldSkipRoute() {
        return false;
    }

    protected boolean shouldClearTarget() {
        return true;
    }

    protected boolean shouldStopRoute() {
        return true;
    }

    /** Whether a failed plan shows the error dialog; the route is cancelled and cleared either way. */
    protected boolean shouldShowDialog() {
        return true;
    }

    /**
     * The dialog is shown first, then the route is cancelled, then both primary and secondary
     * options are reset.
     */
    private static void applyClearTarget(boolean clearTarget, boolean stopRoute, boolean showDialog, ResultCode resultCode, Activity activity, DialogInterface.OnClickListener listener) {
        StringBuilder sb = new StringBuilder();
        sb.append("ClearTarget:").append(clearTarget).append(",StopRoute:").append(stopRoute);
        if (showDialog)
            AppDialogs.createCancelableDialog(activity, resultCode.describeWithCode(activity), resultCode.describe(activity), listener).show();

        if (stopRoute)
            RouteGuide.cancelRoute();

        if (clearTarget) {
            RouteGuide.getPrimaryOptions().reset();
            RouteGuide.getSecondaryOptions().reset();
        }
    }

    /**
     * With guidanceAble, guidance starts in place, and the activity must be a BaseActivity for the
     * cast; otherwise the subclass launches the intent.
     */
    private void startRoute(final Activity a) {
        setVehicleMark(a, EngineApi.RG_GetIndex());
        boolean fromIndexLog = shouldSkipRoute();
        if (guidanceAble)
            RouteActivity.startRouteGuidance((BaseActivity) a, fromIndexLog, PartIndexHolder.getPartIndex(), RouteActivity.dismissListener);
        else {
            launchIntent(RouteActivity.createIntent(a, fromIndexLog));
        }

        sendNaviTargetLog(a);
    }

    private void sendNaviTargetLog(final Activity a) {
        try {
            // Logging happens only when a destination exists; a null name is logged as empty, and
            // any failure is only printed.
            TargetPoint targetPoint = ErrorReporter.RouteSnapshot.getNavigationStatus().getDestination();
            if (targetPoint == null) return;
            String naviTargetName = targetPoint.getName() != null ? targetPoint.getName() : "";
            AnalyticsLogger.logEvent2(a, "naviTarget", "success", naviTargetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setVehicleMark(Context context, int transitUnitIndex) {
        // The engine index selects the stored mark value, which in turn picks the selected index
        // for that vehicle code.
        int vehicleMark = SettingsStore.VehicleMarkPrefs.getVehicleMarkValue(context, transitUnitIndex);
        CitusApi.VehicleApi.setVehicleMark(vehicleMark, SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(context, new VehicleCode(vehicleMark)));
    }

    /***
     *
     * void onRoutePlanError(final ResultCode resultCode)
     * void onRoutePlanSuccess();
     *
     */

    @Override
    public void onRoutePlanError(final ResultCode resultCode) {
        if (isActivityGone()) return;
        final Activity a = (Activity) activityRef.get();

        // The hooks are read on the calling thread, before the work moves to the UI thread.
        boolean needStopRoute = shouldStopRoute();
        boolean clearTarget = shouldClearTarget();
        DialogInterface.OnClickListener listener = createClickListener();

        if (!shouldSkipRoute())
            ErrorReporter.ErrorUploader.reportRouteError(a, resultCode);

        runClearOnUiThread(a, resultCode, clearTarget, needStopRoute, listener, shouldShowDialog());
    }

    @Override
    public void onRoutePlanSuccess() {
        if (isActivityGone()) return;
        final Activity a = (Activity) activityRef.get();
        // startRoute touches views and dialogs, so it runs on the UI thread.
        a.runOnUiThread(() -> NaviAsyncTask.this.startRoute(a));
    }

    public boolean isGuidanceAble() {
        return guidanceAble;
    }

    public abstract void onFinished();

    public abstract void prepareUi();

    public boolean isActivityGone() {
        return activityRef == null || activityRef.get() == null;
    }

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

        if (isActivityGone()) return;
        final Activity activity = (Activity) activityRef.get();

		// onFinished runs before the orientation lock from onPreExecute is released.
		onFinished();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

        if (isActivityGone()) return;
        final Activity activity = (Activity) activityRef.get();

        prepareUi();

        //sony機種不設定畫面方向
        if (isSonyDevice()) return;

        activity.setRequestedOrientation(AppUtils.getScreenRotation(activity));
	}
}
