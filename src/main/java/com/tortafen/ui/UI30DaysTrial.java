/*
 * Shows the trial screen and sets its texts and buttons from three inputs: the package variant id,
 * the store channel and the remaining trial days. From it the user can start a server check, open
 * a store page or launch another app. onCreate and onConfigurationChanged inflate the layout, bind
 * views and call refreshUi; checkCallback then loads the stored day count and calls refreshUi
 * again. refreshUi leads into applyState, which records the chosen step in currentState so a
 * rebuilt layout can replay it. The expiry dialog and the progress dialog are each created once
 * and then kept in fields.
 */
package com.tortafen.ui;

import app.base.HostInterface;

import app.license.AccessGate;
import app.license.LicenseSync;
import app.license.NaviHelper;
import app.license.ServerCheckTask;

import launcher.AppLauncher;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.util.AppDialogs;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.PackageVariant;
import app.util.PackageVariant.ChannelCheck;
import app.util.SettingsStore.GoogleStdQpPurchase;
import app.util.TimerListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tortafen.OpeningActivity;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.CodeVerifyResult;
import com.tortafen.widget.MessageDialog;

import java.util.concurrent.Executors;

/**
 * 30 days trial version UI
 */
public class UI30DaysTrial extends androidx.fragment.app.FragmentActivity implements HostInterface {


	//bind view
	TextView mainMessageView, extraInfoView, subMessageView, detailLinkView;
	Button actionButton;
	Button startButton;

	/**
	 * Created lazily by showProgress and reused for later shows, which is why dismissProgress
	 * checks it for null.
	 */
	ProgressDialog progressDialog;

	/**
	 * Last step passed to applyState, replayed by onConfigurationChanged after the views are
	 * rebuilt.
	 */
	int currentState;
	/**
	 * While it stays -1, showExpiryDialog does nothing and updateActionByDays takes the renew
	 * branch, because -1 is not 0.
	 */
	int remainingDays = -1; 	//-1 until the remaining days are known
	/**
	 * Non-null once shown, so later refreshUi calls never open a second expiry dialog.
	 */
	MessageDialog expiryDialog;
	/**
	 * Set when the start button passes its network check, just before checkAndRunTrial runs.
	 */
	boolean startRequested;

	/**
	 * Given to every ServerCheckTask. onStop loads the stored day count, clamps negatives to 0 and
	 * refreshes the screen. For example, a stored -3 becomes 0, so the start button turns into the
	 * store download button and the purchase steps are applied.
	 */
	TimerListener checkCallback = new TimerListener() {
		@Override
		public void onStop() {
			remainingDays = NaviHelper.getRemainingDaysStored(UI30DaysTrial.this);
			remainingDays = remainingDays <= 0 ? 0 : remainingDays;
			refreshUi();
		}

		@Override
		public void onStart() {}
	};

