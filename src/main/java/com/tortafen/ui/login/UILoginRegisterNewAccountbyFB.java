/*
 * Runs a registration form that shows the inherited phoneNumber as the name, lets the user pick
 * gender and birth date through pop-up dialogs, and sends the form in a background task.
 * Btn_OnRegisterNewClick runs validateInput, which on success calls registerWithFb with type "1".
 * registerWithFb posts the values through ServerApi.MemberAccountApi.createPhoneAccount with an
 * empty phone and password. The result is shown, and on error code 1 the account-info screen is
 * opened, only when DebugUtil.isDebugMode() is true.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;
import app.json.request.TypedRequest;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import util.AppUtils;
import app.util.DebugUtil;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.LoginCodeResult;

public class UILoginRegisterNewAccountbyFB extends BaseLoginActivity {

	private TextView nameField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	private EditText birthDateField;
	private EditText genderField;
	private EditText emailField;

	private final int typeNone = 0;
	private final int typeOne = 1;

	private final String typeCodeOne = "1";
	private final String typeCodeTwo = "2";

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_login_register_new_account_by_fb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		}
		return true;
	}

	@Override
	public void onRestoreExtras(Bundle extras) {

	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		nameField = (TextView) this.findViewById(ResourceIds.text_name);
		// The name label shows the inherited phoneNumber value, and registerWithFb later sends
		// this same text as the name.
		nameField.setText(phoneNumber);

		genderField = (EditText) this.findViewById(ResourceIds.edit_gender);
		genderField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids 1 and 0 go to onCreateDialog below; showDialog creates each dialog once and
				// reuses it afterwards.
				showDialog(1);
			}
		});

		birthDateField = (EditText) this.findViewById(ResourceIds.edit_birth_date);
		birthDateField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});
		emailField = (EditText) this.findViewById(ResourceIds.edit_email);
	}

	private AlertDialog createGenderDialog() {

		final String[] genderArray = new String[] {
				getString(ResourceIds2.gender_male), getString(ResourceIds2.gender_female) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(genderArray, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A tapped row is written at once; which is 0 for male and 1 for female.
						genderField.setText(genderArray[which].toString());
					}
				});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK rewrites the field from the checked row, so confirming without tapping still
				// fills in the preselected first entry; -1, meaning nothing is checked, leaves the
				// field unchanged.
				int checked = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
				if (checked >= 0) {
					genderField.setText(genderArray[checked]);
				}
			}
		});

		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return new DatePickerDialog(this, birthDateListener, 2014, 0, 1);
		case 1:
			return createGenderDialog();
		default:

		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener birthDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// The picker's month is zero-based, hence the +1: year Y, month 11, day 9 gives
			// "Y-12-9".
			String strBirthDate = year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth;
			birthDateField.setText(strBirthDate);
		}
	};

	/**
	 * Each check stops at the first failure and runs only when its field reference is non-null.
	 * The name needs at least one character, the password at least eight (seven is rejected), and
	 * the confirmation at least one.
	 */
	private void validateInput() {

		// Make some toast messages.
		if (nameField != null) {
			if (nameField.length() < 1) {
				Toast.makeText(this, "please input your name",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (passwordField != null) {
			if (passwordField.length() < 8) {
				passwordField.requestFocus();
				imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
				Toast.makeText(this, getString(ResourceIds2.msg_password_too_short),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (confirmPasswordField != null) {
			if (confirmPasswordField.length() < 1) {
				confirmPasswordField.requestFocus();
				imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
				Toast.makeText(this, getString(ResourceIds2.msg_confirm_password_too_short), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		
		// If the above is ready, to do facebook register action.
		registerWithFb("1");
	}

	public void Btn_OnRegisterNewClick(View v) {
		validateInput();
	}

	public void registerWithFb(final String type) {

		final String name = nameField.getText().toString();
		// Phone and password are sent empty on this path, and the type comes from validateInput as
		// "1".
		final String phone = "";
		final String password = "";
		final String deviceId = UtilityApi.getDeviceId(this);
		final String birthDate = birthDateField.getText().toString();
		final String gender = genderField.getText().toString();
		final String email = emailField.getText().toString();

		new AsyncTask<String, Void, LoginCodeResult>() {
			Dialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancelableProgressDialog(
						UILoginRegisterNewAccountbyFB.this,
						ResourceIds2.title_plz_wait,
						ResourceIds2.msg_please_be_patient, this);

				progressDialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(String... params) {

				// Array order here is name, phone, password, device id, type, birth date, gender,
				// email, unlike the phone form, which puts type first.
				String[] requestValues = { name, phone, password,
						deviceId, type, birthDate, gender, email };

				TypedRequest request = new TypedRequest("", 0, requestValues);
				LoginCodeResult res = ServerApi.MemberAccountApi
						.createPhoneAccount(UILoginRegisterNewAccountbyFB.this,
								request);

				return res;
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				handleResult(result);
			}

			protected void handleResult(LoginCodeResult result) {
				// The dialog is dismissed before the result is examined, so a null result still
				// clears it; a null result is shown as the fixed text "result is null!".
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				String msg = (result == null) ? "result is null!" : result.getMessage();
				if (DebugUtil.isDebugMode()) {
					Toast.makeText(UILoginRegisterNewAccountbyFB.this,
							msg, Toast.LENGTH_SHORT).show();
					
					// Error code 1 is the only case that moves on, and only inside the debug-mode
					// branch.
					if (result != null && result.getErrorCode() == 1)
						openFbAccountInfo();
				}
			}

		}.execute(name, phone, password, deviceId, type);
	}

	public void openFbAccountInfo() {

		// If UILoginFBAccountInfo is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
		// activities above it and brings it to the top rather than stacking a second copy.
		Intent accountInfoActivityIntent = new Intent(this,
				UILoginFBAccountInfo.class);
		accountInfoActivityIntent
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(accountInfoActivityIntent);
	}

	@Override
	public void bindClickListeners() {

	}

}
