package com.tortafen;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import java.util.Arrays;
import java.util.Comparator;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's Application as Android's host starts it: before Application.onCreate, Android installs the content
 * providers that the manifest declares, highest initOrder first (Firebase's and WorkManager's start-up among them).
 * Robolectric does not, so this does it, then hands on to MyApplication. robolectric.properties names it. A device
 * also has an external storage directory, which Robolectric lists none of; this gives it one. Each test's app is a
 * new process, which reads its settings afresh, starts a new engine and stands before the licence gate: what the
 * process keeps, the preferences SettingsStore and NaviSettings hold, the gate's permission, the engine binder and its
 * timer's count of seconds since a fix, the engine stand-in's route, car and start, the location listener and its last
 * fix, is dropped.
 */
public class HostApplication extends MyApplication {

    @Override
    public void onCreate() {
        // Android's runtime has a default handler that reports a crashed thread; the app's own handler hands on to it.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        ShadowEnvironment.addExternalDir("emulated/0");
        app.util.SettingsStore.preferences = null;
        app.license.AccessGate.permitted = false;
        engine = null;
        com.tortafen.service.EngineTimer.setRemainingCount(0);
        kr.co.citus.engine.citus_api.UI_RouteCancel(false);
        try {
            java.lang.reflect.Field engineStarted = kr.co.citus.engine.citus_api.class.getDeclaredField("initOk");
            engineStarted.setAccessible(true);
            engineStarted.set(null, false);
            for (String name : new String[] {"carX", "carY"}) {
                java.lang.reflect.Field car = kr.co.citus.engine.citus_api.class.getDeclaredField(name);
                car.setAccessible(true);
                car.set(null, 0);
            }
            java.lang.reflect.Field naviPrefs = app.settings.NaviSettings.class.getDeclaredField("prefs");
            naviPrefs.setAccessible(true);
            naviPrefs.set(null, null);
            for (String name : new String[] {"instance", "locationManager", "currentLocation"}) {
                java.lang.reflect.Field kept = location.CurrentLocation.class.getDeclaredField(name);
                kept.setAccessible(true);
                kept.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