	/**
	 * Passing true hides the link and false shows it; INVISIBLE keeps its space in the layout.
	 * applyState passes its hideDetailLink flag here.
	 */
	private void setDetailVisible(boolean visible) {
		if (visible) {
			detailLinkView.setVisibility(View.INVISIBLE);
		} else {
			detailLinkView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Marks access as permitted before starting OpeningActivity with NEW_TASK and CLEAR_TOP, then
	 * finishes so this screen does not stay on the back stack.
	 */
	private void openMainAndFinish() {
		AccessGate.setPermitted(true);
		Intent intent = new Intent(this, OpeningActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Acts only at 0 days: it relabels the start button and points it at this app's store page,
	 * replacing the listener from setListeners. For any other count the button keeps its current
	 * listener.
	 */
	private void bindStartButton() {
		if (remainingDays == 0) {
			startButton.setText(getString(ResourceIds2.downloadLabel));
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openPlayStore(UI30DaysTrial.this, getPackageName());
				}
			});
		}
	}

	/**
	 * Update action button based on remaining days.
	 */
	private void updateActionByDays() {
		// Exactly 0 picks the purchase steps; any other value, including the initial -1, picks the
		// renew steps.
		if (remainingDays == 0) {
			applyPurchaseOptions();
		} else {
			applyRenewOptions();
		}
	}

	/**
	 * Update detail link message based on package variant.
	 */
	private void updateDetailLink() {
		String detailMessage;
		if (ChannelCheck.isNotStore(this)) {
			detailMessage = getString(ResourceIds2.detailLoggedIn);
		} else {
			detailMessage = getString(ResourceIds2.detailLoggedOut);
		}

		SpannableString content = new SpannableString(detailMessage);
		// Underlines the whole text, from 0 to its length, so it reads as a link.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		detailLinkView.setText(content);
	}

	/**
	 * Update message based on package variant.
	 */
	private void updateMessage() {
		// applyState later in refreshUi overwrites this text whenever the variant id is 0, 50,
		// 1000 or 1005, so it only remains for other ids.
		if (ChannelCheck.isNotStore(this)) {
			if (PackageVariant.getVariantId(this) == 1000) {
				mainMessageView.setText(ResourceIds2.mainMsgDone);
			} else {
				mainMessageView.setText(ResourceIds2.mainMsgOther);
			}
		} else {
			if (PackageVariant.getVariantId(this) == 0) {
				mainMessageView.setText(ResourceIds2.mainMsgNone);
			} else {
				mainMessageView.setText(ResourceIds2.mainMsgDefault);
			}
		}
	}

	private void showExpiryDialog() {
		// Needs a known day count, which is formatted into the message. The button opens the main
		// screen while days remain and only closes the dialog at 0; setCancelable(false) leaves
		// that button as the way out.
		if (remainingDays != -1 && expiryDialog == null) {

			expiryDialog = new MessageDialog(this,
					String.format(getString(ResourceIds2.expiryFormat), String.valueOf(remainingDays)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (remainingDays > 0) {
								openMainAndFinish();
							} else {
								dialog.dismiss();
							}
						}
					});

			expiryDialog.setCancelable(false);
			expiryDialog.show();
		}
	}

	private void setTexts(int mainMessageId, int subMessageId, int actionTextId) {
		mainMessageView.setText(mainMessageId);
		subMessageView.setText(subMessageId);
		actionButton.setText(actionTextId);
	}

	private void showUserCode() {
		// Only when DebugUtil.enabled is set, shows the platform name in square brackets in the
		// extra info view.
		if (DebugUtil.enabled) {
			String userCode = '[' + NaviHelper.getPlatformName(this) + ']';
			extraInfoView.setVisibility(View.VISIBLE);
			extraInfoView.setText(userCode);
		}
	}

