/*
 * Screen for choosing how to register; only the phone-number button has a body, opening
 * UILoginAskVerifyCodeV2 with CLEAR_TOP so an existing instance is reused rather than stacked.
 */
package com.tortafen.ui.login;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import res.R;

public class UILoginSelectRegisterType extends BaseLoginActivity {

	@Override
	public int getLayoutId() {
		return R.layout.ui_login_select_register_type;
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

	public void Btn_OnUseFacebookRegister(View view) {
	}

	public void Btn_OnUsePhoneNumberRegister(View view) {
		Intent intent = new Intent(UILoginSelectRegisterType.this, UILoginAskVerifyCodeV2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
