/*
 * Entry screen for users without an account: the phone button opens UILoginFromPhoneNumber and the
 * register button opens UILoginAskVerifyCode, both without flags or extras, so each new screen
 * stacks on top and this one stays in the back stack.
 */
package com.tortafen.ui.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import res.R;

public class UILoginWithoutRegister extends BaseLoginActivity {

	@Override
	public int getLayoutId() {
		return R.layout.ui_login_without_register;
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
	}

	@Override
	public void bindClickListeners() {

	}

	@Override
	public void onRestoreExtras(Bundle extras) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void Btn_OnPhoneClick(View view) {
		Intent intent = new Intent(this, UILoginFromPhoneNumber.class);
		startActivity(intent);
	}

	public void Btn_OnRegisterMemberClick(View view) {
		Intent intent = new Intent(this, UILoginAskVerifyCode.class);
		startActivity(intent);
	}

	public void Btn_OnFBClick(View view) {
	}
}
