/*
 * A reminder screen shown to the user offers two ways out: back to the home screen or on to member
 * login. onCreate clears the first-time flag, hides the action bar and hides the login button when
 * the user is already logged in. Each button starts its target activity and then finishes this
 * one. updateLoginButton reads loginButton, so prepareLayout must have run before onCreate reaches
 * it.
 */
package com.tortafen.ui.login;

import app.util.NavigationHelper;
import app.util.SettingsStore;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import com.tortafen.ui.UIHome;
import com.tortafen.ui.info.PoiInfoActivity2;

/**
 * 說明：提醒會員可以登入<br>
 * 去向：會員登入<br>
 * 
 */
public class UIInfoRegisterMemberRemind extends PoiInfoActivity2 {

	@Override
	public void prepareLayout() {
		homeButton = (Button) findViewById(ResourceIds.btn_home);
		loginButton = (Button) findViewById(ResourceIds.btn_member_login);
	}

	@Override
	public void bindClickListeners() {

		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 返回主畫面
				final Class<?> ActivityToLaunch = UIHome.getStartActivity(UIInfoRegisterMemberRemind.this);
				final Intent Intent = new Intent(UIInfoRegisterMemberRemind.this, ActivityToLaunch);
				startActivity(Intent);
				// Finishing after the start removes the reminder from the back stack, so Back from
				// the home screen does not return here.
				finish();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 會員登入
				Intent intent = UILoginMain.createIntent(UIInfoRegisterMemberRemind.this, 2);
				startActivity(intent);
				// Finishing here also keeps the reminder out of the back stack once login opens.
				finish();
			}
		});
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_info_register_member_remind;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyDisplaySettings();
		hideActionBar();
		updateLoginButton();
	}

	/**
	 * 設定是否再顯示
	 */
	private void applyDisplaySettings() {
		// False is written every time the screen is created, so reaching it once is enough to
		// clear the flag.
		SettingsStore.setShowRegisterMemberFirstTime(this, false);
	}

	/**
	 * 隱藏 Action Bar
	 */
	void hideActionBar() {
		ActionBar actionBar = getActionBar();
		// getActivity returns null when the theme has no action bar, and the check keeps hide from
		// being called on null.
		if (null != actionBar) {
			actionBar.hide();
		}
	}

	/**
	 * 若已經登入，會員登入按鈕要消失
	 */
	void updateLoginButton() {
		// If this runs before prepareLayout has set loginButton, the call below fails with a
		// NullPointerException.
		if (NavigationHelper.isLoggedIn(this)) {
			loginButton.setVisibility(View.GONE);
		}
	}

	Button homeButton;
	Button loginButton;

	@Override
	protected void onPrepare() {
		// no op
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		// no op
	}
}