	/**
	 * Acts only on recreation, and only when getLastCustomNonConfigurationInstance() returns an instance of this class.
	 */
	private void restoreState(Bundle savedInstanceState) {
		// On a first launch the bundle is null and nothing is restored.
		if (savedInstanceState != null) {
			Object lastObject = getLastCustomNonConfigurationInstance();
			if (lastObject == null) {
				return;
			}
			try {
				if (!(lastObject instanceof UI30DaysTrial)) {
					return;
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
				return; //Ignore this operation because of wrong data.
			}

			// If GoogleStdQpPurchase.isGoogleStdQpState reports true, the trial dialog is shown
			// again after recreation.
			if (GoogleStdQpPurchase.isGoogleStdQpState(this)) {
				showTrialDialog();
			}
		}
	}

	/**
	 * Maps a step to main text, sub text, action label and link visibility; unlisted steps keep
	 * the defaults. Even steps come from applyRenewOptions and show the link, odd ones from
	 * applyPurchaseOptions and hide it. Example: step 3 gives the default main text, the renew sub
	 * text, the renew label and a hidden link.
	 */
	public void applyState(int step) {

		int mainMessageId = ResourceIds2.mainMsgDefault, subMessageId = ResourceIds2.subMsgDefault, actionTextId = ResourceIds2.actionTextDefault;
		boolean hideDetailLink = false;

		switch (step) {

			case 0:
				mainMessageId = ResourceIds2.mainMsgNone;
				break;

			case 1:
				mainMessageId = ResourceIds2.mainMsgNone;
				hideDetailLink = true;
				break;

			case 2:
				subMessageId  = ResourceIds2.subMsgPurchase;
				actionTextId  = ResourceIds2.actionTextRenew;
				break;

			case 3:
				mainMessageId = ResourceIds2.mainMsgDefault;
				subMessageId  = ResourceIds2.subMsgRenew;
				actionTextId  = ResourceIds2.actionTextRenew;
				hideDetailLink = true;
				break;

			case 6:
				mainMessageId = ResourceIds2.mainMsgDone;
				subMessageId  = ResourceIds2.subMsgDone;
				actionTextId  = ResourceIds2.actionTextDefault;
				break;
			case 7:
				mainMessageId = ResourceIds2.mainMsgDone;
				subMessageId  = ResourceIds2.subMsgTrialEnd;
				actionTextId  = ResourceIds2.actionTextDefault;
				hideDetailLink = true;
				break;
			case 10:
				mainMessageId = ResourceIds2.mainMsgOther;
				subMessageId  = ResourceIds2.subMsgExpiredA;
				actionTextId  = ResourceIds2.actionTextRenew;
				break;
			case 11:
				mainMessageId = ResourceIds2.mainMsgOther;
				subMessageId  = ResourceIds2.subMsgExpiredB;
				actionTextId  = ResourceIds2.actionTextRenew;
				hideDetailLink = true;
				break;
		}
		// Stored before the views change so onConfigurationChanged can replay the same step.
		currentState = step;

		setDetailVisible(hideDetailLink);
		setTexts(mainMessageId, subMessageId, actionTextId);
	}

	/**
	 * Update purchase page options according to current package variant settings.
	 */
	private void applyPurchaseOptions() {
		// Variant ids other than 0, 50, 1000 and 1005 match no case and leave the texts as they
		// are.
		switch (PackageVariant.getVariantId(this)) {
			case 0:
				applyState(1);
				break;
			case 50:
				applyState(3);
				break;
			case 1000:
				applyState(7);
				break;
			case 1005:
				applyState(11);
				break;
		}
	}

	/**
	 * Update expired page options according to current package variant settings.
	 */
	private void applyRenewOptions() {
		// Uses the same variant ids as applyPurchaseOptions, each mapped to the even step just
		// below its purchase step.
		switch (PackageVariant.getVariantId(this)) {
			case 0:
				applyState(0);
				break;
			case 50:
				applyState(2);
				break;
			case 1000:
				applyState(6);
				break;
			case 1005:
				applyState(10);
				break;
		}
	}


	@Override
	public Object getHost() {
		return this;
	}


	void runTrialCheck() {
		// Each call makes a new cached thread pool to run the task, which is handed checkCallback.
		new ServerCheckTask(this, checkCallback, true).executeOnExecutor(Executors.newCachedThreadPool());
	}

	void checkAndRunTrial() {
		// Ids 0, 50 and 1000 start the check inline. Id 1005 starts it through runTrialCheck and
		// then also reaches the message call. Any other id starts no check and only reaches the
		// message call.
		int variantId = PackageVariant.getVariantId(this);
		String name = NaviHelper.getPlatformName(this);

		switch (variantId) {
			case 0:
			case 50:
			case 1000:
				new ServerCheckTask(this, checkCallback, true).
						executeOnExecutor(Executors.newCachedThreadPool());
				break;
			case 1005:
				runTrialCheck();
				// falls through: the message is shown as well
			default:
				AppUtils.showToastIfDebug(this, name + getString(ResourceIds2.errorMsgSuffix));
		}
	}

	public void bindViews() {
		mainMessageView = (TextView) findViewById(ResourceIds.mainMessage);
		subMessageView = (TextView) findViewById(ResourceIds.subMessage);
		detailLinkView = (TextView) findViewById(ResourceIds.detailLink);
		actionButton = (Button) findViewById(ResourceIds.actionButton);
		extraInfoView = (TextView) findViewById(ResourceIds.extraInfo);
		startButton = (Button) findViewById(ResourceIds.startButton);
	}

	void showDownloadDialog() {
		// Shows the progress dialog while the trial status is fetched. A result is saved with the
		// application context before the trial dialog opens; with no license, another package is
		// launched instead.
		LicenseSync.fetchTrialStatus(this, new LicenseSync.TrialListener() {
			@Override
			public void onNoLicense() {
				AppLauncher.launch(UI30DaysTrial.this, "com.tortafen.naviking3d");
			}

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dismissProgress();
			}

			@Override
			public void onResult(CodeVerifyResult result) {
				LicenseSync.saveTrialResult(getApplicationContext(), result);
				showTrialDialog();
			}
		});
	}

