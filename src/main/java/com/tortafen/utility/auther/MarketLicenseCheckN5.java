package com.tortafen.utility.auther;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.license.AccessGate;
import app.license.PlatformLicenseHelper;
import app.license.LicenseListener;
import app.util.AppDialogs;
import app.util.SettingsStore;

import com.tortafen.ui.UIDeclareActivity;

/**
 * Google Play licence check of the platform build (variant 1006). An allowed licence records the Pro
 * state and opens the declare screen; a refused one shows the licence notice, whose button closes
 * the app.
 */
public class MarketLicenseCheckN5 extends Activity {

    /** Salt of the obfuscator that guards the cached licence answer. */
    public static final byte[] SALT = new byte[] {
            -21, 7, 93, 112, -66, 15, -39, 84, 120, -7, 33, -90, 58, 2, -101, 71, 19, -84, 45, -12
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformLicenseHelper.checkLicense(getApplicationContext(), new LicenseListener() {
            @Override
            protected void onAllowed() {
                SettingsStore.GooglePurchaseStore.markGoogleProState(getApplicationContext());
                AccessGate.setPermitted(true);
                Intent intent = UIDeclareActivity.createIntent(MarketLicenseCheckN5.this);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            protected void onDenied() {
                SettingsStore.GooglePurchaseStore.clearGoogleProState(getApplicationContext());
                if (!isFinishing()) {
                    AppDialogs.createNotifyDialog(MarketLicenseCheckN5.this).show();
                }
            }
        });
    }
}
