/*
 * A form shows stored Facebook user data (id, name and birthday) and lets the user pick a birthday
 * in a date dialog. prepareLayout finds the views and makes a tap on the birthday field open
 * dialog 0. onCreate then fills the fields, so the views must be found first. The image and
 * associate buttons only show a toast, and the logout handler does nothing.
 */
package com.tortafen.ui.login;

import app.util.UserDataProvider;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.model.UserProfile;

/**
 * Facebook 連結帳號憑證與資料檢查 <br>
 * 來源：登入流程 <br>
 * 
 */
public class UILoginFBAccountInfo extends BaseLoginActivity {

	public UILoginFBAccountInfo() {

	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		infoText = (TextView) findViewById(ResourceIds.text_fb_id);
		nameInput = (EditText) findViewById(ResourceIds.edit_name);
		final UILoginFBAccountInfo self = this;
		birthdayInput = (EditText) findViewById(ResourceIds.edit_birthday);
		// The lambda captures self, so the tap calls this activity's showDatePicker.
		birthdayInput.setOnClickListener(v -> self.showDatePicker(v));
	}

	@Override
	public void bindClickListeners() {
		// no op
	}

	// **********************************
	// DatePicker setup
	// **********************************
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePickerDialog months start at 0, hence the +1. January 5, 2014 becomes
			// "2014-1-5", with no zero padding.
			String text = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			UILoginFBAccountInfo.this.birthdayInput.setText(text);
		}
	};

	private void showDatePicker(View v) {
		final int DIALOG_DATE_PICKER = 0;
		// This is the Activity's managed-dialog mechanism: onCreateDialog builds dialog 0 on first
		// use, and later calls reuse it.
		showDialog(DIALOG_DATE_PICKER);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: {
			// The picker opens at 2014, month 0 (January), day 1.
			return new DatePickerDialog(this, dateSetListener, 2014, 0, 1);
		}
		}
		// Any other id gets no dialog.
		return null;
	}

	// **********************************
	// Private methods, for internal use
	// **********************************

	private void fillProfileFields(Context context) {
		UserProfile fbUserData2 = UserDataProvider.getFbUserData2(context);
		// Only non-null values overwrite a field; a null leaves what the layout already holds.
		if (fbUserData2.getName() != null) {
			nameInput.setText(fbUserData2.getName());
		}
		if (fbUserData2.getId() != null) {
			infoText.setText(fbUserData2.getId());
		}
		if (fbUserData2.getBirthday() != null) {
			birthdayInput.setText(fbUserData2.getBirthday());
		}
	}

	private TextView infoText;
	private EditText nameInput;
	private EditText birthdayInput;

	// ---------------------------------------------------------
	// Public methods, for listener
	// ---------------------------------------------------------
	public void Btn_OnImageClick(View v) {
		Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
	}

	public void Btn_OnAssociateClick(View v) {
		Toast.makeText(this, "Coming soon!", Toast.LENGTH_SHORT).show();
	}

	public void Btn_OnFBLogout(View v) {
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_login_fb_account_info;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This needs the views found in prepareLayout; otherwise setText fails on null.
		fillProfileFields(this);
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		if (null != extras && !extras.isEmpty()) {
			try {
				// The phone number is stored in the inherited field but is not shown on this
				// screen.
				phoneNumber = extras.getString("phoneNumber");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