	void openNaviking() {
		AppLauncher.launch(UI30DaysTrial.this, "com.tortafen.naviking");
	}

	void dismissProgress() {
		// showProgress creates the dialog lazily, so it may not exist yet.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	class DetailListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Chooses between two message dialogs by store channel, the same test updateDetailLink
			// uses for the link text.
			if (ChannelCheck.isNotStore(UI30DaysTrial.this)) {
				//if not store version
				new MessageDialog(UI30DaysTrial.this,
						ResourceIds2.dialogTitleLoggedIn,
						ResourceIds2.dialogMessageLoggedIn).show();
			} else {
				new MessageDialog(UI30DaysTrial.this,
						ResourceIds2.detailLoggedOut,
						ResourceIds2.dialogMessageLoggedOut).show();
			}
		}
	}

	void onActionClicked() {
		// Only variants 50 and 1005 give the action button a function; for other ids a click does
		// nothing.
		switch(PackageVariant.getVariantId(this)) {
			case 50: {
				showDownloadDialog();
				break;
			} case 1005: {
				openNaviking();
				break;
			}
		}
	}

	void showTrialDialog() {
		// The dialog cannot be cancelled; its click listener hands over to
		// OpeningActivity.launchFrom without finishing this activity.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OpeningActivity.launchFrom(UI30DaysTrial.this);
			}
		};

		AppDialogs.createNotCancelableDialog(this, listener).show();
	}

	void showProgress() {
		// One dialog is reused across fetches.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.show();
	}

	/**
	 * Must run after bindViews, since it uses the bound views. Without a network connection the
	 * start button only shows an error and starts no check.
	 */
	@Override
	public void setListeners() {
		detailLinkView.setOnClickListener(new DetailListener());
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionClicked();
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(UtilityApi.isNetworkConnected(UI30DaysTrial.this)) {
					startRequested = true;
					checkAndRunTrial();
				} else {
					AppUtils.showToastRes(UI30DaysTrial.this, ResourceIds2.networkErrorMsg);
				}
			}

		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reinflating replaces every view, so the fields are rebound and listeners reattached
		// first. refreshUi runs after setListeners here, so at 0 days the store listener wins;
		// applyState(currentState) then replays the last step.
		setContentView(LayoutIds.trialLayout);
		BaseActivity.hideActionBar(this);
		bindViews();
		setListeners();
		refreshUi();
		applyState(currentState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remainingDays is still -1 here, so the first refreshUi shows no expiry dialog and
		// applies renew steps until checkCallback supplies a count.
		setContentView(LayoutIds.trialLayout);
		BaseActivity.hideActionBar(this);

		bindViews();



		refreshUi();
		setListeners();

		// Runs last, once views and listeners exist, because it may open the trial dialog.
		restoreState(savedInstanceState);
	}

	/**
	 * Order matters: updateActionByDays can overwrite the text set by updateMessage, and the
	 * expiry dialog reads remainingDays as it is at that moment.
	 */
	protected void refreshUi() {
		updateMessage();
		updateActionByDays();
		showExpiryDialog();
		updateDetailLink();
		bindStartButton();
		showUserCode();
	}
}
