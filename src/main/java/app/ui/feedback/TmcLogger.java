package app.ui.feedback;

import app.push.DebugLog;

/**
 * Logs each TMC sample as it is sent; it goes through DebugLog, which is off in this build.
 */
public abstract class TmcLogger {
    public static void log(String tmcData) {
        DebugLog.logIfNotNull("TmcSample", tmcData);
    }
}
