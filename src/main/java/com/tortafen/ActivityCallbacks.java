package com.tortafen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.util.ForegroundCheckerKt;

/**
 * Activity lifecycle callbacks with empty bodies, so a subclass overrides only the events it
 * needs.
 */
public abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * True while a process of this package is in the foreground.
     */
    public static boolean isAppRunning(Context context) {
        return ForegroundCheckerKt.isAppInForeground(context);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
