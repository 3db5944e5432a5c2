package scratchcard;

import android.content.Context;

import app.license.RegisterChecker;
import app.util.MapVersion;
import app.util.SettingsStore;

import com.tortafen.api.utility.UtilityApi;

/**
 * Scratch card registration of the dispatch build. A card's active code is the 6-digit code that
 * RegisterChecker.KeyVerifier derives for this device from the card's series number.
 */
public abstract class ScratchCardHelper {

    /**
     * The stored series number, for display.
     */
    public static String getCardInfo(Context context) {
        return SettingsStore.ScratchCardPrefs.getScratchCardSeriesNumber(context);
    }

    /**
     * Both fields filled, and the active code verifies against the series number.
     */
    public static boolean isValidCardInput(Context context, String seriesNumber, String activeCode) {
        if (seriesNumber == null || seriesNumber.isEmpty()) return false;
        if (activeCode == null || activeCode.isEmpty()) return false;
        return RegisterChecker.KeyVerifier.verifyKey(seriesNumber, UtilityApi.getDeviceId(context), activeCode);
    }

    /**
     * The active code verifies for this map version.
     */
    public static boolean isValidCardForMap(Context context, String mapVersion, String activeCode) {
        if (mapVersion == null || mapVersion.isEmpty()) return false;
        return RegisterChecker.KeyVerifier.verifyKey(mapVersion, UtilityApi.getDeviceId(context), activeCode);
    }

    /**
     * The stored card is valid for the given map version.
     */
    public static boolean isRegisteredForMap(Context context, String mapVersion) {
        String activeCode = SettingsStore.ScratchCardPrefs.getScratchCardActiveCode(context);
        if (activeCode.isEmpty()) return false;
        return isValidCardForMap(context, mapVersion, activeCode);
    }

    /**
     * The stored card is valid for the installed map.
     */
    public static boolean isRegistered(Context context) {
        return isRegisteredForMap(context, MapVersion.getMapVersion(context));
    }
}
