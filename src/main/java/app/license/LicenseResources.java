package app.license;

import com.tortafen.naviking3d.R;

public abstract class LicenseResources
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        notificationIcon = R.drawable.notification_icon;
}
