package com.tortafen.ui;

import app.util.AnalyticsLogger;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.SettingsStore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Registers itself as a shared-preference listener only between onResume and onPause, so no change
 * callbacks arrive while paused.
 */
public abstract class BaseCommonActivity extends  BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	public final String layoutIdKey = "layout_id";
	public final String argumentKey = null;
	
	protected static final boolean debugEnabled = DebugUtil.isDebug();
	
	/**
	 * Init preferences
	 */
	private void applyStoredSettings() {
		// Must run before onResume, which registers on SettingsStore.preferences.
		SettingsStore.initDefaultPreferences(this);
	}
	
	public void applyThemeStyle(){
		setupActionBar(this);
	}
	
	/**
	 * Start target activity and clear the top of the current activity stack 
	 * @param context Current Activity
	 * @param targetClz Target Activity
	 */
	public void startActivityClearTop( final Context context, final Class targetClz ) {
		
		Intent targetIntent = new Intent(context, targetClz);
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(targetIntent);
	}
	
	/**
	 * Init the layout and components etc.
	 */
	public abstract void initContent();
	
	/**
	 * Retrieve input arguments
	 * @param extras the bundle
	 *
	 */
	@Override
	public abstract void onRestoreExtras( final Bundle extras );
	
	/**
	 * Passes the tag and the text of a string resource to the analytics logger
	 * @param titleRes The tag
	 * @param msgRes The resource id of the text
	 */
	@Override
	public void showAlertByTitle(String titleRes, int msgRes) {
		AnalyticsLogger.logEvent2(this, titleRes, getString(msgRes), null);
	}
	
	/**
	 * Passes the tag, the text of a string resource and an extra text to the analytics logger
	 * @param titleRes The tag
	 * @param msgRes The resource id of the text
	 * @param buttonText The extra text
	 */
	@Override
	public void showAlertWithTitle(String titleRes, int msgRes, String buttonText) {
		AnalyticsLogger.logEvent2(this, titleRes, getString(msgRes), buttonText);
	}
	
	/**
	 * When the screen is rotated etc.
	 * 	you can do something like gone some views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Fullscreen flags are applied again after every configuration change, not just in
		// onCreate.
		setFullscreenFlags(this);
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {		
		super.onCreate(savedInstanceState);
		setFullscreenFlags(this);
		// getExtras() is null when the intent had no extras, so subclasses must accept a null
		// bundle.
		onRestoreExtras( getIntent().getExtras() );
		
		// Order matters: extras are read first, so the theme and initContent can use fields set
		// from them.
		applyStoredSettings();
		applyThemeStyle();
		initContent();
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		switch( keyCode ) {
		
		// Both volume keys are consumed here by returning true, so the default volume handling
		// does not also run.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:			
			AudioManager audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
			AppUtils.adjustVolume( audioManager, keyCode );
			return true;
			
		default:
			return super.onKeyDown( keyCode, event );
		}
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		SettingsStore.preferences.unregisterOnSharedPreferenceChangeListener( this );
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		SettingsStore.preferences.registerOnSharedPreferenceChangeListener( this );
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
	}
}
