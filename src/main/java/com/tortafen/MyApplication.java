/*
 * Application class that wires up process start-up. onCreate installs crash handling, activity
 * lifecycle callbacks and analytics ids, while initApp runs the heavier set-up later and records
 * the main pid. createEngineConnection binds EngineService, keeps its binder in the static engine
 * field, and starts the engine before handing control to a callback. The lifecycle callbacks pause
 * and resume location updates, for both the app and the engine, as activities stop and start; on
 * start they also show a settings prompt when this process has not recorded itself as the main
 * one. engine, foreground, mainPid and serviceEnabled are static, so every caller in the process
 * shares them.
 */
package com.tortafen;

import app.push.FcmManager;
import app.ui.feedback.EngineBinder;
import app.tracking.DistanceTracker;
import app.settings.NaviHandler;
import app.settings.NaviSettings;
import app.settings.RouteGuide;
import util.AppUtils;
import app.util.FavoriteManager;
import location.CurrentLocation;
import app.util.NetworkStatus;
import app.util.PermissionHelper;
import app.util.PlanStore;
import app.util.SettingsStore;
import app.audio.NetworkMonitor;
import device.DeviceIdentifier;
import ui.reservation.ReservationManager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.sdk.networkInfoCollection.SdkHelper;
import com.tortafen.service.EngineService;

public class MyApplication extends CrashHandlingApplication {

	/**
	 * Set only in onServiceConnected, so it stays null until the engine service first binds.
	 */
	public NaviHandler engineSession = null;

	/**
	 * Cached so that createEngineConnection hands back one connection for the life of this object.
	 */
	private ServiceConnection engineConnection;

	private static boolean foreground = false;

	public static EngineBinder engine;

