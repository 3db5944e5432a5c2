package app.device;

import android.content.Context;
import android.os.Build;

import scratchcard.ScratchCardHelper;

/**
 * The dispatch build runs on one maker's devices, each registered with a scratch card for the
 * installed map version.
 */
public abstract class DeviceCheck {

    public static boolean isSupported(Context context) {
        return "htc".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * True when the stored scratch card is valid for this map version.
     */
    public static boolean isRegisteredDevice(Context context, String mapVersion) {
        return ScratchCardHelper.isRegisteredForMap(context, mapVersion);
    }
}
