package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The id this install sends to the server as its device id: the system's Android id, or a random
 * one kept in the preferences when the system gives none. The constructor prepares it and
 * getDeviceIdString reads it.
 */
public class DeviceIdentifier {

    private static final String PREFS = "device_identifier";
    private static final String KEY_ID = "device_id";

    private static String deviceId = "";

    public DeviceIdentifier(Context context) {
        if (!TextUtils.isEmpty(deviceId)) return;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            deviceId = androidId;
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_ID, "");
        if (TextUtils.isEmpty(stored)) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, stored).apply();
        }
        deviceId = stored;
    }

    public static String getDeviceIdString() {
        return deviceId;
    }
}
