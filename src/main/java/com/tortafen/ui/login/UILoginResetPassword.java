/*
 * Screen for choosing a new password after a code has been received. The phone number and code
 * arrive as extras, and the phone number is shown read-only. On tap, the input is checked in order
 * and sent as request type 8 with phone, code and the Base64-encoded password. On success the user
 * returns to the login screen with the phone number.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;

import util.AppUtils;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tortafen.model.LoginCodeResult;

import app.json.request.TypedRequest;

import res.R;

public class UILoginResetPassword extends BaseLoginActivity {
	/**
	 * Filled from the "captcha" extra and sent as the second data item; it stays null if the extra
	 * is absent.
	 */
	private String captchaCode;

	private Button resetButton;
	private TextView phoneNumberView;
	private EditText newPasswordField;
	private EditText confirmPasswordField;

	/**
	 * Checks stop at the first failure. The network check runs last, so no request is sent without
	 * a connection and no network dialog is shown for bad input.
	 */
	private void validateAndReset() {
		if (hasEmptyFields()) {
			AppUtils.showMessageDialog(this, getString(R.string.tr_message_type_full));
			return;
		}

		if (!isPasswordValid()) return;

		if (!passwordsMatch()) {
			AppUtils.showMessageDialog(this, getString(R.string.tr_lg_password_not_confirm));
			return;
		}

		if (!AppUtils.checkNetworkOrShowDialog(this)) return;

		resetPasswordRequest();
	}

	/**
	 * CLEAR_TOP plus finish() removes this screen and any above an existing login screen, so Back
	 * does not return here.
	 */
	private void navigateToLogin() {
		Intent intent = new Intent(this, UILoginMain.class);
		intent.putExtra("phoneNumber", phoneNumber);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * The phone view is compared with "" directly, while the two password fields go through the
	 * helper, which also receives the context.
	 */
	private boolean hasEmptyFields() {
		return phoneNumberView.getText().toString().equals("")
				|| AppUtils.checkEmptyField(this, newPasswordField)
				|| AppUtils.checkEmptyField(this, confirmPasswordField);
	}

	/**
	 * The comparison is exact and case-sensitive, with no trimming, so "abc " and "abc" do not
	 * match.
	 */
	private boolean passwordsMatch() {
		String newPassword = newPasswordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();
		return newPassword.equals(confirmPassword);
	}

	private boolean isPasswordValid() {
		return AppUtils.isValidPassword(this, newPasswordField);
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		resetButton = (Button) findViewById(R.id.btn_reset_password);
		phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
		newPasswordField = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordField = (EditText) findViewById(R.id.et_confirm_password);
	}

	@Override
	public void bindClickListeners() {
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndReset();
			}
		});

		newPasswordField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newPasswordField.requestFocus();
				AppUtils.showKeyboard(UILoginResetPassword.this, newPasswordField);
			}
		});

		confirmPasswordField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPasswordField.requestFocus();
				AppUtils.showKeyboard(UILoginResetPassword.this, confirmPasswordField);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// phoneNumberView is used right after super.onCreate returns, so it must already be
		// assigned by then.
		phoneNumberView.setText(phoneNumber);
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
	public int getLayoutId() {
		return R.layout.ui_login_reset_password;
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		// Null or empty extras leave phoneNumber and captchaCode unchanged.
		if (extras == null) return;
		if (extras.isEmpty()) return;

		// Any exception while reading extras is ignored, and the fields keep the values they had.
		try {
			phoneNumber = extras.getString("phoneNumber");
			captchaCode = extras.getString("captcha");
		} catch (Exception e) {
		}
	}

	public void resetPasswordRequest() {
		new AsyncTask<String, Void, LoginCodeResult>() {
			Dialog dialog = null;

			@Override
			protected void onPreExecute() {
				dialog = AppUtils.createCancelableProgressDialog(
						UILoginResetPassword.this,
						R.string.progress_reset_password,
						R.string.progress_please_wait,
						this);
				dialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(String... params) {
				// getBytes uses the platform default charset, and Base64.DEFAULT ends the output
				// with a newline, so "abc" is sent as "YWJj\n".
				String newPassword = Base64.encodeToString(newPasswordField.getText().toString().getBytes(), Base64.DEFAULT);
				String[] data = new String[]{phoneNumber, captchaCode, newPassword};
				TypedRequest request = new TypedRequest("", 8, data);
				return ServerApi.MemberAccountApi.changeNewPassword(UILoginResetPassword.this, request);
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				int errorCode = result.getErrorCode();
				if (dialog.isShowing()) dialog.dismiss();

				if (errorCode != 1) {
					String message = result.getMessage();
					AppUtils.showShortToastAsync(UILoginResetPassword.this, message);
				} else {
					// Navigation is started before the success toast, which uses this finishing
					// activity as its context.
					navigateToLogin();
					String message = getString(R.string.reset_password_success);
					AppUtils.showShortToastAsync(UILoginResetPassword.this, message);
				}
			}
		}.execute();
	}
}
