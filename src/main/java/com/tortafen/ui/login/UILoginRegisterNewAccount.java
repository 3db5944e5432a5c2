/*
 * Runs the phone-number registration form: it shows the number carried in from the launch extras,
 * checks the entered fields and sends them to the server in a background task. prepareLayout finds
 * the views and label strings. bindClickListeners fills the gender spinner and makes each row hand
 * focus to its field, and validateForm gates the register button. registerAccount snapshots the
 * form on the UI thread and posts it through ServerApi.MemberAccountApi.createPhoneAccount. On
 * error code 1 it saves the user locally and moves on to the screen chosen by UILoginMain. The
 * options-menu path and Btn_OnRegisterNewClick call registerAccount without validateForm.
 */
package com.tortafen.ui.login;

import app.api.ServerApi;
import app.json.request.TypedRequest;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.AnalyticsLogger;
import util.AppUtils;
import app.util.FormatUtils;
import app.util.SettingsStore;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.LoginCodeResult;

import java.util.Calendar;

public class UILoginRegisterNewAccount extends BaseLoginActivity {

	private Button registerButton;

	private TextView phoneNumberField;
	private EditText nameField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	private TextView birthDateField;
	private Spinner genderSpinner;
	private EditText emailField;

	private LinearLayout nameRow;
	private LinearLayout passwordRow;
	private LinearLayout confirmPasswordRow;
	private LinearLayout birthDateRow;
	private LinearLayout genderRow;
	private LinearLayout emailRow;

	private String nameLabel;
	private String phoneLabel;
	private String passwordLabel;
	private String birthDateLabel;
	private String genderLabel;
	private String emailLabel;

	private final int typeNone = 0;
	private final int typeOne = 1;

	private final String typeCodeOne = "1";
	/**
	 * Type code sent as the first request value; every registration started from this screen
	 * passes typeCodeTwo.
	 */
	private final String typeCodeTwo = "2";

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_login_register_new_account;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// phoneNumberField is assigned only in prepareLayout, so that method must have run by the
		// time super.onCreate returns, or setText would be called on null.
		fillPhoneNumber();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		// Menu id 8192 registers straight away; every item is reported as handled by returning
		// true, after super has also been given it.
		case 8192:
			submitRegister();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		if (extras.isEmpty()) {
			return;
		}

