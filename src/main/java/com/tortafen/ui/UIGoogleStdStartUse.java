/*
 * Shows how many days of use remain and lets the user either enter the main app or launch a
 * companion app. onCreate and onConfigurationChanged run the same steps in the same order: bind
 * views (prepareLayout), attach click handlers, set the network label, then refresh the day count.
 * The later steps need the views bound first. refreshStatus stores the clamped day count in
 * mapCount. openMainScreen reads it to decide whether pressing the open button re-checks the
 * status or grants access and opens OpeningActivity. The about and info texts open dialogs that
 * include the device id, and the home action goes back to UIGoogleStdTrial.
 */
package com.tortafen.ui;

import app.base.HostInterface;
import launcher.AppLauncher;
import app.license.AccessGate;
import app.license.LicenseManager;
import app.license.NaviHelper;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AppConfig;
import app.util.FeedbackHelper;
import app.util.NavigationHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.OpeningActivity;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.widget.MessageDialog;

public class UIGoogleStdStartUse extends BaseActivity implements HostInterface {

	Button openButton;
	LinearLayout bannerLayout;
	Button installButton;

	TextView countText;
	TextView statusText;
	TextView titleText;
	TextView infoText;
	TextView aboutText;

	/**
	 * Remaining days as last read by refreshStatus, clamped to zero or more. The initial -1 means
	 * not read yet, and openMainScreen treats any value of zero or less as expired.
	 */
	int mapCount = -1;

	private void onOpenClick(View view) {
		openMainScreen();
	}

	private void onInstallClick(View view) {
		launchNaviApp();
	}

	private void showAboutDialog(View view) {

		String authKey = UtilityApi.getDeviceId(this);

		String title = getString(ResourceIds2.aboutTitle);

		// The body is the about message, a newline, then the id label followed directly by the
		// device id, with no separator between them.
		String content = getString(ResourceIds2.aboutMessage) + "\n" + getString(ResourceIds2.utilityIdLabel) + authKey;

		MessageDialog dialog = new MessageDialog(this, title, content);

		dialog.show();
	}

	private void showVersionDialog(View view) {

		String authKey = UtilityApi.getDeviceId(this);

		String content = getResources().getString(ResourceIds2.versionDialogMessage, authKey);

		int result = LicenseManager.getResultCode(this);
		// debug builds show extra info for result code 6
		if (AppConfig.isDebugBuild && result == 6) {
			content += "\nDebugInfo\n" + LicenseManager.getAuthKey(this);
		}

		// The numeric result code is substituted into the title format string; for example, a code
		// of 6 appears as the number 6 in the title.
		String title = getResources().getString(ResourceIds2.versionDialogTitle, result);

		// Pressing the dialog's button composes a feedback email through onPermissionDialogClick;
		// it does not change any license state.
		DialogInterface.OnClickListener btnListener = (dia, which) -> onPermissionDialogClick(dia, which);

		MessageDialog dialog = new MessageDialog(this, title, content, btnListener);

		dialog.show();
	}

	private void onPermissionDialogClick(DialogInterface dia, int which) {
		// The feedback address from resources is the only recipient, the subject is built from
		// this activity, and device info is the body.
		FeedbackHelper.sendEmail(
				UIGoogleStdStartUse.this,
				new String[]{UIGoogleStdStartUse.this.getString(ResourceIds2.feedbackEmailAddress)},
				FeedbackHelper.buildEmailSubject(UIGoogleStdStartUse.this),
				FeedbackHelper.buildDeviceInfo(UIGoogleStdStartUse.this));
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return this;
	}

	@Override
	public void prepareLayout() {
		// Looks up every view in the current content view. This must run again after each
		// setContentView, or the fields keep pointing at views of the discarded layout.
		bannerLayout = (LinearLayout) findViewById(ResourceIds.bannerLayout);

		statusText = (TextView) findViewById(ResourceIds.statusText);
		countText = (TextView) findViewById(ResourceIds.countText);
		infoText = (TextView) findViewById(ResourceIds.infoText);
		titleText = (TextView) findViewById(ResourceIds.titleText);
		aboutText = (TextView) findViewById(ResourceIds.aboutText);

		openButton = (Button) findViewById(ResourceIds.openButton);
		installButton = (Button) findViewById(ResourceIds.installButton);
	}

