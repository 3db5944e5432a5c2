/*
 * A forgot-password step takes a 4-character captcha for phoneNumber, which it restores from the
 * extras. The Next button checks the network, shows a toast and then calls validateAndSubmit; menu
 * item 4096 and Btn_OnNextClick call validateAndSubmit directly. verifyCaptcha sends the number
 * and code in a background task and, on code 1, opens UILoginResetPassword with both values. The
 * resend button sends a new captcha in a second task. Each task shows a cancelable progress dialog
 * before its request and dismisses it when a result arrives.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;

import util.AppUtils;
import app.util.SettingsStore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.model.LoginCodeResult;

import app.json.request.TypedRequest;

public class UILoginConfirmForgetPassword extends BaseLoginActivity {
	private EditText captchaInput;
	/**
	 * Entered codes must have exactly this many characters.
	 */
	private final int codeLength = 4; // 驗證碼碼長度
	/**
	 * Set back to 0 each time a code passes the length check.
	 */
	private int retryCount = 0;
	private Button nextButton;
	private Button resendButton;

	public UILoginConfirmForgetPassword() {
	}

	// **********************************
	// Private methods, for internal use
	// **********************************
	private void validateAndSubmit() {
		String code = captchaInput.getText().toString();

		// "123" shows the prompt toast and "1234" goes on to the server check.
		if (code.length() != codeLength) {
			Toast.makeText(UILoginConfirmForgetPassword.this, getString(ResourceIds2.message_input_newsletters_code), Toast.LENGTH_SHORT).show();
		} else {
			retryCount = 0;
			verifyCaptcha(phoneNumber, code);
		}
	}

	private void goToResetPassword() {
		openResetPasswordPage();
	}

	private void openResetPasswordPage() {
		Intent intent = new Intent(this, UILoginResetPassword.class);
		intent.putExtra("phoneNumber", phoneNumber);
		// The captcha is read from the field when the page opens, so it carries whatever the field
		// holds at that moment.
		intent.putExtra("captcha", captchaInput.getText().toString());
		startActivity(intent);
	}

	private void setResetTitle() {
		// This runs from onCreate, so nextButton must already have been found by prepareLayout.
		getActionBar().setTitle(ResourceIds2.message_reset_password);
		nextButton.setText(ResourceIds2.message_next);
	}

	// **********************************
	// Public methods, for listener
	// **********************************
	public void Btn_OnAskVerifyCodeAgain(View v) {
		// Without a phone number from the extras, the resend request is skipped entirely.
		if (null == phoneNumber) {
			return;
		}

		requestVerifyCode(UILoginConfirmForgetPassword.this, phoneNumber, false, 0);
	}

	public void Btn_OnNextClick(View v) {
		validateAndSubmit();
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		// 取得 UI 的驗證碼 輸入框
		resendButton = (Button) findViewById(ResourceIds.btn_resend_code);
		captchaInput = (EditText) findViewById(ResourceIds.edit_captcha);
		nextButton = (Button) findViewById(ResourceIds.btn_next);
	}

	@Override
	public void bindClickListeners() {
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.checkNetworkOrShowDialog(UILoginConfirmForgetPassword.this)) {
					resendVerifyCode(UILoginConfirmForgetPassword.this);
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.checkNetworkOrShowDialog(UILoginConfirmForgetPassword.this)) {
					// The toast is shown before validateAndSubmit, so it appears even when the
					// length check then rejects the code.
					AppUtils.showShortToastAsync(UILoginConfirmForgetPassword.this, getString(ResourceIds2.message_later_redirect_to_google_play));
					proceedToNextFromListener(UILoginConfirmForgetPassword.this);
				}
			}
		});
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_login_confirm_verify_code;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResetTitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
		case 4096: {
			validateAndSubmit();
			break;
		}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		// An empty bundle is skipped, and phoneNumber keeps its previous value.
		if (null != extras && !extras.isEmpty()) {
			try {
				// Any exception is swallowed, leaving phoneNumber unchanged.
				phoneNumber = extras.getString("phoneNumber");
			} catch (Exception e) {

			}
		}
	}

	// =======================================request data from server
	// =============================
	public void verifyCaptcha(String phoneNumber, String captcha) {
		// AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
		// worker thread. The dialog and the navigation therefore stay on the UI thread.
		new AsyncTask<String, Void, LoginCodeResult>() {
			ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancelableProgressDialog(UILoginConfirmForgetPassword.this,
																		 ResourceIds2.message_captcha_verifying,
																		 ResourceIds2.message_cancel,
																		 this);
				progressDialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(String... param) {
				return requestInBackground(param);
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				handleResult(result);
			}

			protected LoginCodeResult requestInBackground(String... param) {
				// The request uses the captured method arguments phoneNumber and captcha, not the
				// values passed to execute, and the field phoneNumber is shadowed by the
				// parameter.
				TypedRequest request = new TypedRequest("", 7, new String[] {
						phoneNumber, captcha });

				return ServerApi.MemberAccountApi.checkForgetPasswordCaptcha(UILoginConfirmForgetPassword.this, request);
			}

			protected void handleResult(LoginCodeResult response) {
				int errorCode = response.getErrorCode();
				// The dialog is dismissed only if it is still showing, for example when the user
				// has not already cancelled it.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// Only code 1 counts as success. Every other code shows the server message, or the
				// fallback text when that message is not valid.
				switch (errorCode) {
				case 1: {
					// 驗證成功 -> 進入 重設密碼流程
					goToResetPassword();
					break;
				}
				default: {
					if (!AppUtils.isValidString(response.getMessage())) {
						AppUtils.showShortToastAsync(UILoginConfirmForgetPassword.this, getString(ResourceIds2.message_captcha_fail));
					} else {
						String msg = response.getMessage();
						AppUtils.showShortToastAsync(UILoginConfirmForgetPassword.this, msg);
					}
					break;
				}
				}
			};
		}.execute(phoneNumber, captcha);
	}

	public void resendVerifyCode(final Context context) {
		// The resend task has the same UI-thread and worker-thread split as verifyCaptcha but
		// sends only the phone number.
		new AsyncTask<Void, String, LoginCodeResult>() {
			ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancelableProgressDialog(context,
																		 ResourceIds2.message_verifying_code_sent,
																		 ResourceIds2.message_cancel,
																		 this);
				progressDialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(Void... param) {
				return requestInBackground(param);
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				handleResult(result);
			}

			protected LoginCodeResult requestInBackground(Void... param) {
				// There is no parameter here, so the request reads the activity's phoneNumber
				// field.
				TypedRequest request = new TypedRequest("", 6,
						new String[] { phoneNumber });

				return ServerApi.MemberAccountApi.sendForgetPasswordCaptcha(UILoginConfirmForgetPassword.this, request);
			}

			protected void handleResult(LoginCodeResult response) {
				// A null response ends handling here, before the dismiss below runs.
				if (null == response) {
					return;
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				switch (response.getErrorCode()) {
				// Code 0 shows the server message only when it is valid; otherwise it shows
				// nothing.
				case 0:
					showMessage(response.getMessage());
					break;
				case 1:
					// Code 1 shows the sent toast and records the time of the send.
					onVerifySuccess();
					break;
				default:
					if (AppUtils.isValidString(response.getMessage())) {
						AppUtils.showShortToastAsync(UILoginConfirmForgetPassword.this, response.getMessage());
					} else {
						String text = getString(ResourceIds2.message_captcha_fail);
						AppUtils.showShortToastAsync(UILoginConfirmForgetPassword.this, text);
					}
					break;
				}
			};

			void showMessage(String msg) {
				if (AppUtils.isValidString(msg)) {
					AppUtils.showShortToastAsync(UILoginConfirmForgetPassword.this, msg);
				}
			};

			void onVerifySuccess() {
				String text = getString(ResourceIds2.message_captcha_regiter_success);
				AppUtils.showShortToastAsync(UILoginConfirmForgetPassword.this, text);

				// The stored value is the current time as a string from AppUtils.
				SettingsStore.UserInfoPrefs.setSendNewsletters(UILoginConfirmForgetPassword.this, AppUtils.getCurrentTimeString());
			};
		}.execute();
	}

	/**
	 * These static helpers let other code that holds the activity run its private steps.
	 */
	static void proceedToNextFromListener(UILoginConfirmForgetPassword thiz) {
		thiz.validateAndSubmit();
	}

	static void openResetPasswordFromListener(UILoginConfirmForgetPassword thiz) {
		thiz.goToResetPassword();
	}
}
