/*
 * Shared base for the login screens, holding the phone number that subclasses fill in and two
 * server calls they can start. Both calls use the same AsyncTask pattern: show a cancelable
 * progress dialog, send a TypedRequest whose only data item is phoneNumber from the background
 * thread, then dismiss the dialog and react on the UI thread. requestVerifyCode asks for a code
 * with request type 2 and can open the verify-code screen. verifyPhoneAccount sends type 1 and
 * routes the user by the returned result code.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;

import util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.tortafen.model.LoginCodeResult;
import com.tortafen.ui.BaseActivity;

import app.json.request.TypedRequest;

import res.R;

public abstract class BaseLoginActivity extends BaseActivity {

	/**
	 * Chooses the intent built in navigateToMain: true (the default) opens UILoginMain with the
	 * phone number, false uses createIntentWithFb(this, 10, false).
	 */
	protected boolean returnToMain = true;
	/**
	 * Read on the background thread for request data and copied into every navigation intent, so
	 * subclasses must set it before starting either task.
	 */
	protected String phoneNumber;

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing verify screen forward and removes the screens
	 * above it, instead of stacking a second copy.
	 */
	private void startConfirmVerify(final int entryType) {
		Intent intent = new Intent(BaseLoginActivity.this, UILoginConfirmVerifyCode.class);
		intent.putExtra("phoneNumber", phoneNumber);
		intent.putExtra("entryType", entryType);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * context is cast to Activity for the toasts, so it must be an Activity. Only errorCode 1
	 * counts as success. Any other code shows the server's message. The screen opens only when
	 * doNavigation is true.
	 */
	public void requestVerifyCode(final Context context, final String memo, final boolean doNavigation, final int entryType) {
		new AsyncTask<String, Void, LoginCodeResult>() {
			ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				// The running task is handed to the dialog helper together with the context.
				progressDialog = AppUtils.createCancelableProgressDialog(
						context,
						R.string.progress_verifying,
						R.string.progress_please_wait,
						this);
				progressDialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(String... params) {
				String[] data = new String[]{phoneNumber};
				TypedRequest request = new TypedRequest("", 2, data);
				return ServerApi.MemberAccountApi.sendRegisterCaptcha(context, request);
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				int errorCode = result.getErrorCode();
				// The dialog is dismissed only while it is still showing, before any toast or
				// navigation.
				if (progressDialog.isShowing()) progressDialog.dismiss();

				if (errorCode != 1) {
					String message = result.getMessage();
					AppUtils.showShortToastAsync((Activity) context, message);
				} else {
					String message = getString(R.string.verify_code_sent);
					AppUtils.showShortToastAsync((Activity) context, message);

					if (doNavigation) {
						startConfirmVerify(entryType);
					}
				}
			}
		}.execute(memo);
	}

	public void verifyPhoneAccount() {
		new AsyncTask<String, Void, LoginCodeResult>() {
			ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancelableProgressDialog(
						BaseLoginActivity.this,
						R.string.progress_verifying,
						R.string.progress_please_wait,
						this);
				progressDialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(String... params) {
				String[] data = new String[]{phoneNumber};
				TypedRequest request = new TypedRequest("", 1, data);
				return ServerApi.MemberAccountApi.registerPhoneNumber(BaseLoginActivity.this, request);
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				// The dialog is dismissed before the null check, so a null result closes it and
				// then does nothing more.
				if (progressDialog.isShowing()) progressDialog.dismiss();

				if (null == result) return;

				// Routing reads getResultCode here, unlike the other tasks, which read
				// getErrorCode. For example, code 1 opens the verify screen with entryType 0,
				// -4003 goes to the main login, and any unlisted code reaches default and shows a
				// toast.
				int errorCode = result.getResultCode();
				switch (errorCode) {
					default:
						if (AppUtils.isValidString(result.getMessage())) {
							AppUtils.showShortToastAsync(BaseLoginActivity.this, result.getMessage());
						} else {
							AppUtils.showShortToastAsync(BaseLoginActivity.this, getString(R.string.error_unknown));
						}
						break;

					case -4001:
						String message = result.getMessage();
						// The server text is matched against localized string resources. An
						// unmatched -4001 message falls back to the verify screen, the same as the
						// not-verified case.
						if (message.equals(getString(R.string.server_msg_not_verified))) {
							navigateToConfirmVerify();
						} else if (message.equals(getString(R.string.server_msg_not_registered))) {
							navigateToRegisterNewAccount();
						} else {
							navigateToConfirmVerify();
						}
						break;

					case 1:
						String m = getString(R.string.success);

						startConfirmVerify(0);
						break;

					case -4003:
						navigateToMain();
						break;
				}
			}

			void navigateToRegisterNewAccount() {
				AppUtils.showShortToastAsync(BaseLoginActivity.this, getString(R.string.phone_not_registered));
				Intent intent = new Intent(BaseLoginActivity.this, UILoginRegisterNewAccount.class);
				intent.putExtra("phoneNumber", phoneNumber);
				startActivity(intent);
			}

			void navigateToConfirmVerify() {
				AppUtils.showShortToastAsync(BaseLoginActivity.this, getString(R.string.phone_not_verified));
				Intent intent = new Intent(BaseLoginActivity.this, UILoginConfirmVerifyCode.class);
				intent.putExtra("phoneNumber", phoneNumber);
				startActivity(intent);
			}

			void navigateToMain() {
				AppUtils.showShortToastAsync(BaseLoginActivity.this, getString(R.string.phone_already_registered));
				Intent intent;
				if (returnToMain) {
					intent = new Intent(BaseLoginActivity.this, UILoginMain.class);
					intent.putExtra("phoneNumber", phoneNumber);
				} else {
					intent = UILoginMain.createIntentWithFb(BaseLoginActivity.this, 10, false);
				}
				// setFlags replaces any flags on the intent, including those set by
				// createIntentWithFb, leaving only CLEAR_TOP.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				BaseLoginActivity.this.startActivity(intent);
			}
		}.execute();
	}

	@Override
	public void prepareLayout() {
	}
}
