package app.res;

import com.tortafen.naviking3d.R;

public abstract class LicenseResources
{
    /**
     * Not final, so reads see the current value rather than a compile-time constant.
     */
    public static int
        backupDirName = R.string.backupDirName,
        baseDirName = R.string.baseDirName,
        license_key = R.string.license_key,
        mapDirName = R.string.mapDirName,
        userDirName = R.string.userDirName;
}