	private final ActivityCallbacks lifecycleCallbacks = new ActivityCallbacks() {
		@Override
		public void onActivityStopped(Activity activity) {
			pauseEngineFor(MyApplication.this, activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Runs the main-process check before resuming updates, then marks the app as
			// foreground. Nothing in these callbacks sets the flag back to false.
			handleActivityStop(MyApplication.this, activity);
			resumeEngineFor(MyApplication.this, activity);
			setForegroundFlag(true);
		}
	};

	/**
	 * Holds -1 until cacheMainPid stores this process's pid; isMainProcess compares against it.
	 */
	private static int mainPid = -1;

	public static void onPreInit() {
	}

	private void initFirebase() {
		// Firebase is only initialized in the :download process.
		if (isDownloadProcess(MyApplication.this))
			FirebaseApp.initializeApp(MyApplication.this);
	}

	private void setCrashUserId() {
		try {
			FirebaseCrashlytics.getInstance().setUserId(AppUtils.getEncodedUtilityId(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setAnalyticsMemberId() {
		String userUid = SettingsStore.UserInfoPrefs.getUserUid(this);
		if (userUid.isEmpty()) return ;
		FirebaseAnalytics.getInstance(this).setUserProperty("member_id", userUid);
	}

	private boolean isDownloadProcess(Context context) {
		// A null context is treated as the download process.
		if (context == null) return true;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = Process.myPid();

		// A process matches only if its pid is ours and its name starts with com.tortafen and
		// ends with :download.
		for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
			String processName = info.processName;
			if (processName == null) continue;
			if (pid == info.pid &&
					processName.startsWith("com.tortafen") &&
					processName.endsWith(":download")) {
				return true;
			}
		}
		return false;
	}

	public static void setForeground(boolean newValue) {
		foreground = newValue;
	}

	static void setForegroundFlag(boolean newValue) {
		foreground = newValue;
	}

	public static boolean isForeground() {
		return foreground;
	}

	private static boolean serviceEnabled = true;

	public static void setServiceEnabled(boolean serviceEnabled) {
		MyApplication.serviceEnabled = serviceEnabled;
	}

	public static boolean isServiceEnabled() {
		return serviceEnabled;
	}

	private static void reportException(final Exception exception) {
		FirebaseCrashlytics.getInstance().recordException(exception);
	}

	private void initSettings() {
		FavoriteManager.getInstance(this);
	}

	private void initPlatform() {
		NetworkStatus.logNetworkState(this);
	}

	private void initCache() {
		FcmManager.fetchFcmToken(getBaseContext());
	}

	private void initNetworkMonitor() {
		NetworkMonitor.getInstance().register(this);
	}

	static void resumeEngineFor(MyApplication context, Context activity) {
		context.resumeEngine(activity);
	}

	private void resumeEngine(Context activity) {
		CurrentLocation receiver = CurrentLocation.getInstance();

		if (receiver == null) return ;

		// restart location updates, also for the engine, when the app is running again
		if (ActivityCallbacks.isAppRunning(activity)) {
			// Updates restart only once the route-guide UI is set up. The engine's own updates
			// restart only when the engine is also bound.
			if (RouteGuide.isUiInitialized()) {
				CurrentLocation.restartUpdates(activity);

				if (engine != null) {
					engine.getService().startLocationUpdates();
				}
			}
		}
	}

	private void checkAppState(Activity activity) {
		if (activity instanceof UiPermissionActivity) return ;
		if (activity instanceof OpeningActivity) return ;

		MyApplication app = (MyApplication) activity.getApplication();
		// Outside the two screens skipped above, the prompt appears whenever mainPid differs from
		// this pid. That includes the -1 left when cacheMainPid was never called.
		if (app.isMainProcess()) return ;

		showSettingsPrompt(activity);
	}

	static void handleActivityStop(MyApplication context, Activity activity) {
		context.checkAppState(activity);
	}

	private void showSettingsPrompt(Activity activity) {
		PermissionHelper.showSettingsPrompt(activity);
	}

	static void pauseEngineFor(MyApplication context, Context activity) {
		context.pauseEngine(activity);
	}

	private void pauseEngine(Context activity) {
		CurrentLocation receiver = CurrentLocation.getInstance();

		if (receiver == null) return ;

		// location updates keep running in the background when that setting is on
		if (SettingsStore.isBackgroundReceiveGpsSignal(activity)) return ;

		// With background GPS off, updates stop only when route guidance is not possible; while
		// guidance is possible they keep running.
		if (RouteGuide.isRouteGuideAble() == false) {
			receiver.removeLocationUpdates(activity);

			if (engine != null) {
				engine.getService().stopLocationUpdates();
			}
		}
	}

	public static boolean hasEngine() {
		return engine != null;
	}

	public void logNaviArrival() {
		Bundle bundle = new Bundle();
		// Both values are fixed, so this event always reports no arrival notice and zero remaining
		// distance.
		bundle.putBoolean("arrival_notice", false);
		bundle.putInt("remaining_distance", 0);
		FirebaseAnalytics.getInstance(this).logEvent("naviArrival", bundle);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The crash handler goes in first, so failures in the rest of start-up are caught and
		// reported.
		installCrashHandler();
		registerActivityLifecycleCallbacks(lifecycleCallbacks);
		initFirebase();
		setCrashUserId();
		setAnalyticsMemberId();
		onPreInit();

		ReservationManager.clearAlarmFlag(this);
	}

	public void initApp() {
		// The process that went through the opening screen's permission check counts as the main
		// process; one restored straight into a later screen does not (see checkAppState).
		cacheMainPid();
		initCacheAsync();
		clearInCall();
		initPlatform();
		DistanceTracker.setContext(getApplicationContext());
		PlanStore.initDatabase(getApplicationContext());

		initNetworkMonitor();
		initSettings();
		initSdk(getApplicationContext());
	}

	public void shutdownApp(Context context) {
		// The stored engine pid is cleared before CloseActivity is launched with the shutdown
		// flag.
		SettingsStore.resetEnginePid(context);
		context.startActivity(CloseActivity.newShutdownIntent(context));
	}

	public ServiceConnection createEngineConnection(final Context context, final DisplayMetrics dm, final Display display, final Runnable r) {
		// Later calls return the first connection and ignore their new arguments, so the dm,
		// display and r from the first call stay in use.
		if (engineConnection != null) {
			return engineConnection;
		}

		return engineConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				shutdownApp(context);
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The cast to LocalBinder requires the service to run in this process and hand
				// back that binder type.
				EngineService engineService = ((EngineService.LocalBinder) service).getService();
				engine = new EngineBinder(engineService);

				engineService.startEngine(dm.widthPixels, dm.heightPixels,
						RouteGuide.SearchPosHelper.getScreenSizeLevel(display),
						RouteGuide.getDpiScale(dm));
				engineService.setCurrentMessage(Process.myPid());

				CurrentLocation.initialize(context);
				SettingsStore.setEngineHasBind(context, false);
				// This is the pid that CloseActivity reads to decide whether it must stop
				// EngineService.
				SettingsStore.setEnginePid(context, EngineApi.getPid());
				NaviSettings.applyAllSettings(context, true);
				EngineApi.setTimerHandler(null);

				listenCallState(context);
				engineSession = new NaviHandler();

				// The callback runs last, after the engine, location, settings, call listener and
				// session are all set up.
				r.run();
			}
		};
	}

	public EngineBinder getEngine() {
		return engine;
	}

	public boolean isMainProcess() {
		return mainPid == Process.myPid();
	}

	public void cacheMainPid() {
		// Only the first call stores a pid; later calls keep the one already stored.
		if (mainPid == -1) mainPid = Process.myPid();
	}

	void initSdk(Context context) {
		// A DeviceIdentifier is built from this application before its static id string is read.
		new DeviceIdentifier(this);

		// SDK failures go to reportException, which records them in Crashlytics.
		SdkHelper.newInstance(context, DeviceIdentifier.getDeviceIdString(), false, exception -> {
			reportException(exception);
		});
	}

	@Override
	public void stopEngine() {
		Context context = getApplicationContext();
		// Uses the application context; the intent's NEW_TASK flag is what allows starting an
		// activity from it.
		context.startActivity(CloseActivity.newShutdownIntent(context));
	}

	public void initCacheAsync() {
		// The FCM token fetch runs on a new thread, so initApp does not wait for it.
		new Thread(() -> initCache()).start();
	}
}
