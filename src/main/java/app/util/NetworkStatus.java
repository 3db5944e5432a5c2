/*
 * Reports connectivity and build-variant facts. It checks whether the active network is mobile and
 * connected or connecting, whether the package variant id equals 1005, and reads a stored pass
 * status from SettingsStore. authUrl is built once at class load from fixed query parameters and
 * the device brand.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public abstract class NetworkStatus {
    static final String authUrl;
    /**
     * Copied from AppConfig.flagI when the class loads, so later changes to that flag are not seen
     * here.
     */
    private static final Boolean debugFlag = AppConfig.flagI;

    static {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://hamifans.emome.net/HamiPass/AuthCS?serviceId=");
        stringBuilder.append("YOUR_SERVICE_ID");
        stringBuilder.append("&appId=");
        stringBuilder.append("YOUR_APP_ID");
        stringBuilder.append("&os=");
        stringBuilder.append("Android");
        stringBuilder.append("&device=");
        // The brand is appended as-is, without URL encoding.
        stringBuilder.append(Build.BRAND);
        authUrl = stringBuilder.toString();
    }

    public static void logNetworkState(Context context) {
        boolean isGooglePlayStd = isGooglePlayStd(context);
        boolean isMobileConnected = isMobileConnected(context);
        PackageVariant.getVariantId(context);
        if (debugFlag.booleanValue()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("N5_GOOGLEPLAY_STD:");
            stringBuilder.append(isGooglePlayStd);
            stringBuilder.append(", 3gOr4g:");
            stringBuilder.append(isMobileConnected);
        }
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = false;
        // Type 0 is ConnectivityManager.TYPE_MOBILE. Both CONNECTED and CONNECTING count, so a
        // mobile link that is still being set up returns true.
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == 0) {
            NetworkInfo.State state = connectivityManager.getNetworkInfo(0).getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                connected = true;
            }
        }
        return connected;
    }

    public static boolean isAppEnabled(Context context) {
        return SettingsStore.Cht4gPrefs.isCht4gPassStatus(context);
    }

    public static boolean isGooglePlayStd(Context context) {
        return PackageVariant.getVariantId(context) == 1005;
    }
}
