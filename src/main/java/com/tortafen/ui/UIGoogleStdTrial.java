/*
 * Trial entry screen that checks network and login state and routes the user to the status screen,
 * the opening screen, a login prompt or a web page. The start button goes through startTrialFlow.
 * Offline it only shows a toast; logged in it runs LicenseManager.checkLicense, and otherwise it
 * calls startFlow. startFlow runs a ServerCheckTask when online and the LicenseSync trial fetch
 * when offline, and their callbacks show or dismiss the shared progressDialog. trialFlag is read
 * once in onCreate from settings. It decides whether refreshUi shows the flag image and whether
 * navigateToStart shows the web dialog instead of the status screen.
 */
package com.tortafen.ui;

import app.base.HostInterface;
import drawable.DrawableIds;
import app.license.AccessGate;
import app.license.LicenseCallback;
import app.license.LicenseManager;
import app.license.LicenseSync;
import app.license.ServerCheckTask;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.NavigationHelper;
import app.util.SettingsStore;
import app.util.TimerListener;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortafen.OpeningActivity;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.CodeVerifyResult;
import com.tortafen.ui.login.UILoginMain;

import java.util.concurrent.Executors;

public class UIGoogleStdTrial extends FragmentActivity implements HostInterface {
	
	private Button startButton;
	private Button trialButton;
	private TextView statusText;
	private TextView actionText;
	
	// flags and objects
	private boolean trialFlag = false;
	/**
	 * Created lazily on first show and then reused. The license-check and trial-fetch callbacks
	 * share it, so any dismiss closes the dialog whichever flow showed it.
	 */
	private ProgressDialog progressDialog;	
	// callback for ServerCheckTask
	private final TimerListener taskCallback = new TimerListener() {
		@Override
		public void onStart() {
			AppUtils.showToastRes(UIGoogleStdTrial.this, ResourceIds2.networkError);
			dismissProgressDialog();
		}
		
		@Override
		public void onStop() {
			navigateToStart();
			dismissProgressDialog();
		}
	};
	
	private ImageView flagImage;
	private ImageView iconImage;
	
