/*
 * Finishes itself as soon as it is created, so it serves only as a launch target that ends the
 * app's task. The shutdown variant also stops EngineService when an engine pid is stored. Both
 * factory methods share one intent builder and differ only in the boolean extra.
 */
package com.tortafen;

import util.AppUtils;
import app.util.SettingsStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tortafen.service.EngineService;

public class CloseActivity extends Activity {

	private static Intent createIntent(Context context, boolean shutDownEngine) {
		Intent launcher = new Intent(context, CloseActivity.class);
		// NEW_TASK lets callers start this activity from a non-activity context. Together with
		// CLEAR_TASK, every activity already in the task is removed before this one starts.
		launcher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		launcher.putExtra("shutDownEngine", shutDownEngine);
		return launcher;
	}

	public static Intent newIntent(Context context) {
		return createIntent(context, false);
	}

	public static Intent newShutdownIntent(Context context) {
		return createIntent(context, true);
	}

	private void stopEngineIfNeeded() {
		if (!shouldShutDownEngine()) return;
		// A stored pid of -1 means no engine is recorded, so no stop request is sent.
		if (SettingsStore.getEnginePid(this) == -1) return ;
		Intent service = new Intent(this, EngineService.class);
		this.stopService(service);
	}

	boolean shouldShutDownEngine() {
		Intent intent = getIntent();
		// A missing intent or a missing extra both mean no shutdown.
		if (intent == null) return false;
		return intent.getBooleanExtra("shutDownEngine", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.finish();
		stopEngineIfNeeded();
		AppUtils.runDelayed();
	}
}