	@Override
	public void setClickListeners() {
		// Listeners are reattached every time the views are rebound, because freshly inflated
		// views carry none.
		openButton.setOnClickListener(view -> onOpenClick(view));

		installButton.setOnClickListener(view -> onInstallClick(view));

		aboutText.setOnClickListener(view -> showAboutDialog(view));

		infoText.setOnClickListener(view -> showVersionDialog(view));
	}

	void launchNaviking3d() {
		AppLauncher.launch(this, "com.tortafen.naviking3d");
	}

	void launchNaviking() {
		AppLauncher.launch(this, "com.tortafen.naviking");
	}

	/**
	 * Picks the companion app by network state: when connected it launches the package named in
	 * launchNaviking, and when offline the one in launchNaviking3d.
	 */
	void launchNaviApp() {
		if (UtilityApi.isNetworkConnected(this)) {
			launchNaviking();
		} else {
			launchNaviking3d();
		}
	}

	void openTrialActivity() {
		Intent intent = new Intent();
		intent.setClass(this, UIGoogleStdTrial.class);
		// With NO_HISTORY the trial screen is removed from the task once the user navigates away
		// from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The activity is not recreated when this callback runs, so it inflates the layout again
		// to pick up resources for the new configuration, then repeats the onCreate view setup.
		setContentView(LayoutIds.googleStdStartUse);

		prepareLayout();

		setClickListeners();

		updateStatusText();

		refreshStatus();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar(this);

		prepareLayout();

		setClickListeners();

		updateStatusText();

		refreshStatus();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Only the home action is handled: it reopens the trial screen and closes this one. Every
		// item is reported as consumed by returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
            openTrialActivity();
			finish();
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	protected void onRestoreExtras(Bundle savedInstanceState) {

	}

	void updateStatusText() {
		if (UtilityApi.isNetworkConnected(this)) {
			statusText.setText(ResourceIds2.statusConnected);
		} else {
			statusText.setText(ResourceIds2.statusDisconnected);
		}
	}

	/**
	 * With no days left the button only refreshes the status. Otherwise it grants access,
	 * opens the opening screen on top of a cleared stack and closes this screen.
	 */
	void openMainScreen() {
		// mapCount is only as fresh as the last refreshStatus. In the expired case the stored
		// value is read again, so a new value shows up without leaving the screen.
		if (mapCount <= 0) {

			refreshStatus();

		} else {
			AccessGate.setPermitted(true);
			Intent intent = new Intent(this, OpeningActivity.class);
			// CLEAR_TOP removes any activities above an existing OpeningActivity in the task, so
			// the user lands on a single opening screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}

	void updateInfoVisibility() {
		// The info text, which opens the version dialog, is visible only to logged-in users.
		if (NavigationHelper.isLoggedIn(this)) {
			infoText.setVisibility(View.VISIBLE);
		} else {
			infoText.setVisibility(View.GONE);
		}
	}

	void refreshStatus() {

		mapCount = NaviHelper.getRemainingDaysStored(this);

		// Any stored value of zero or below becomes zero, so 0 alone marks the expired state. For
		// example, -3 becomes 0 and shows the expired title, count and open-button text.
		if (mapCount <= 0) {
			mapCount = 0;
		}

		String countString;

		if (mapCount == 0) {

			titleText.setText(ResourceIds2.titleExpired);

			countText.setText(ResourceIds2.countExpired);

			openButton.setText(ResourceIds2.openButtonExpired);

		} else {

			// In the active case the day number is formatted into the count string; for example, 5
			// is passed into the remaining-days format.
			countString = getString(ResourceIds2.remainingDaysFormat, mapCount);

			if (UtilityApi.isNetworkConnected(this)) {

				titleText.setText(ResourceIds2.titleActiveConnected);

			} else {

				titleText.setText(ResourceIds2.titleActiveDisconnected);

			}

			countText.setText(countString);

		}

		updateInfoVisibility();
	}

	@Override
	public int getLayoutId() {
		// This is the same layout id that onConfigurationChanged inflates directly.
		return LayoutIds.googleStdStartUse;
	}

}
