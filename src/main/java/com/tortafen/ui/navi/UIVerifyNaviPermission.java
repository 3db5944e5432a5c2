/*
 * Decides during creation whether navigation opens, using the simulate flag and route mode read
 * from the extras. checkPermission tests the network first and then the package variant id.
 * Variant 0, 50 or 60 calls NaviHelper.openMapView with both extras. With no connection, a dialog
 * appears whose confirm and cancel both reopen the calling activity, or UIHome when callingName is
 * null.
 */
package com.tortafen.ui.navi;

import app.license.NaviHelper;
import app.res2.LayoutIds;
import app.res2.ResourceIds2;
import util.ClassResolver;
import util.AppUtils;
import app.util.PackageVariant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.PoiInfoActivity2;

/**
 * Checks whether navigation may start. If the check fails, a dialog is shown
 * that leads back to the calling screen; otherwise the map view is opened.
 */
public class UIVerifyNaviPermission extends PoiInfoActivity2 {

    /**
     * Both fields are read in onRestoreExtras and passed unchanged to openMapView.
     */
    private int routeMode;
    private boolean simulateMode;

    @Override
    protected void onPrepare() {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.verifyNaviPermission;
    }

    @Override
    public void bindClickListeners() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuResId(0);
        checkPermission();
    }

    @Override
    public void onRestoreExtras(Bundle extras) {
        super.onRestoreExtras(extras);
        // Missing keys give Bundle's defaults, which are false and 0.
        simulateMode = extras.getBoolean("SimulateMode");
        routeMode = extras.getInt("CurrentRouteMode");
    }

    private void checkPermission() {

        // The dialog appears only when there is no connection; the variant check runs only when
        // there is one.
        boolean isConnected = AppUtils.isNetworkConnected(this);

        if (isConnected) {
            int checkVariantId = PackageVariant.getVariantId(this);
            if (checkVariantId == 0
                    || checkVariantId == 50
                    || checkVariantId == 60) {
                startNavi();
            }

        } else {
            showPermissionDialog();
        }
    }

    private void startNavi() {
        NaviHelper.openMapView(this, simulateMode, routeMode);
    }

    private void showPermissionDialog() {

        // The title and message are always the fixed verify-failed texts, and openHomeAction
        // serves as both the confirm and the cancel callback.
        int msgResId = ResourceIds2.verifyFailedMessage;

        PackageVariant.getVariantId(this);

        String title = getString(ResourceIds2.verifyFailedTitle);
        String message = getString(msgResId);

        showConfirmDialog(title, message, openHomeAction, openHomeAction);
    }

    /**
     * Callbacks pass through static helpers that take the owning activity, and those helpers call
     * its private methods.
     */
    Callback openHomeAction = new Callback() {
        @Override
        public void onAction() {
            callOpenHome(UIVerifyNaviPermission.this);
        }
    };

    Callback startNaviAction = new Callback() {
        @Override
        public void onAction() {
            callStartNavi(UIVerifyNaviPermission.this);
        }
    };

    static void callOpenHome(UIVerifyNaviPermission owner) {
        owner.openHomeOrRoute();
    }

    static void callStartNavi(UIVerifyNaviPermission owner) {
        owner.startNavi();
    }

    private void openHomeOrRoute() {
        // callingName is resolved to a class through ClassResolver. CLEAR_TOP and the skip-timer
        // extra are applied before the activity starts.
        Class targetClass = callingName == null ? UIHome.class : ClassResolver.forName(callingName);
        Intent intent = new Intent(this, targetClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        RouteActivity.skipTimerExtra(intent);
        startActivity(intent);
    }

    private void showConfirmDialog(
            final String title, final String message,
            final Callback positive, final Callback cancel
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back cannot dismiss the dialog. A null callback is skipped rather than invoked.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(ResourceIds2.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positive != null)
                    positive.onAction();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancel != null)
                    cancel.onAction();
            }
        });
        builder.show();
    }

    /**
     * A single-method action that the confirm dialog's buttons run.
     */
    public interface Callback {
        void onAction();
    }
}