	/**
	 * Runs only on recreation: it needs saved state and a retained instance of this class from
	 * onRetainCustomNonConfigurationInstance. It then shows the login prompt again when the stored
	 * purchase state is set, so the prompt reappears after the activity is rebuilt.
	 */
	private void showPendingDialog(Bundle savedInstanceState) {
		
		if (savedInstanceState == null) {
			return;
		}
		
		Object extraData = getLastCustomNonConfigurationInstance();
		
		if (extraData == null) {
			return;
		}
		
		try {
			if (!(extraData instanceof UIGoogleStdTrial)) {
				return;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}
		
		if (SettingsStore.GoogleStdQpPurchase.isGoogleStdQpState(this)) {
			showLoginPrompt();
		}
	}
	
	private void startTrialFlow() {	
		if (!UtilityApi.isNetworkConnected(this)) {						
			AppUtils.showToastRes(this, ResourceIds2.networkError);
		} else {
			// Logged-in users go through the license check first, and its result code decides
			// between the retry dialog and startFlow.
			if (NavigationHelper.isLoggedIn(this)) {
				startVerification();
			} else {
				startFlow();
			}
		}	
	}
	
	private void onStartButtonClick(View view) {
		startTrialFlow();
	}

	private void onActionClick(View view) {
		handleAccountClick();
	}

	private void onTrialButtonClick(View view) {
		handleAccountClick();
	}

	/**
	 * Grants access, opens OpeningActivity with CLEAR_TOP, then finishes, so back does not return
	 * to this screen.
	 */
	private void onOpenDialogClick(DialogInterface dia, int which){
		AccessGate.setPermitted(true);
		Intent intent = new Intent(UIGoogleStdTrial.this, OpeningActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void onRetryDialogClick(DialogInterface dia, int which) {
		startFlow();
	}

	private void onLoginDialogClick(DialogInterface dia, int which) {

		// Unlike onOpenDialogClick, this neither sets AccessGate nor finishes this activity.
		OpeningActivity.launchFrom(UIGoogleStdTrial.this);

	}

	private void onVisitSiteClick(DialogInterface dia, int which) {
		// Opens the fixed product page in whatever app handles ACTION_VIEW for that address.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://products.example/products-tm/index.html"));
		startActivity(intent);
	}
	
	private void showVisitSiteDialog() {		
		DialogInterface.OnClickListener tuu = (dia, which) -> onVisitSiteClick(dia, which);
		String webTitle = "前往免費體驗「導航王TM版」";
		Dialog dialog = AppDialogs.createWebViewDialog(this, webTitle, tuu).create();
		dialog.show();
	}

	private void resetAndRefresh() {
		// Clears the stored navigation data, then redraws so the labels reflect the login state
		// read again.
		NavigationHelper.clearAllData(this);
		refreshUi();
	}

	void applyWindowInsets() {
		// Runs only on Android 15 and later, where apps targeting it are drawn edge to edge. The
		// content view is padded by the system-bar insets, and returning CONSUMED stops the insets
		// from reaching child views.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new OnApplyWindowInsetsListener() {
				@Override
				public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
					Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}
	
	void updateButtonLabels() {			
		int headRes;
		int btnRes;
		
		// The label pair is chosen by login state, so the trial button text matches what
		// handleAccountClick will do: clear data when logged in, open login otherwise.
		if (NavigationHelper.isLoggedIn(this)) {
			headRes = ResourceIds2.actionLoggedIn;
			btnRes = ResourceIds2.trialButtonLoggedIn;
		} else {
			headRes = ResourceIds2.actionLoggedOut;
			btnRes = ResourceIds2.trialButtonLoggedOut;
		}
		
		actionText.setText(headRes);
		trialButton.setText(btnRes);
	}
	
	void updateStatusText() {
		if (UtilityApi.isNetworkConnected(this)) {
			statusText.setText(ResourceIds2.trialStatusConnected);
		} else {
			statusText.setText(ResourceIds2.trialStatusDisconnected);
		}
	}
	
	void showOpenDialog() {
		DialogInterface.OnClickListener tuu = (dia, which) -> onOpenDialogClick(dia, which);
		Dialog dialog = AppDialogs.createDeviceDialog(this, tuu).create();
		dialog.show();
	}

	void showRetryDialog() {
		DialogInterface.OnClickListener tuu = (dia, which) -> onRetryDialogClick(dia, which);
		Dialog dialog = AppDialogs.createVersionDialog(this, tuu).create();
		dialog.show();
	}

	/**
	 * Shown after a trial result is saved and again on recreation when the purchase state is
	 * stored; its button goes to the opening screen.
	 */
	void showLoginPrompt() {
		DialogInterface.OnClickListener tuu = (dia, which) -> onLoginDialogClick(dia, which);
		Dialog dialog = AppDialogs.createNotCancelableDialog(this, tuu).create();
		dialog.show();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// showPendingDialog reads this returned instance to recognize that the activity is being
		// recreated.
		return this;
	}

	void maybeShowOpenDialog() {
		// Called from every onResume, so the open dialog appears again each time the screen
		// returns to the foreground while member success is stored.
		if (SettingsStore.MemberLicensePrefs.isMemberSuccess(this)) {
			showOpenDialog();
		}
	}
	

	void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(ResourceIds2.progressTitle);
			String message = getResources().getString(ResourceIds2.progressMessage);				
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
		}
		
		// show throws BadTokenException when the window token is no longer valid, for example
		// after the activity has finished; here the failure is only logged.
		try {
			progressDialog.show();
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}		
	}
	
	void refreshUi() {
		updateStatusText();
		updateButtonLabels();			
		
		// Offline, flagImage keeps its previous visibility and only the icon changes. Online, the
		// flag shows only when trialFlag is set.
		if (UtilityApi.isNetworkConnected(this)) {
			if (trialFlag) {
				flagImage.setVisibility(View.VISIBLE);
			} else {
				flagImage.setVisibility(View.GONE);
			}
			iconImage.setImageResource(DrawableRes.trialIconConnected);
		} else {					
			iconImage.setImageResource(DrawableIds.trialIcon);
		}	
	}
	
	/**
	 * Used by startFlow only when offline. onStart shows progress, and a result is saved with the
	 * application context and followed by the login prompt. onNoLicense falls back to a
	 * ServerCheckTask whose taskCallback later closes the dialog.
	 */
	void startDownloadFlow() {

		LicenseSync.TrialListener callback = new LicenseSync.TrialListener() {

			@Override
			public void onStart() {
				showProgressDialog();
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onResult(CodeVerifyResult result) {
				LicenseSync.saveTrialResult(UIGoogleStdTrial.this.getApplicationContext(), result);
				showLoginPrompt();
			}

			@Override
			public void onNoLicense() {
				// Each launch passes a new cached thread pool as its executor.
				new ServerCheckTask(UIGoogleStdTrial.this, taskCallback, false)
						.executeOnExecutor(Executors.newCachedThreadPool());
			}

		};
		LicenseSync.fetchTrialStatus(this, callback); 
		
	}

	@Override
	public void setClickListeners() {
		startButton.setOnClickListener(view -> onStartButtonClick(view));

		actionText.setOnClickListener(view -> onActionClick(view));

		trialButton.setOnClickListener(view -> onTrialButtonClick(view));
	}

	void startTask() {
		new ServerCheckTask(this, taskCallback, false).executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Result code 8 shows the retry dialog, whose button restarts startFlow; any other code goes
	 * straight to startFlow. onAllowed shows the open dialog, onDenied shows only a toast, and the
	 * progress dialog follows onBegin and onComplete.
	 */
	void startVerification() {
		
		LicenseCallback callback = new LicenseCallback() {
			
			@Override
			public void onResultCode(int code) {
				if (code == 8) {
					showRetryDialog();
				} else {
					startFlow();
				}
			}
			
			@Override
			public void onDenied() {
				AppUtils.showToastRes(UIGoogleStdTrial.this, ResourceIds2.networkError);
			}
			
			@Override
			public void onAllowed() {
				showOpenDialog();
			}
			
			@Override
			public void onComplete() {
				dismissProgressDialog();
			}
			
			@Override
			public void onBegin() {
				showProgressDialog();
			}
		};		
		LicenseManager.checkLicense(this, callback);
		
	}
	
	void startFlow() {
		if (UtilityApi.isNetworkConnected(this)) {
			startTask();
		} else {
			startDownloadFlow();
		}
	}
	
	public void initViews() {
		
		statusText = (TextView) findViewById(ResourceIds.trialStatusText);
		actionText = (TextView) findViewById(ResourceIds.actionText);
		startButton = (Button) findViewById(ResourceIds.startButton);
		trialButton = (Button) findViewById(ResourceIds.trialButton);
		flagImage = (ImageView) findViewById(ResourceIds.flagImage);
		iconImage = (ImageView) findViewById(ResourceIds.iconImage);
		
	}
	
	void dismissProgressDialog() {
		try {
			// Does nothing if no dialog was created or it is not showing.
			// IllegalArgumentException, which dismiss can throw once the window is detached, is
			// logged.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the views without calling setupInsets or rereading trialFlag. The insets
		// listener sits on the android.R.id.content container rather than on the inflated layout,
		// and trialFlag keeps its value from onCreate.
		super.onConfigurationChanged(newConfig);
		
		setContentView(LayoutIds.googleStdTrial);
		
		BaseActivity.hideActionBar(this);
		
		initViews();
		
		setClickListeners();
		
		refreshUi();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.googleStdTrial);
		
		setupInsets();
		
		// Must be read before refreshUi, which uses it for the flag image.
		trialFlag = SettingsStore.DialogContentPrefs.isShowDialog(this);
		
		BaseActivity.hideActionBar(this);
		
		initViews();
		
		setClickListeners();
		
		refreshUi();
		
		// Comes last, because it may show a dialog over the views that have just been set up.
		showPendingDialog(savedInstanceState);	
	}

	@Override
	protected void onResume() {
		super.onResume();
		maybeShowOpenDialog();
	}

	private void setupInsets() {
		applyWindowInsets();	
	}

	void handleAccountClick() {
		if (NavigationHelper.isLoggedIn(this)) {
			resetAndRefresh();
		} else {
			openLoginScreen();
		}
	}

	void openLoginScreen() {
		Intent intent = UILoginMain.createIntent(this, 0x10);
		// setFlags replaces any flags that createIntent put on the intent, leaving only CLEAR_TOP.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	void navigateToStart() {
		
		// Online with trialFlag set, the web dialog is shown instead. In every other case the
		// status screen opens with CLEAR_TOP, and this activity stays in the stack.
		if (UtilityApi.isNetworkConnected(this)) {
			
			if (trialFlag) {				
				showVisitSiteDialog();				
			} else {
				
				Intent intent = new Intent(this, UIGoogleStdStartUse.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
		} else {
			Intent intent = new Intent(this, UIGoogleStdStartUse.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
