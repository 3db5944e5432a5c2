/*
 * Keeps a process-wide in-call flag that a telephony listener updates. It also replaces the
 * default uncaught-exception handler with one that stops the engine, writes a crash report when
 * allowed, and then passes the crash on to the handler that was installed before it. Subclasses
 * supply stopEngine, and they must call installCrashHandler and listenCallState themselves for
 * either part to take effect.
 */
package com.tortafen;

import app.core.BaseApplication;

import app.license.DispatchHelper;
import app.util.CrashLogUtil;
import app.util.FilePaths;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public abstract class CrashHandlingApplication extends BaseApplication {

    private static boolean inCall = false;

    static void setInCall(boolean newState) {
        inCall = newState;
    }

    private PhoneStateListener createPhoneListener() {
        return new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only the idle and off-hook states change the flag; ringing and any other state
                // leave it as it was.
                switch(state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        setInCall(false);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        setInCall(true);
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
    }

    public static void clearInCall() {
        inCall = false;
    }

    public static void updateCallState(boolean isInCall) {
        inCall = isInCall;
    }

    protected void listenCallState(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service no listener is registered and the flag keeps its last value.
        if (telephonyManager != null) {
            telephonyManager.listen(createPhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread crashThread, Throwable e) {
            // The engine is stopped before any reporting, even when the permission check or the
            // report then fails.
            stopEngine();
            try {
                if (DispatchHelper.hasPermission(getApplicationContext()) == false) return ;
                final String sDate = CrashLogUtil.buildReport(crashThread, e);
                if (sDate == null || sDate.isEmpty()) return ;
                final String filepath = FilePaths.getSaveRootDir(CrashHandlingApplication.this);
                CrashLogUtil.writeCrashLog(filepath, sDate);
            } finally {
                // This sits in finally, so the previous handler always receives the crash,
                // including after the early returns above.
                defaultHandler.uncaughtException(crashThread, e);
            }
        }
    };

    public abstract void stopEngine();

    protected void installCrashHandler() {
        // The previous handler must be read before the new one is set. Read afterwards, it would
        // be crashHandler itself and every crash would loop back into it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
