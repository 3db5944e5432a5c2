/*
 * Intro screen for pole-ID search. onCreate hides the action bar and clears the first-use flag,
 * which keeps UIInfoLocation from launching it again. onBtnFirstPoleIDSearch closes it.
 */
package com.tortafen.ui.info;

import res.Layouts;
import app.util.SettingsStore;

import com.tortafen.ui.BaseActivity;

import android.os.Bundle;
import android.view.View;

public class UIInfoLocationFirstPoleID extends BaseActivity {

	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void onBtnFirstPoleIDSearch(View v) {
		finish();
	}

	@Override
	public int getLayoutId() {
		return Layouts.layout_dialog_location_first_pole_id;
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
	}

	@Override
	public void bindClickListeners() {
	}

	// Activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar(this);
		SettingsStore.setFirstUsePoleId(this, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
	}
	

}
