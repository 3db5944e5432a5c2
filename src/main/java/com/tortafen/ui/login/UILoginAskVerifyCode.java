/*
 * A screen takes one entered value and sends it to the inherited requestVerifyCode. The on-screen
 * button and menu item 2048 both go through submitVerifyCode. submitVerifyCode accepts the text
 * only when it is exactly 10 characters long and copies it into phoneNumber before the request. A
 * separate button opens the Facebook account screen, but only when stored Facebook data has an id.
 */
package com.tortafen.ui.login;

import app.util.UserDataProvider;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.model.UserProfile;

public class UILoginAskVerifyCode extends BaseLoginActivity {

	private final int codeLength = 10;

	public void Btn_OnAskVerifyCodeClick(View v) {
		submitVerifyCode();
	}

	private void submitVerifyCode() {
		String code = getVerifyCode();
		// Nine characters shows the invalid-code toast and exactly ten proceeds. An empty field
		// gives length 0 and is rejected the same way.
		if (code.length() != codeLength) {
			Toast.makeText(this, getString(ResourceIds2.message_server_invalid_verifyCode), Toast.LENGTH_SHORT).show();
		} else {
			// The inherited phoneNumber field is set before the request, so later steps that read
			// it see this value.
			phoneNumber = getVerifyCode();
			requestVerifyCode(this, phoneNumber, true, 0);
		}
	}

	public void Btn_OnUseFacebookLogin(View v) {
		UserProfile fbUserData2 = UserDataProvider.getFbUserData2(this);

		// Without a stored id nothing happens and no message is shown.
		if (fbUserData2.getId() != null) {
			Intent intent = new Intent(this, UILoginFBAccountInfo.class);
			startActivity(intent);
		}
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		verifyCodeInput = (EditText) findViewById(ResourceIds.edit_phone_number);
	}

	@Override
	public void bindClickListeners() {
		// no op
	}

	protected EditText verifyCodeInput;

	public String getVerifyCode() {
		if (!verifyCodeInput.equals("")) {
			return verifyCodeInput.getText().toString();
		} else {
			return "";
		}
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_login_ask_verify_code;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuResId(2048);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass handles the item first, and the switch below then adds this screen's
		// action.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();

		switch (id) {
		// 2048 is the value passed to setMenuResId in onCreate, and it does the same as the
		// on-screen button.
		case 2048: {
			submitVerifyCode();
		}
		}
		// True is returned for every item, including ids this switch does not handle.
		return true;
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		// no op
	}

}
