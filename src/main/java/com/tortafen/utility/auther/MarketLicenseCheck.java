package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.license.AccessGate;
import app.license.LicenseHelper;
import app.license.LicenseListener;
import app.util.AppDialogs;
import app.util.SettingsStore;

import com.tortafen.ui.UIDeclareActivity;

/**
 * Google Play licence check of the Pro build (variant 60). An allowed licence records the Pro
 * state and opens the declare screen; a refused one shows the licence notice, whose button closes
 * the app.
 */
public class MarketLicenseCheck extends Activity {

    /** Salt of the obfuscator that guards the cached licence answer. */
    public static final byte[] SALT = new byte[] {
            46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LicenseHelper.checkLicense(getApplicationContext(), new LicenseListener() {
            @Override
            protected void onAllowed() {
                SettingsStore.GooglePurchaseStore.markGoogleProState(getApplicationContext());
                AccessGate.setPermitted(true);
                Intent intent = UIDeclareActivity.createIntent(MarketLicenseCheck.this);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onDenied() {
                SettingsStore.GooglePurchaseStore.clearGoogleProState(getApplicationContext());
                if (!isFinishing()) {
                    AppDialogs.createNotifyDialog(MarketLicenseCheck.this).show();
                }
            }
        });
    }
}
