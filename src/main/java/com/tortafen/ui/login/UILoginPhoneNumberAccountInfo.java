/*
 * Collects name, phone, gender, birth date and email for a phone-number account, and fills two of
 * the fields through pop-up pickers. prepareLayout finds the views and wires the gender and
 * birth-date fields to showDialog ids 1 and 0. onCreateDialog turns those ids into a single-choice
 * list and a date picker, whose listeners write the choice back into the field as text.
 * onRestoreExtras copies the phone number from the launch extras into the inherited phoneNumber
 * field.
 */
package com.tortafen.ui.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

public class UILoginPhoneNumberAccountInfo extends BaseLoginActivity {

	private EditText emailField;
	private EditText genderField;
	private EditText phoneNumberField;
	private EditText birthDateField;
	private EditText nameField;
	private TextView testLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_login_phone_number_account_info;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		testLabel = (TextView) this.findViewById(ResourceIds.text_test);
		testLabel.setText("test");

		nameField = (EditText) this.findViewById(ResourceIds.edit_name);
		phoneNumberField = (EditText) this.findViewById(ResourceIds.edit_phone_number);
		genderField = (EditText) this.findViewById(ResourceIds.edit_gender);
		genderField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 1 maps to the gender list in onCreateDialog; showDialog builds that dialog
				// once and reuses it on later taps.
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
						// Tapping a row writes its label at once, so the OK button needs no work
						// of its own; which is the row index, 0 for male and 1 for female.
						genderField.setText(genderArray[which].toString());
					}
				});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// The picker first opens on the fixed year, month index 0 and day 1 given here; any id
			// other than 0 or 1 falls through to return null.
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

			// The picker's month is zero-based, hence the +1: year Y, monthOfYear 2, dayOfMonth 5
			// gives "Y-3-5", with no zero padding.
			String strBirthDate = year + "-" + (monthOfYear + 1) + "-"
					+ dayOfMonth;
			birthDateField.setText(strBirthDate);
		}
	};

	@Override
	public void bindClickListeners() {

	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		// Null or empty extras leave phoneNumber unchanged, and a missing key makes getString
		// return null; any exception is printed and ignored.
		if (extras == null || extras.isEmpty()) {
			return;
		}

		try {
			phoneNumber = extras.getString("phoneNumber");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Btn_OnAssociateClick(View v) {
		Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
	}

}
