/*
 * A newer entry screen also turns the agreement sentence into tappable links. bindClickListeners
 * calls setupAgreementLinks, which wraps each of three link texts inside the declaration string in
 * a ClickableSpan. Each span opens UIBrowser with its text as title and its URL from
 * SettingsStore. Submitting, by button or menu item 2048, requires 10 characters, saves the text
 * as the user's phone and, when the network check passes, calls the inherited verifyPhoneAccount.
 * onRestoreExtras sets returnToMain from the extras.
 */
package com.tortafen.ui.login;

import util.AppUtils;
import app.util.SettingsStore;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.ui.info.UIBrowser;

public class UILoginAskVerifyCodeV2 extends BaseLoginActivity {

	private final int codeLength = 10;
	private TextView agreementText;

	private void addClickableLink(SpannableString spannableString, int textResId, final String url) {
		final String linkText = getString(textResId);
		String source = spannableString.toString();
		final int start = source.indexOf(linkText);
		if (start < 0) {
			// When the text is not in the sentence, the string is left without that link and
			// nothing fails.
			return;
		}

		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				startActivity(UIBrowser.createIntent(UILoginAskVerifyCodeV2.this, linkText, url));
			}
		}, start, start + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public void Btn_OnAskVerifyCodeClick(View v) {
		submitVerifyCode();
	}

	private void submitVerifyCode() {
		String code = getVerifyCode();
		if (code.length() != codeLength) {
			Toast.makeText(this, getString(ResourceIds2.message_server_invalid_verifyCode), Toast.LENGTH_SHORT).show();
		} else {
			// The phone is saved before the network check, so it is stored even when the check
			// below fails.
			SettingsStore.UserInfoPrefs.setUserPhone(this, verifyCodeInput.getText().toString());

			// If there is no network, phoneNumber keeps its old value and no request is made.
			if (AppUtils.checkNetworkOrShowDialog(this)) {
				phoneNumber = getVerifyCode();
				verifyPhoneAccount();
			}
		}
	}

	private void setupAgreementLinks() {
		// A layout without text_agreement gives null here, and the agreement view is then left as
		// it is.
		if (null == agreementText) {
			return;
		}

		SpannableString spannableString = new SpannableString(getString(ResourceIds2.message_accept_phone_declare));
		addClickableLink(spannableString, ResourceIds2.declare_terms, SettingsStore.getDeclareNaviKingTermsUrl(this));
		addClickableLink(spannableString, ResourceIds2.declare_traffic_terms, SettingsStore.getDeclareCompanyTermsUrl(this));
		addClickableLink(spannableString, ResourceIds2.declare_privacy_policy, SettingsStore.getDeclarePrivacyPolicyUrl(this));

		agreementText.setText(spannableString);
		// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setVisibility(View.VISIBLE);
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		verifyCodeInput = (EditText) findViewById(ResourceIds.edit_phone_number);
		agreementText = (TextView) findViewById(ResourceIds.text_agreement);
	}

	@Override
	public void bindClickListeners() {
		setupAgreementLinks();
	}

	protected EditText verifyCodeInput;

	public String getVerifyCode() {
		// A missing view or empty field yields "", which the length check then rejects.
		if (null != verifyCodeInput && !TextUtils.isEmpty(verifyCodeInput.getText())) {
			return verifyCodeInput.getText().toString();
		} else {
			return "";
		}
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_login_ask_verify_code_v2;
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
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();

		switch (id) {
		case 2048: {
			submitVerifyCode();
			break;
		}
		}
		return true;
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		if (null != extras) {
			// If the key is absent, returnToMain is set to true.
			returnToMain = extras.getBoolean("isShowFacebookLogin", true);
		}
	}

}
