/*
 * Activity whose only action is to show the notify dialog from AppDialogs when it is created; it
 * sets no layout of its own.
 */
package com.tortafen.ui;

import app.util.AppDialogs;

import android.app.Activity;
import android.os.Bundle;

public class UIRegister extends Activity {

	private void showNotifyDialog() {
		AppDialogs.createNotifyDialog(this).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showNotifyDialog();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
}
