/*
 * A user enters a 4-character code for phoneNumber, for either registration or password reset. The
 * extras supply phoneNumber and entryType; entryType2 chooses the title in onCreate and the
 * destination after success. verifyCode sends the number and code in a background task and maps
 * the server's result code to navigation or a toast. Failures that fall through to the default
 * branch are counted in failCount.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;

import util.AppUtils;
import app.util.DebugUtil;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class UILoginConfirmVerifyCode extends BaseLoginActivity {
	private EditText captchaInput;
	/**
	 * 0 means registration. setupTitle tests for 1 while proceedNext tests for 0, so a value such
	 * as 2 shows the registration title but leads to the reset page.
	 */
	private int entryType2;
	private Button nextButton;
	private Button resendButton;
	private final int codeLength = 4; // 驗證碼碼長度
	/**
	 * Only results that reach the default branch increase it; a success does not reset it.
	 */
	private int failCount = 0;

	public UILoginConfirmVerifyCode() {

	}

	// ===========================================event ==========================================================
	private void submitVerifyCode() {
		String code = captchaInput.getText().toString();

		// A 3-character entry shows the prompt toast; 4 characters is sent for checking.
		if (code.length() != codeLength) {
			Toast.makeText(this, getString(ResourceIds2.message_input_newsletters_code), Toast.LENGTH_SHORT).show();
		} else {
			verifyCode(phoneNumber, code);
		}
	}

	private void proceedNext() {
		if (entryType2 == 0) {
			openRegisterNewAccount();
		} else {
			openResetPasswordPage();
		}
	}

	private void openRegisterNewAccount() {
		Intent intent = new Intent(this, UILoginRegisterNewAccount.class);
		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);
	}

	private void openResetPasswordPage() {
		Intent intent = new Intent(this, UILoginResetPassword.class);
		intent.putExtra("phoneNumber", phoneNumber);
		startActivity(intent);
	}

	private void setupTitle() {
		// entryType2 must already be set from the extras when onCreate calls this; if it is still
		// 0, the registration title is used.
		if (entryType2 == 1) {
			getActionBar().setTitle(ResourceIds2.message_reset_password);
			nextButton.setText(ResourceIds2.message_next);
		} else {
			getActionBar().setTitle(ResourceIds2.message_user_register);
		}
	}

	// ===========================================public event for xml ==========================================================
	public void Btn_OnAskVerifyCodeAgain(View v) {
		// Without a phone number from the extras, the resend request is skipped.
		if (phoneNumber == null) {
			return;
		}
		requestVerifyCode(this, phoneNumber, false, 0);
	}

	public void Btn_OnNextClick(View v) {
		submitVerifyCode();
	}

	// ===========================================activity lifecycle ==========================================================
	@Override
	public void prepareLayout() {
		super.prepareLayout();
		captchaInput = (EditText) findViewById(ResourceIds.edit_captcha);
		nextButton = (Button) findViewById(ResourceIds.btn_next);
		resendButton = (Button) findViewById(ResourceIds.btn_resend_code);
	}

	@Override
	public void bindClickListeners() {

	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_login_confirm_verify_code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTitle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
		case 4096: {
			submitVerifyCode();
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
		if (null != extras && !extras.isEmpty()) {
			// Reset to 0 before reading, so an entry without "entryType" takes the registration
			// path.
			entryType2 = 0;
			try {
				// Any exception is swallowed, leaving whatever values had been read before it.
				phoneNumber = extras.getString("phoneNumber");
				entryType2 = extras.getInt("entryType");
			} catch (Exception e) {

			}
		}
	}

	// ==================================== request to server ==================================================
	public void verifyCode(String phoneNumber, String captcha) {
		new AsyncTask<String, Void, LoginCodeResult>() {
			ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancelableProgressDialog(UILoginConfirmVerifyCode.this,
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
				// The request uses the captured method arguments, not the values passed to
				// execute.
				TypedRequest request = new TypedRequest("", 3, new String[] {
						phoneNumber, captcha });

				return ServerApi.MemberAccountApi.checkRegisterCaptcha(UILoginConfirmVerifyCode.this, request);
			}


			protected void handleResult(LoginCodeResult response) {
				// A null response returns before the dialog is dismissed.
				if (null == response) {
					return;
				}
				int errorCode = response.getErrorCode();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (errorCode) {
				case 1: {
					// 驗證成功
					proceedNext();
					break;
				}
				// Code -4 shows the server's message as it was returned.
				case -4: {
					String errorString = response.getMessage();
					AppUtils.showShortToastAsync(UILoginConfirmVerifyCode.this, errorString);
					break;
				}
				// Both -4009 and -4008 lead to the same already-registered toast.
				case -4009:
				case -4008: {
					// 已註冊
					String text = getString(ResourceIds2.message_captcha_registered);
					AppUtils.showShortToastAsync(UILoginConfirmVerifyCode.this, text);
					break;
				}
				default: {
					failCount++;
					// The first three default-branch failures show the server message; from the
					// fourth on, the too-many-failures text is shown instead.
					if (failCount <= 3) {
						AppUtils.showShortToastAsync(UILoginConfirmVerifyCode.this, response.getMessage());
					} else {
						AppUtils.showShortToastAsync(UILoginConfirmVerifyCode.this, getString(ResourceIds2.message_verify_too_many_failures));
					}
					break;
				}
				}
				// In debug mode the raw server message is shown and proceedNext runs for any
				// result other than code 1, which has already proceeded.
				if (DebugUtil.isDebugMode()) {
					String errMessage = response.getMessage();
					Toast.makeText(UILoginConfirmVerifyCode.this, errMessage, Toast.LENGTH_SHORT).show();
					if (errorCode != 1) {
						proceedNext();
					}
				}
			};
		}.execute(phoneNumber, captcha);
	}

	/**
	 * Static accessors let other code that holds the activity read and set the private counter.
	 */
	static int getFailCount(UILoginConfirmVerifyCode thiz) {
		return thiz.failCount;
	}

	static void setFailCount(UILoginConfirmVerifyCode thiz, int count) {
		thiz.failCount = count;
	}

	/**
	 * This runs the same destination choice as a successful check.
	 */
	static void proceedAfterVerify(UILoginConfirmVerifyCode thiz) {
		thiz.proceedNext();
	}

}
