package app.base;

import com.tortafen.naviking3d.R;

public abstract class LicenseResources
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        licenseTitle = R.string.licenseTitle;
}