		try {
			// A missing or null key yields "" through the default, so the phone field shows blank
			// text rather than null; any exception is printed and ignored.
			phoneNumber = extras.getString("phoneNumber", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		registerButton = (Button) this.findViewById(ResourceIds.btn_register);
		phoneNumberField = (TextView) this.findViewById(ResourceIds.text_phone_number);

		nameField = (EditText) this.findViewById(ResourceIds.edit_register_name);
		passwordField = (EditText) this.findViewById(ResourceIds.edit_password);
		confirmPasswordField = (EditText) this.findViewById(ResourceIds.edit_confirm_password);
		birthDateField = (TextView) this.findViewById(ResourceIds.text_birth_date);
		genderSpinner = (Spinner) this.findViewById(ResourceIds.spinner_gender);
		emailField = (EditText) this.findViewById(ResourceIds.edit_register_email);

		passwordRow = (LinearLayout) this.findViewById(ResourceIds.row_password);
		confirmPasswordRow = (LinearLayout) this
				.findViewById(ResourceIds.row_confirm_password);
		nameRow = (LinearLayout) this.findViewById(ResourceIds.row_name);
		birthDateRow = (LinearLayout) this.findViewById(ResourceIds.row_birth_date);
		genderRow = (LinearLayout) this.findViewById(ResourceIds.row_gender);
		emailRow = (LinearLayout) this.findViewById(ResourceIds.row_email);

		nameLabel = this.getString(ResourceIds2.label_name);
		phoneLabel = this.getString(ResourceIds2.label_phone);
		passwordLabel = this.getString(ResourceIds2.label_password);
		birthDateLabel = this.getString(ResourceIds2.label_birth_date);
		genderLabel = this.getString(ResourceIds2.label_gender);
		emailLabel = this.getString(ResourceIds2.label_email);
	}

	@Override
	public void bindClickListeners() {

		// Spinner order is male, female, unspecified; registerAccount sends the selected label's
		// text itself, not its index.
		String[] genderItems = { getString(ResourceIds2.gender_male),
				getString(ResourceIds2.gender_female), getString(ResourceIds2.gender_unspecified) };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				LayoutIds.spinner_item, genderItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(adapter);

		// Only the button path goes through validateForm.
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateForm();
			}
		});

		birthDateField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		// A tap anywhere on a row moves focus into that row's field and raises the keyboard, so
		// the whole row acts as the input target.
		passwordRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordField.requestFocus();
				AppUtils.showKeyboard(UILoginRegisterNewAccount.this,
						passwordField);
			}
		});

		confirmPasswordRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmPasswordField.requestFocus();
				AppUtils.showKeyboard(UILoginRegisterNewAccount.this,
						confirmPasswordField);
			}
		});

		nameRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nameField.requestFocus();
				AppUtils.showKeyboard(UILoginRegisterNewAccount.this,
						nameField);
			}
		});

		birthDateRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		genderRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// performClick opens the spinner's drop-down as if the spinner itself had been
				// tapped.
				genderSpinner.performClick();
			}
		});

		emailRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				emailField.requestFocus();
				AppUtils.showKeyboard(UILoginRegisterNewAccount.this,
						(EditText) emailField);

			}
		});

	}

	private void showDatePicker() {

		Calendar cal;
		int defYear;
		int defMonth;
		int defDay;

		// An empty field opens the picker on today's date; otherwise the stored text is parsed
		// back, and the month at index 1 goes straight to the dialog, which expects zero-based
		// months (0 for January).
		String strDate = birthDateField.getText().toString();
		if (strDate.isEmpty()) {
			cal = Calendar.getInstance();

			defYear = cal.get(Calendar.YEAR);
			defMonth = cal.get(Calendar.MONTH);
			defDay = cal.get(Calendar.DAY_OF_MONTH);
		} else {
			int[] dateArray = FormatUtils.parseYearMonthDay(strDate);

			defYear = dateArray[0];
			defMonth = dateArray[1];
			defDay = dateArray[2];
		}

		DatePickerDialog dateDialog = new DatePickerDialog(this,
				birthDateListener, defYear, defMonth, defDay);
		dateDialog.show();
	}

	private DatePickerDialog.OnDateSetListener birthDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Output must stay readable by FormatUtils.parseYearMonthDay so that showDatePicker
			// can reopen the picker on the saved date.
			String strBirthDate = FormatUtils.formatYearMonthDay(year,
					monthOfYear, dayOfMonth);

			birthDateField.setText(strBirthDate);
		}
	};

	/**
	 * Checks run in order and stop at the first failure, usually leaving focus on that field.
	 * Phone, password, confirmation and name must be non-empty. The password must then pass
	 * AppUtils.isValidPassword and equal its confirmation. Email is optional: blank registers at
	 * once, a valid address registers and shows a tip toast, and an invalid one only shows a
	 * dialog.
	 */
	private void validateForm() {

		// Check cell phone number to be empty first.
		if (AppUtils.checkEmptyText(this, phoneNumberField.getText()
				.toString(), ResourceIds2.msg_field_no_empty)) {
			return;
		}

		// password must not be empty
		if (AppUtils.checkEmptyFieldRes(
				this,
				passwordField,
				ResourceIds2.msg_field_no_empty)) {
			passwordField.requestFocus();
			return;
		}
		
		// confirm password must not be empty
		if(AppUtils.checkEmptyFieldRes(this, confirmPasswordField,
				ResourceIds2.msg_field_no_empty)
				){
			confirmPasswordField.requestFocus();
			return;
		}
		
		// name must not be empty
		if(AppUtils.checkEmptyFieldRes(this, nameField, ResourceIds2.msg_field_no_empty)){
			nameField.requestFocus();
			return;
		}

		// check password string be valid
		if (!isPasswordValid()) {
			passwordField.requestFocus();
			return;
		}

		// check confirm password match or not
		if (!passwordsMatch()) {
			// A mismatch is reported in a dialog rather than through the field helpers, then focus
			// moves to the confirmation so it can be retyped.
			AppUtils.showMessageDialog(this, getString(ResourceIds2.msg_password_missmatch));
			
			confirmPasswordField.requestFocus();
			return;
		}

		// check E-mail string be valid or not ;
		if (!emailField.getText().toString().equals("")) {
			if (!isEmailValid()) {
				String errorMessage = getString(ResourceIds2.msg_email_invalid);
				AppUtils.showMessageDialog(this, errorMessage);
			} else {
				registerAccount(typeCodeTwo);
				AppUtils.showShortToastAsync(this, getString(ResourceIds2.msg_normal_member_buy_event_tips));
			}
		} else {
			// to try register if passwords are match
			registerAccount(typeCodeTwo);
		}
	}

	private boolean isEmailValid() {
		return AppUtils.isValidEmail(this, emailField);
	}

	/**
	 * Exact, case-sensitive comparison; two empty strings would match, but validateForm has
	 * already rejected empty fields by this point.
	 */
	private boolean passwordsMatch() {
		boolean isMatch = false;

		String password = passwordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();

		if (password.equals(confirmPassword)) {
			isMatch = true;
		}

		return isMatch;
	}

	private boolean isPasswordValid() {

		return AppUtils.isValidPassword(this, passwordField);
	}

	private void fillPhoneNumber() {
		phoneNumberField.setText(phoneNumber);
	}

	private void submitRegister() {
		// Registers without checking the form.
		registerAccount(typeCodeTwo);
	}

	public void Btn_OnRegisterNewClick(View v) {
		submitRegister();
	}

	/**
	 * All form values are read here on the UI thread and captured as finals, because
	 * doInBackground runs on a worker thread and must not touch the views.
	 */
	public void registerAccount(final String type) {

		final String name = nameField.getText().toString();
		final String phone = phoneNumber;
		final String birthDate = birthDateField.getText().toString();

		String password = passwordField.getText().toString();
		// Base64.DEFAULT wraps lines and ends the output with a newline, so "abc" becomes
		// "YWJj\n"; getBytes uses the platform default charset.
		password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

		final String encodedPassword = password;
		final String gender = genderSpinner.getSelectedItem().toString();
		final String email = emailField.getText().toString();
		final String deviceId = UtilityApi.getDeviceId(this);

		new AsyncTask<String, Void, LoginCodeResult>() {
			ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancelableProgressDialog(
						UILoginRegisterNewAccount.this,
						ResourceIds2.title_plz_wait,
						ResourceIds2.msg_please_be_patient, this);

				progressDialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(String... params) {

				// Array order is type, name, phone, encoded password, birth date, gender, email,
				// device id; the Facebook screen calls the same createPhoneAccount with a
				// different order.
				String[] requestValues = { type, name, phone, encodedPassword,
						birthDate, gender, email, deviceId };

				TypedRequest request = new TypedRequest("", 0, requestValues);
				LoginCodeResult res = ServerApi.MemberAccountApi
						.createPhoneAccount(UILoginRegisterNewAccount.this,
								request);

				return res;
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				handleResult(result);
			}

			protected void handleResult(LoginCodeResult result) {
				if (result == null) {
					return;
				}

				int code = result.getErrorCode();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				String msg = result.getMessage();
				// Error code 0 only relays a non-empty server message, 1 is success, and any other
				// code shows the server message or a generic error text.
				switch (code) {

				case 0:
					if (AppUtils.isValidString(result.getMessage())) {
						String message = result.getMessage();
						AppUtils.showShortToastAsync(
								UILoginRegisterNewAccount.this, message);
					}
					break;
				case 1:
					// The local record gets the password field's plain text, not encodedPassword;
					// clearPassword is then called on the same prefs.
					SettingsStore.UserInfoPrefs.setLocalKingMember(
							UILoginRegisterNewAccount.this, phone,
							passwordField.getText().toString(), name,
							birthDate, gender, email);

					SettingsStore.UserInfoPrefs.setUserName(
							UILoginRegisterNewAccount.this, nameField
									.getText().toString());

					String localMsg = getResources().getString(
							ResourceIds2.msg_phone_regist_success);

					SettingsStore.UserInfoPrefs
							.clearPassword(UILoginRegisterNewAccount.this);

					AppUtils.showShortToastAsync(
							UILoginRegisterNewAccount.this, localMsg);
					// Navigation comes last, so the prefs are written and the toast is queued
					// before the activity finishes.
					onRegisterSuccess();
					break;

				default:
					if (AppUtils.isValidString(result.getMessage())) {
						String message = result.getMessage();
						AppUtils.showShortToastAsync(
								UILoginRegisterNewAccount.this, message);
					} else {
						AppUtils.showShortToastAsync(
								UILoginRegisterNewAccount.this,
								getString(ResourceIds2.some_error_occurred));
					}

					break;
				}
			}

			void onRegisterSuccess() {
				// comeFromWhere, read from RegisterPrefs, both tags the analytics event and picks
				// the next screen via UILoginMain.createIntentByWhere; finish removes this form
				// from the back stack.
				int comeFromWhere = SettingsStore.RegisterPrefs
						.getComeFromWhere(UILoginRegisterNewAccount.this);
				AnalyticsLogger.logTypeEvent(UILoginRegisterNewAccount.this,
						comeFromWhere);
				Intent intent = UILoginMain.createIntentByWhere(
						UILoginRegisterNewAccount.this, comeFromWhere);
				startActivity(intent);
				finish();
			}
		}.execute();
	}

}
