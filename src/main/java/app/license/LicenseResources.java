package app.license;

import com.tortafen.naviking3d.R;

public abstract class LicenseResources
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant. The engine
     * service's notification takes it as its title.
     */
    public static int
        notificationIcon = R.string.app_name;
}
