package app.audio;

import android.util.Log;

/**
 * Log lines of the voice prompt player.
 */
public abstract class AppLog {
    static final String TAG = "AudioPlayer";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    /**
     * Why a prompt may be skipped: the navigation voice is off, or voice data is being imported.
     */
    public static void logState(boolean voiceOff, boolean voicesImporting) {
        log("voiceOff:" + voiceOff + ", voicesImporting:" + voicesImporting);
    }
}
