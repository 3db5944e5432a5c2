/*
 * Registration form prefilled from the Facebook profile saved in SettingsStore. The user can edit
 * name, birthday, gender and email. On submit, the name is required and a non-empty email must be
 * valid. A background task then gets a code from loginWithDeviceId and sends a type 5 request with
 * the profile data. On success it saves the user name and update time, starts registerDevice (type
 * 9) to fetch and store trip settings, and moves to the main screen. On failure it calls
 * clearAllData. The result message is shown only in debug builds.
 */
package com.tortafen.ui.login;

import app.util.SettingsStore;
import app.util.FormatUtils;
import util.AppUtils;
import app.util.ImageBitmapProcessor;
import app.util.NavigationHelper;
import app.util.AnalyticsLogger;
import app.util.DebugUtil;

import app.api.ServerApi;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.UserDataResult;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.ApiResult;
import com.tortafen.model.UserProfile;

import app.json.request.TypedRequest;

import java.util.Calendar;

import license.LicenseResources;

import res.R;

public class UIRegisterFbProfile extends BaseLoginActivity {
	private String nameLabel;
	private String birthdayLabel;
	private String genderLabel;
	private String emailLabel;
	private String photoLabel;
	private String phoneLabel;

	private UserProfile userProfile;

	private Button submitButton;
	private ImageView photoView;
	private EditText nameField;
	private TextView birthdayText;
	private Spinner genderSpinner;
	private EditText emailField;
	private LinearLayout nameLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout genderLayout;
	private LinearLayout emailLayout;

	/**
	 * DatePicker reports month from zero (January is 0), and that value is passed to the formatter
	 * unchanged.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			String date = FormatUtils.formatYearMonthDay(year, month, day);
			birthdayText.setText(date);
		}
	};

	/**
	 * An empty birthday opens the picker on today's date. Otherwise parseYearMonthDay must return
	 * at least year, month and day, in that order, in the picker's month convention.
	 */
	private void showDatePicker() {
		int year, month, day;
		String dateValue = birthdayText.getText().toString();

		if (dateValue.isEmpty()) {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		} else {
			int[] dateList = FormatUtils.parseYearMonthDay(dateValue);
			year = dateList[0];
			month = dateList[1];
			day = dateList[2];
		}

		DatePickerDialog picker = new DatePickerDialog(this, dateSetListener, year, month, day);
		picker.show();
	}

	/**
	 * A blank name stops submission and focuses the field. Email is optional, but when filled it
	 * must pass validation. Both accepted paths show the submitting toast and then call
	 * submitRegistration.
	 */
	private void submitProfile() {
		if (AppUtils.checkEmptyFieldRes(this, nameField, R.string.name_required)) {
			nameField.requestFocus();
			return;
		}

		String emailText = emailField.getText().toString();
		if (!emailText.equals("")) {
			if (!isEmailValid()) {
				AppUtils.showMessageDialog(this, getString(R.string.email_invalid));
				emailField.requestFocus();
				return;
			}
			if (!AppUtils.checkNetworkOrShowDialog(this)) return;

			AppUtils.showShortToastAsync(this, getString(R.string.register_submitting));
			submitRegistration();
		} else {
			AppUtils.showShortToastAsync(this, getString(R.string.register_submitting));
			submitRegistration();
		}
	}

	/**
	 * Without a saved profile, the form stays empty and userProfile stays null. Otherwise the
	 * photo loads through its own async task, and the stored sex code is used directly as the
	 * spinner position, so it must be a valid index in sex_options.
	 */
	private void loadSavedProfile() {
		userProfile = SettingsStore.UserInfoPrefs.getFacebookMember(this);
		if (userProfile == null) return;

		ImageBitmapProcessor processor = new ImageBitmapProcessor(this, photoView, userProfile.getImageUrl());
		processor.execute(new String[0]);

		nameField.setText(userProfile.getName());
		birthdayText.setText(userProfile.getBirthday());
		genderSpinner.setSelection(userProfile.getSexCode());
		emailField.setText(userProfile.getEmail());
	}

	private boolean isEmailValid() {
		return AppUtils.isValidEmail(this, emailField);
	}

	/**
	 * Unlike the other subclasses, this does not call super.prepareLayout(), which is empty in the
	 * base.
	 */
	@Override
	public void prepareLayout() {
		photoView = (ImageView) findViewById(R.id.iv_photo);
		submitButton = (Button) findViewById(R.id.btn_submit);
		nameField = (EditText) findViewById(R.id.et_name);
		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		genderSpinner = (Spinner) findViewById(R.id.sp_gender);
		emailField = (EditText) findViewById(R.id.et_email);
		nameLayout = (LinearLayout) findViewById(R.id.layout_name);
		birthdayLayout = (LinearLayout) findViewById(R.id.layout_birthday);
		genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
		emailLayout = (LinearLayout) findViewById(R.id.layout_email);

		nameLabel = getString(R.string.login_register_name);
		birthdayLabel = getString(R.string.login_register_birthday);
		genderLabel = getString(R.string.login_register_gender);
		emailLabel = getString(R.string.login_register_email);
		photoLabel = getString(R.string.login_register_photo);
		phoneLabel = getString(R.string.login_register_phone);
	}

