/*
 * Gives the app's screens a shared base. onCreate runs a fixed setup order: insets, window
 * feature, a theme chosen from the subclass's layout id, the content view, fullscreen flags and
 * the volume stream, then the subclass hooks and the action bar, and finally it reads navigation
 * extras from the launching intent. Every start through the overridden startActivity or
 * startActivityForResult adds the navigation action, the entry type (unless disabled) and this
 * class's name, so the next screen's restoreState reads them back and the caller context passes
 * from screen to screen. onResume reports the screen name, creates the notification channel and
 * may open the map view. Every showAlert variant ends in AnalyticsLogger.logEvent2.
 */
package com.tortafen.ui;

import app.base.ActionMenuHelper;

import app.base.HostInterface;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.StyleIds;

import app.settings.NaviSettings;
import app.settings.SearchFacade;

import app.license.DispatchHelper;

import app.ui.feedback.BuildFlags;

import app.util.AnalyticsLogger;
import util.AppUtils;
import app.util.DebugUtil;
import location.CurrentLocation;
import app.util.NotificationHelper;
import app.util.SettingsStore;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.tortafen.ui.info.UIInfoFav;
import com.tortafen.ui.info.UIInfoFavHelp;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity implements View.OnTouchListener, HostInterface {
	protected static String TAG = "BaseActivity";

	/**
	 * When non-null, getActivityName reports this to analytics in onResume instead of the
	 * canonical class name.
	 */
	public String overrideName = null; 
	public String subtitle = "";
	protected static final boolean debugMode = DebugUtil.isDebugMode();
	
	/**
	 * Class name of the activity that started this one, read from the intent extras.
	 * */
	protected String callingName;
	/**
	 * Keeps the first menu passed to onCreateOptionsMenu; later calls do not replace it.
	 */
	protected Menu optionsMenu;

	/**
	 * Passed to ActionMenuHelper.addActionItems. It stays 0 unless setMenuResId is called before
	 * the options menu is created.
	 */
	int menuResId = 0;
	boolean sendEntryType = true;
	/**
	 * Read from the "EntryType" extra, defaulting to 0, and forwarded to started screens while
	 * sendEntryType is true.
	 */
	protected int entryType = 0;
	/**
	 * Non-zero means a navigation action is pending. The extra key "naviActoin" must be spelled
	 * the same in addExtrasToIntent and restoreState, or the value is lost between screens.
	 */
	protected int naviAction = 0;
	
	public static boolean isLandscape(Activity activity){
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Does nothing once the activity is finishing. Focus is requested first because showSoftInput
	 * acts on the focused view.
	 */
	private void showKeyboard(EditText editText) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null && !isFinishing()) {
			editText.requestFocus();
			mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static boolean isNotNull(Object object) {
		return object != null;
	}

	/**
	 * Keys here must match those read in restoreState. CallingName is the fully qualified name
	 * that isCurrentClass later trims to its last segment.
	 */
	private void addExtrasToIntent(Intent intent) {
		if (intent == null)
			return;
		intent.putExtra("naviActoin", naviAction);
		if (sendEntryType) {
			intent.putExtra("EntryType", entryType);
		}
		intent.putExtra("CallingName", this.getClass().getName());
	}

	/**
	 * A NoSuchMethodError from the action bar calls is printed instead of crashing the screen.
	 */
	protected static void setupActionBar(Activity activity) {
		try {
			ActionBar actionBar = activity.getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setIcon(DrawableRes.actionBarIcon);
				
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			}
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subclasses return true to get the indeterminate progress feature. This must be requested
	 * before setContentView, which onCreate keeps by calling it before setLayout.
	 */
	protected boolean shouldRequestWindowFeature() {
		return false;
	}

	private void requestWindowFeatureIfNeeded() {
		if (shouldRequestWindowFeature()) {
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		}
	}

	private void initEdgeToEdge() {
		applyEdgeToEdgeInsets();
	}

	/**
	 * Returns at once without permission. The dispatch status is fetched only when
	 * consumeFromSoftMobileFlag returns true, and the map view is marked ready before it is
	 * opened.
	 */
	private void checkStoragePermission() {
		if (!DispatchHelper.hasPermission(this)) return;

		if (DispatchHelper.consumeFromSoftMobileFlag() && DispatchHelper.isStatusSuccess(DispatchHelper.getDispatchStatus(this))) {
			NaviSettings.markMapViewReady();
			DispatchHelper.openMapView(this);
		}
	}

	/**
	 * Missing keys fall back to 0 and null, so a screen started without these extras has no
	 * navigation action and entry type 0.
	 */
	private void restoreState(Bundle extras){
		if (extras == null)
			return;
		naviAction = extras.getInt("naviActoin", 0);
		entryType = extras.getInt("EntryType", 0);
		callingName = extras.getString("CallingName", null);
	}

	public abstract int getLayoutId();

	public static CurrentLocation getDefaultInstance() {
		return CurrentLocation.getInstance();
	}

	public static void hideActionBar(Activity activity) {
		try {
			if (activity.getActionBar() != null)
				activity.getActionBar().hide();
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		}
	}
	public static void logDebug(String topic, String log) {
	}

	/**
	 * Only acts when BuildFlags.hideNavigation is set.
	 */
	public static void hideSystemUi(Activity activity) {
		if (BuildFlags.hideNavigation) {
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * Fullscreen applies only to screens other than UIHome shown in landscape. For example, UIHome
	 * in landscape stays non-fullscreen. Each branch clears the opposite flag so that a previous
	 * state is replaced.
	 */
	public static void setFullscreenFlags(Activity activity) {
		boolean isNotHome = activity instanceof UIHome == false;
		boolean isLandscape = isLandscape(activity);
		if (isNotHome && isLandscape) {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		} else {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

	}

	/**
	 * Only resets the search state through SearchFacade.
	 */
	protected void initAnalytics() {
		SearchFacade.resetSearch();
	}

	boolean isNotHomeActivity() {
		return !(this instanceof UIHome);
	}

	public boolean isEntryType5() {
		return entryType == 5;
	}
	
	/**
	 * Entry type 5 is tested separately by isEntryType5, and the default 0 matches neither.
	 */
	public boolean isEntryTypeOneToFour() { 
		return (entryType == 1 || entryType == 2 || entryType == 3 || entryType == 4);
	}

	protected boolean isNonEmpty(String string) {
		return string != null && string.length() > 0;
	}

	protected boolean isPortrait() {
		return Configuration.ORIENTATION_PORTRAIT == getResources()
				.getConfiguration().orientation;

	}

	protected boolean hasNaviAction() {
		return naviAction != 0;
	}

	/**
	 * Gives false for both null and empty lists.
	 */
	protected boolean hasItems(ArrayList arr) {
		return isNotNull(arr) && arr.size() > 0;
	}

	void hideProgressBar() {
		setProgressBarIndeterminateVisibility(false);
	}

	protected void setMenuResId(int menuResId) {
		this.menuResId = menuResId;
	}

	public void setLayout(int resid) {
		setContentView(resid);
	}

	/**
	 * Acts only on API 35 and above. The padding equals the system bar insets, so top 24 and
	 * bottom 48 give the content view padding (0, 24, 0, 48). Returning CONSUMED stops child views
	 * from receiving the same insets again.
	 */
	void applyEdgeToEdgeInsets() {
		if (Build.VERSION.SDK_INT >= 35) {
			// Pad the content view so it is not drawn under the system bars
			final View content = findViewById(android.R.id.content);
			ViewCompat.setOnApplyWindowInsetsListener(content, new OnApplyWindowInsetsListener() {
				@Override
				public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
					final Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}
	
	public void disableSendEntryType() {
		sendEntryType = false;
	}

	public void useMusicVolumeControl() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void enableSendEntryType() {
		sendEntryType = true;
	}

	/**
	 * The three alternate layouts get the alternate theme and every other layout gets the default
	 * theme. The theme must be set before the layout is inflated, which is why onCreate calls this
	 * before setLayout.
	 */
	protected void applyTheme(int layoutId) {
		if (layoutId != LayoutIds.alternateThemeLayoutFirst
				&& layoutId != LayoutIds.alternateThemeLayoutSecond
				&& layoutId != LayoutIds.alternateThemeLayoutThird) {
			setTheme(StyleIds.defaultTheme);
		} else {
			setTheme(StyleIds.alternateTheme);
		}

	}

	public void prepareLayout() {

	}

	/**
	 * Posting defers the request until the view's message queue runs, after pending layout work. A
	 * null view is ignored.
	 */
	public void showKeyboardDelayed(final EditText editText) {
		if (editText == null)
			return;
		editText.post(() -> showKeyboard(editText));
	}

	/**
	 * Goes through the overridden startActivity, so the navigation extras are added.
	 */
	protected void startActivityByClass(
			@SuppressWarnings("rawtypes") Class classname) {
		Intent intent = new Intent(this, classname);
		startActivity(intent);
	}

	/**
	 * The second argument is used as the request code. The overridden startActivityForResult adds
	 * the extras again, writing the same keys.
	 */
	public void startActivityWithExtras(Intent intent, int titleResId) {
		addExtrasToIntent(intent);
		startActivityForResult(intent, titleResId);
	}

	/**
	 * Bypasses the override, so no navigation extras are added.
	 */
	public void startActivityForResultSuper(Intent intent, int titleResId) {
		super.startActivityForResult(intent, titleResId);
	}

	/**
	 * Extras are added only when the given context is a BaseActivity, whose startActivity override
	 * adds them.
	 */
	public void startActivityClearTop(Context context,
			@SuppressWarnings("rawtypes") Class cls, String layoutId) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("layout_id", layoutId);
		context.startActivity(intent);
	}

	public void showAlert(int titleResId, int messageResId) {
		AnalyticsLogger.logEvent2(this, getString(titleResId),
				getString(messageResId), null);
	}

	public void showAlertWithButton(int titleResId, int messageResId,
			String button) {
		showAlertFull(getString(titleResId), getString(messageResId), button);
	}

	public void showAlertByTitle(String title, int messageResId) {
		AnalyticsLogger.logEvent2(this, title,
				getString(messageResId), null);
	}

	/**
	 * Nothing is logged when version is 1.
	 */
	public void showAlertUnlessType(String title, int messageResId, int version) {
		if (version != 1) {
			AnalyticsLogger.logEvent2(this, title,
					getString(messageResId), null);
		}
	}

	public void showAlertWithTitle(String title, int messageResId, String button) {
		showAlertFull(title, getString(messageResId), button);
	}

	public void showAlertMessage(String title, String message) {
		AnalyticsLogger.logEvent2(this, title, message, null);
	}

	public void showAlertFull(String title, String message,
			String button) {
		AnalyticsLogger.logEvent2(this, title, message, button);
	}

	/**
	 * callingName holds a fully qualified name from getClass().getName(), so only its last dotted
	 * segment is compared with the simple name, e.g. "com.tortafen.ui.UIHome" gives "UIHome".
	 */
	public boolean isCurrentClass(
			@SuppressWarnings("rawtypes") Class Class) {
		// Without a recorded caller, or without a class to compare, the result is false.
		if (callingName == null || Class == null)
			return false;
		 
		String simpleName = Class.getSimpleName();
		String[] names = callingName.split("\\.");
		// A name without dots stays whole, so "UIHome" compares as "UIHome".
		String className = (names == null || names.length <= 0) ? "" : names[names.length-1];
		return className.equals(simpleName);

	}
	
	/**
	 * UIInfoFav becomes UIInfoFavHelp when getFirstUseFav returns 0. Every other class is returned
	 * unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public Class resolveActivityClass(Class originalCls) {
		if (originalCls == UIInfoFav.class) {
			if (SettingsStore.getFirstUseFav(this) == 0) {
				// 跳輔助說明頁
				return UIInfoFavHelp.class;
			}
		}
		return originalCls;
	}

	protected void resetNaviAction() {
		naviAction = 0;
	}

	/**
	 * Navigation towards a place is called off: the navigation action is no longer handed on to
	 * the screens this one starts.
	 */
	protected void onNaviStop() {
		resetNaviAction();
	}

	/**
	 * Runs on every resume, not only once.
	 */
	void initDeviceState(){
		NotificationHelper.createChannel(this);
		
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The insets listener is attached before the content view is set.
		initEdgeToEdge();
		requestWindowFeatureIfNeeded();
		applyTheme(getLayoutId());
		setLayout(getLayoutId());
		prepareLayout();
		setFullscreenFlags(this);
		useMusicVolumeControl();
		onPostSetup();
		hideProgressBar();
		setupActionBar(this);
		// Runs after onPostSetup and setupActionBar, so on first creation those hooks still see
		// entryType and naviAction as 0.
		restoreState(getIntent().getExtras());
		// onRestoreExtras is skipped entirely when the intent carries no extras.
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		if (extras != null) {
			onRestoreExtras(extras);
		}
		
		bindClickListeners();

		DebugUtil.onActivityCreated();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the first menu is stored, so optionsMenu keeps the earliest instance.
		if (optionsMenu == null) {
			optionsMenu = menu;
		}
		ActionMenuHelper.addActionItems(menu, menuResId);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here and adjusted through AppUtils, so the system's own
		// volume handling never runs for this activity.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			AppUtils.adjustVolume(am, keyCode);
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * Home finishes every screen except UIHome. Any item returns true, which marks it handled even
	 * when nothing was done.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home)
			if (isNotHomeActivity())
				finish();

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	public void onBackBtnClick(@SuppressWarnings("unused") View view) {
		finish();
	}
	
	protected abstract void onRestoreExtras(Bundle extras);
	
	/**
	 * The screen name is reported before the device state and permission checks run.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsLogger.setScreenName(this, getActivityName());
		initDeviceState();
		checkStoragePermission();
	}

	/**
	 * Adds the caller extras to every intent started from this screen.
	 */
	@Override
	public void startActivity(Intent intent) {
		addExtrasToIntent(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		addExtrasToIntent(intent);
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * For example, a subclass com.tortafen.ui.UIHome with no override reports
	 * "com.tortafen.ui.UIHome".
	 */
	public String getActivityName(){
		if(overrideName != null){
			return overrideName;
		}else{
			return getClass().getCanonicalName();	
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Uses the EditText's application window token, so the text field must be attached to a
	 * window.
	 */
	public void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				editText.getApplicationWindowToken(), 0);
	}
	/**
	 * Returning false lets the touch continue to the view's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	/**
	 * Hook that onCreate calls after the volume stream is set and before the progress bar and
	 * action bar are set up.
	 */
	public void onPostSetup() {
	}

	/**
	 * Sets the screen's listeners, last in onCreate once its views are found; screens override it.
	 */
	public void bindClickListeners() {
	}

}
