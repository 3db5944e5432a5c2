/*
 * Fills a version-information screen once in onCreate with the app version name, map version, map
 * path, engine version, a platform name plus a license suffix, and the save root directory. It
 * shows an extra version line only when DispatchHelper grants permission, and it always hides the
 * license layout. The update button routes through the static onUpdateClick helper to
 * startDbDownload. That method opens the database download activity only while the network is
 * connected. The view fields are set in prepareLayout and read without null checks by populateInfo
 * and showExtraInfo.
 */
package com.tortafen.ui.settings;

import app.license.DispatchHelper;
import app.license.LicenseManager;
import app.license.NaviHelper;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.FilePaths;
import app.util.MapVersion;
import app.util.NetworkStatus;
import app.util.PackageVariant;
import app.util.SettingsStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.download.UIDBDownloadActivity;

public class UIAboutNaviKingVersionInfo extends BaseActivity {

    LinearLayout hiddenLayout;

    TextView userIdText;
    TextView memberText;
    TextView deviceText;
    TextView modelText;
    TextView versionText;
    TextView extraText;
    Button updateButton;
    LinearLayout extraInfoLayout;
    TextView extraInfoText;
    TextView serialText;

    private String getVersionName() {
        return UtilityApi.PackageInfoUtil.getVersionName(this);
    }

    /**
     * Falls back to a localized "missing" string when MapVersion has no value, so the label is
     * never given null.
     */
    private String getMemberNumber() {
        String mapVersion = MapVersion.getMapVersion(this);

        if (mapVersion == null) {
            return getString(ResourceIds2.mapVersionMissing);
        }

        return mapVersion;
    }

    private String getMapPath() {
        return FilePaths.getMapPath(this);
    }

    private String getModelName() {
        return NaviSettings.getEngineVersion();
    }

    private String getVersionText() {
        return NaviHelper.getPlatformName(this) + getLicenseSuffix();
    }

    /**
     * The else-if chain keeps only the first true flag. For example, with variant 1005, Matsu and
     * QP false, licensed true and debug on, it returns " K(DEBUG)". If the Matsu state is true but
     * its record is empty, the result stays "" even when QP is also true. Any variant id other
     * than 50 or 1005 skips all the purchase checks and yields "" or "(DEBUG)".
     */
    private String getLicenseSuffix() {
        boolean isVariant50 = PackageVariant.getVariantId(this) == 50;
        boolean isVariant1005 = PackageVariant.getVariantId(this) == 1005;

        boolean isDebugOn = DebugUtil.isDebugEnabled();

        String licenseVersion = "";

        if (isVariant50 || isVariant1005) {
            boolean isMatsuSuccess = SettingsStore.GoogleStdMatsuPurchase.isGoogleStdMatsuState(this);
            boolean isQpSuccess = SettingsStore.GoogleStdQpPurchase.isGoogleStdQpState(this);
            boolean isMemberLicenseSuccess = LicenseManager.isLicensed(this);
            boolean isStdN5HamiPass = NetworkStatus.isAppEnabled(this);

            if (isMatsuSuccess) {
                // The record is read again on the next line, so both reads must return the same
                // value for this length check to be meaningful.
                if (SettingsStore.GoogleStdMatsuPurchase.getGoogleStdMatsuRecord(this).length() > 0) {
                    licenseVersion = String.format("(NFC:%s)", SettingsStore.GoogleStdMatsuPurchase.getGoogleStdMatsuRecord(this));
                }
            } else if (isQpSuccess) {
                licenseVersion = " QP";
            } else if (isMemberLicenseSuccess) {
                licenseVersion = " K";
            } else if (isStdN5HamiPass) {
                licenseVersion = " H";
            }

            DebugUtil.isDebugEnabled();
            // The debug summary is built but not logged
            String debugMessage = "getDisplaySpecialLicenseVersion()\n"
                    + "isDebugOn:" + isDebugOn + "isMatsuSuccess:" + isMatsuSuccess
                    + "isGoogleStd3DQpSuccess:" + isQpSuccess
                    + "isMemberLicenseSuccess:" + isMemberLicenseSuccess
                    + "isGoolgeStdN5HamiPass:" + isStdN5HamiPass
                    + "icenseVersion:" + licenseVersion;
        }

        // The debug marker is added for every variant, including those that skipped the purchase
        // checks.
        if (isDebugOn) {
            licenseVersion += "(DEBUG)";
        }

        return licenseVersion;
    }

    /**
     * The value shown in the serial field is the save root directory path from FilePaths.
     */
    private String getSerialNumber() {
        return FilePaths.getSaveRootDir(this);
    }

    /**
     * The connectivity check happens at click time. When offline, the download activity is not
     * started and a toast is shown instead.
     */
    private void startDbDownload() {
        if (AppUtils.isNetworkConnected(this)) {
            Intent intent = new Intent(this, UIDBDownloadActivity.class);
            startActivity(intent);
        } else {
            UtilityApi.showToast(this, ResourceIds2.networkUnavailable);
        }
    }

    /**
     * A static entry point that takes the activity explicitly. The anonymous click listener
     * reaches it through the outer instance.
     */
    static void onUpdateClick(UIAboutNaviKingVersionInfo info) {
        info.startDbDownload();
    }

    /**
     * Without permission the whole extra-info block is collapsed with GONE, so no stale or empty
     * text shows. With permission it is made visible before its text is set.
     */
    private void showExtraInfo() {
        if (!DispatchHelper.hasPermission(this)) {
            extraInfoLayout.setVisibility(View.GONE);
            return;
        }

        String extraInfo = DispatchHelper.getSoftMobileVersion(this);

        extraInfoLayout.setVisibility(View.VISIBLE);
        extraInfoText.setText(extraInfo);
    }

    /**
     * Each label gets a value unrelated to its field name: userIdText the version name, memberText
     * the map version, deviceText the map path and modelText the engine version.
     */
    private void populateInfo() {
        userIdText.setText(getVersionName());
        memberText.setText(getMemberNumber());
        deviceText.setText(getMapPath());
        modelText.setText(getModelName());
        versionText.setText(getVersionText());
        serialText.setText(getSerialNumber());

        hideLicenseLayout();
    }

    private void hideLicenseLayout() {
        hiddenLayout.setVisibility(View.GONE);
    }

    @Override
    public void prepareLayout() {
        hiddenLayout = (LinearLayout) findViewById(ResourceIds.licenseLayout);
        userIdText = (TextView) findViewById(ResourceIds.userIdText);
        memberText = (TextView) findViewById(ResourceIds.memberText);
        deviceText = (TextView) findViewById(ResourceIds.deviceText);
        modelText = (TextView) findViewById(ResourceIds.modelText);
        versionText = (TextView) findViewById(ResourceIds.versionText);
        extraText = (TextView) findViewById(ResourceIds.extraText);
        updateButton = (Button) findViewById(ResourceIds.updateButton);
        extraInfoLayout = (LinearLayout) findViewById(ResourceIds.extraInfoLayout);
        extraInfoText = (TextView) findViewById(ResourceIds.extraInfoText);
        serialText = (TextView) findViewById(ResourceIds.serialText);
    }

    @Override
    public void bindClickListeners() {
        // Returns without a listener when the layout has no update button.
        if (updateButton == null) {
            return;
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIAboutNaviKingVersionInfo.onUpdateClick(UIAboutNaviKingVersionInfo.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMenuResId(0);
        // These run after super.onCreate and dereference the view fields directly, so the layout
        // must already be inflated and prepareLayout done by then.
        populateInfo();
        showExtraInfo();
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.aboutNaviKingVersionInfo;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.versionInfoTitle);
    }
}