	@Override
	public void bindClickListeners() {
		// The gender adapter is attached here rather than in prepareLayout, so the spinner only
		// has entries once this has run.
		String[] sexArray = getResources().getStringArray(R.array.sex_options);
		ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, sexArray);
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(sexAdapter);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitProfile();
			}
		});

		birthdayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameField.requestFocus();
				AppUtils.showKeyboard(UIRegisterFbProfile.this, nameField);
			}
		});

		birthdayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		genderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				genderSpinner.performClick();
			}
		});

		emailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailField.requestFocus();
				AppUtils.showKeyboard(UIRegisterFbProfile.this, emailField);
			}
		});
	}

	/**
	 * The stored password is cleared on the background thread before a type 9 request with one
	 * empty id. Only errorCode 1 saves the returned trip settings; a null result or other code is
	 * ignored without feedback.
	 */
	public void registerDevice(final Context context) {
		new AsyncTask<Void, Void, UserDataResult>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected UserDataResult doInBackground(Void... params) {
				String id = "";
				String[] data = new String[]{id};

				SettingsStore.UserInfoPrefs.clearPassword(context);

				TypedRequest request = new TypedRequest("", 9, data);
				return ServerApi.MemberAccountApi.getUserData(UIRegisterFbProfile.this, request);
			}

			@Override
			protected void onPostExecute(UserDataResult result) {
				if (result == null) return;

				int errorCode = result.getErrorCode();
				switch (errorCode) {
					case 1:
						NavigationHelper.saveTripSettings(context, result);
						break;
				}
			}
		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadSavedProfile();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onRestoreExtras(Bundle extras) {
	}

	/**
	 * The stored "come from" value drives both the analytics event and which main intent is built;
	 * finish() removes this screen afterwards.
	 */
	public void goToMainAfterRegister() {
		int comeFrom = SettingsStore.RegisterPrefs.getComeFromWhere(this);
		AnalyticsLogger.logTypeEvent(this, comeFrom);
		Intent intent = UILoginMain.createIntentByWhere(this, comeFrom);
		startActivity(intent);
		finish();
	}

	@Override
	public int getLayoutId() {
		return R.layout.ui_register_fb_profile;
	}

	public void submitRegistration() {
		new AsyncTask<String, Void, LoginCodeResult>() {
			ProgressDialog progressDialog = null;

			@Override
			protected void onPreExecute() {
				progressDialog = AppUtils.createCancelableProgressDialog(
						UIRegisterFbProfile.this,
						R.string.progress_registering,
						R.string.progress_please_wait,
						this);
				progressDialog.show();
			}

			@Override
			protected LoginCodeResult doInBackground(String... params) {
				// deviceId is a license string resource sent in the payload, separate from
				// UtilityApi.getDeviceId, which is used for the login call below.
				String deviceId = getString(LicenseResources.device_id);
				String userName = nameField.getText().toString();
				// userName, birthday and email are read from the form. The other fields come from
				// userProfile as it was loaded.
				String realName = userProfile.getName();
				String birthday = birthdayText.getText().toString();
				String sex = userProfile.getSexLabel();
				String email = emailField.getText().toString();
				String facebookId = userProfile.getEncodedId();

				// Order is positional in the request: userName, realName, birthday, sex, email,
				// facebookId, deviceId.
				String payload[] = new String[]{userName,
						realName,
						birthday,
						sex,
						email,
						facebookId,
						deviceId};
				// This synchronous login runs first on the same background thread. Its code
				// becomes the first TypedRequest argument, where the other requests pass "".
				ApiResult apiResult = ServerApi.AuthApi.loginWithDeviceId(UtilityApi.getDeviceId(UIRegisterFbProfile.this));
				TypedRequest request = new TypedRequest(apiResult.getCode(), 5, payload);
				return ServerApi.MemberAccountApi.createLocalPlayAccount(UIRegisterFbProfile.this, request);
			}

			@Override
			protected void onPostExecute(LoginCodeResult result) {
				if (progressDialog.isShowing()) progressDialog.dismiss();
				String message;
				// A null result only produces the no-response message; nothing is cleared or
				// saved.
				if (result == null) {
					message = getString(R.string.error_no_response);
				} else {
					int errorCode = result.getErrorCode();

					if (errorCode != 1) {
						message = getString(R.string.register_failed);
						NavigationHelper.clearAllData(UIRegisterFbProfile.this);
					} else {
						message = getString(R.string.success);
						SettingsStore.UserInfoPrefs.setUserName(UIRegisterFbProfile.this, nameField.getText().toString());
						SettingsStore.UserInfoPrefs.setUserInfoLastUpdated(UIRegisterFbProfile.this, AppUtils.getCurrentTimeString());

						// registerDevice runs asynchronously while goToMainAfterRegister finishes
						// this activity at once, so its result arrives after navigation.
						registerDevice(UIRegisterFbProfile.this);
						goToMainAfterRegister();
					}
				}

				// The message is built on every path but shown only when DebugUtil.isDebug() is
				// true.
				if (DebugUtil.isDebug()) {
					AppUtils.showShortToastAsync(UIRegisterFbProfile.this, message);
				}
			}

		}.execute();
	}
}
