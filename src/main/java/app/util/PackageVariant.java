/*
 * Maps the running build to a variant code using its package name and the second number of its
 * version name, and offers device and store checks. getVariantId tries each package and build
 * range in turn. It then falls back to getLegacyVariantId, which returns -1 when nothing matches.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import app.license.FeatureFlags;
import com.tortafen.api.utility.UtilityApi;

public abstract class PackageVariant {

    public static final int V1_2601 = 0;
    public static final int V1_2501 = 50;
    public static final int V1_2502 = 60;

    public static final int V1_1101 = 1000;

    public static final int V1_12008 = 1005;
    public static final int V1_12009 = 1006;

    public static final int V1_12014 = 1014;


    /**
     * Read once when the class loads.
     */
    public static final boolean isStoreBuild = DebugUtil.isStoreBuild();

    public static boolean matchesVariant(final Context context, final int packageVariantCode){
        return getVariantId(context) == packageVariantCode;
    }

    /**
     * Throws if the version name has fewer than two dot-separated parts or if the second part is
     * not an integer.
     */
    public static int getVariantId(final Context context) {
        //Parse the version name of this build
        String version = UtilityApi.PackageInfoUtil.getVersionName(context);

        String packageName = context.getPackageName();

        String[] versionPattern = version.split("\\.");

        //The second item in version number array is build version
        int buildVersion = Integer.parseInt(versionPattern[1]);

        // Checks run in order, the first match wins, and package names must match exactly. For
        // example, version "3.65.1" in com.tortafen.naviking3d gives build 65, which is outside
        // 0..9 but inside 60..69, so the result is V1_2502.
        if (matchesPackageRange(packageName, "com.tortafen.naviking3d", buildVersion, V1_2601)) return V1_2601;
        if(matchesPackageRange(packageName, "com.tortafen.naviking3d", buildVersion, V1_2502)) return V1_2502;
        if(matchesPackageRange(packageName, "com.tortafen.naviking3d.google.std", buildVersion, V1_2501)) return V1_2501;
        return getLegacyVariantId(context, packageName, buildVersion);
    }

    /**
     * Each range covers ten builds from its base. For example, build 603 of com.tortafen gives
     * V1_12014, while build 5 of the same package gives V1_1101.
     */
    static int getLegacyVariantId(Context context, String packageName, int buildVersion) {
        if(matchesPackageRange(packageName, "com.tortafen", buildVersion, 0)) return V1_1101;
        if(matchesPackageRange(packageName, "com.tortafen.naviking", buildVersion, 60)) return V1_12009;
        if(matchesPackageRange(packageName, "com.tortafen.naviking.std", buildVersion, 50)) return V1_12008;

        if(matchesPackageRange(packageName, "com.tortafen", buildVersion, 600)) return V1_12014;
        if(matchesPackageRange(packageName, "com.tortafen.naviking3d", buildVersion, 600)) return V1_12014;
        return -1;
    }

    /**
     * Both the model and the brand must match, ignoring case.
     */
    public static boolean matchesDevice(String mobileModel, String brand) {
        String currentMobileModel = Build.MODEL;
        String currentBrand = Build.BRAND;

        return currentMobileModel.equalsIgnoreCase(mobileModel)
                && currentBrand.equalsIgnoreCase(brand);
    }

    /**
     * Returns FeatureFlags.isEnabled() through the double negation with ChannelCheck.isNotStore.
     */
    public static boolean isNotStoreBuild(Context context){
        return !ChannelCheck.isNotStore(context);
    }

    /**
     * The range is half-open: base 60 accepts builds 60 to 69 and rejects 70.
     */
    public static boolean matchesPackageRange(String packageName, String baseline, int buildVersion, int rangeBase) {
        return packageName.equals(baseline)
                && (buildVersion >= rangeBase && buildVersion < rangeBase + 10);
    }

    public abstract static class ChannelCheck {
        public static boolean isNotStore(Context context){
            return !FeatureFlags.isEnabled();
        }
    }
}
