/*
 * Sets Crashlytics custom keys for the map version, map path, engine version and save root
 * directory. It then hashes the app's first signing signature and passes that hash to
 * AppUtils.isMatchingHash. Finally it sends the match flag with the same values as a "debug_info"
 * analytics event. An exception thrown inside the try is printed and swallowed, so the four keys
 * set before it stay recorded even when the signature lookup or event logging fails.
 */
package app.util;

import util.AppUtils;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tortafen.navi.jni.EngineApi;

import app.license.HamiVersionReader;

public class EngineDebugInfo {
    public void reportDebugInfo(Context context) {
        FirebaseCrashlytics.getInstance().setCustomKey("mapVersion", MapVersion.getMapVersion(context));
        FirebaseCrashlytics.getInstance().setCustomKey("mapPath", FilePaths.getMapPath(context));
        FirebaseCrashlytics.getInstance().setCustomKey("engineVersion", EngineApi.SYS_GetEngineVersion());
        FirebaseCrashlytics.getInstance().setCustomKey("userDataPath", FilePaths.getSaveRootDir(context));
        try {
            // Only the first entry of the signatures array is hashed; the same hash feeds both the
            // Crashlytics key and the event flag.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String hash = HamiVersionReader.hash(info.signatures[0].toCharsString());
            FirebaseCrashlytics.getInstance().setCustomKey("base64Key", "" + AppUtils.isMatchingHash(hash));

            Bundle bundle = new Bundle();
            bundle.putBoolean("base64KeyMatch", AppUtils.isMatchingHash(hash));
            bundle.putString("engineVersion", EngineApi.SYS_GetEngineVersion());
            bundle.putString("userDataPath", FilePaths.getSaveRootDir(context));
            bundle.putString("mapVersion", MapVersion.getMapVersion(context));
            AnalyticsLogger.logEventBundle(context, "debug_info", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
