/*
 * Routes app startup to a licence screen, a trial screen or a server check, and records whether
 * use is granted in the static permitted flag. checkAccess splits on
 * PackageVariant.ChannelCheck.isNotStore: those builds go through checkScratchFlow (variant ids
 * 1005, 1006, 1014), the rest through checkTrialFlow (ids 50, 60), and unmatched ids fall back to
 * openTrialScreen. verifyAccess runs the matching resolver synchronously against stored purchase
 * and licence state, then reports permitted to an AccessListener. The asynchronous LicenseManager
 * callbacks, setPermitted and grantPermitted also write permitted, so its value depends on which
 * checks ran earlier in the process.
 */
package app.license;

import app.util.DebugConfig;
import app.util.DebugUtil;
import app.util.NavigationHelper;
import app.util.NetworkStatus;
import app.util.PackageVariant;
import app.util.SettingsStore;

import android.content.Context;
import android.content.Intent;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.n5.ui.scratchcard.UiScratchCardIntroActivity;
import com.tortafen.ui.UI30DaysTrial;
import com.tortafen.ui.UIDeclareActivity;
import com.tortafen.ui.UIGoogleStdTrial;
import com.tortafen.utility.auther.MarketLicenseCheck;
import com.tortafen.utility.auther.MarketLicenseCheckN5;

public abstract class AccessGate {

    /**
     * Receives the verdict of verifyAccess, which calls exactly one of the two methods per call,
     * on the caller's thread.
     */
    public interface AccessListener {
        void onDenied();
        void onGranted();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity, such as
     * an application context.
     */
    static void startMarketLicense(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MarketLicenseCheck.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Process-wide grant flag, false at class load; most resolver branches only ever set it to
     * true, so a grant from an earlier check stays in effect until setPermitted(false) or the 1014
     * branch of resolveAccess clears it.
     */
    public static boolean permitted = false;

    /**
     * Store-channel start path for variant 50: the network is checked first, then login state,
     * then whether the app was already launched.
     */
    static void checkAndStart(Context context, LicenseSync.TrialListener trialListener,
                              StartupHelper.StartupListener startupListener) {
        // All four values are read before any branch, so every lookup runs even when the device is
        // offline.
        boolean isNetworkOk = UtilityApi.isNetworkConnected(context);
        boolean alreadyLaunched = StartupHelper.isLaunched();
        boolean isLoggedIn = NavigationHelper.isLoggedIn(context);
        boolean prefEnabled = NavigationHelper.isEnabledInPrefs(context);

        // Offline always leads to the trial screen, whatever the login or launch state.
        if (!isNetworkOk) {
            openTrialScreen(context);
            return;
        }

        if (isLoggedIn && prefEnabled) {
            // The preference flag is set to false before the remote check starts, so it changes
            // even if no callback ever arrives.
            NavigationHelper.setPreferenceFlag(context, false);

            LicenseManager.checkLicense(context, new LicenseCallback() {

                @Override
                public void onAllowed() {
                    // permitted is set before UIDeclareActivity starts, so code run by that screen
                    // already sees the grant.
                    setPermitted(true);
                    Intent intent = UIDeclareActivity.createIntent(context);
                    context.startActivity(intent);
                    boolean logEnabled = DebugConfig.logEnabled;
                }

                @Override
                public void onDenied() {
                    boolean logEnabled = DebugConfig.logEnabled;
                    openTrialScreen(context);
                }

                @Override
                public void onResultCode(int code) {
                    // Any result code is handled like a denial and opens the trial screen.
                    openTrialScreen(context);
                    boolean logEnabled = DebugConfig.logEnabled;
                }

                @Override
                public void onBegin() {
                }

                @Override
                public void onComplete() {

                }

            });
        } else {
            // Neither logged in with the preference enabled: an earlier launch goes to the
            // registration check, otherwise the server trial status is fetched and reported to
            // trialListener.
            if (alreadyLaunched) {
                StartupHelper.checkRegistration(context, startupListener);
            } else {
                LicenseSync.fetchTrialStatus(context, trialListener);
            }

        }
    }

    // ─── checkAccess ─────────────────────────────────────────────────────────

    public static void checkAccess(Context context, LicenseSync.TrialListener trialListener,
                                   StartupHelper.StartupListener startupListener) {
        if (PackageVariant.ChannelCheck.isNotStore(context)) {
            checkScratchFlow(context, trialListener);
        } else {
            checkTrialFlow(context, trialListener, startupListener);
        }
    }

    private static void checkTrialFlow(Context context, LicenseSync.TrialListener trialListener,
                                       StartupHelper.StartupListener startupListener) {
        // Example: id 50 goes to checkAndStart, id 60 to the market licence activity, and any
        // other id, such as 0 or 1000, straight to the trial screen.
        int channelID = PackageVariant.getVariantId(context);
        if (channelID != 50 && channelID != 60) {
            openTrialScreen(context);
        } else if (channelID == 60) {
            startMarketLicense(context);
        } else {
            checkAndStart(context, trialListener, startupListener);
        }
    }

    private static void checkScratchFlow(Context context, LicenseSync.TrialListener trialListener) {
        // Unlisted ids, including 1000, open the trial screen.
        switch (PackageVariant.getVariantId(context)) {
            case 1005:
                TrialGate.checkTrialAccess(context);
                break;
            case 1006:
                TrialGate.startLicenseN5(context);
                break;
            case 1014:
                startScratchCard(context);
                break;
            default:
                openTrialScreen(context);
                break;
        }
    }

    static void startScratchCard(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UiScratchCardIntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY keeps the intro screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public static void openTrialScreen(Context context) {
        openTrialActivity(context);
    }

    static void openTrialActivity(Context context) {
        // Ids 50 and 1005 get UIGoogleStdTrial; every other id, for example 60 or 1006, gets
        // UI30DaysTrial.
        int channelID = PackageVariant.getVariantId(context);
        boolean isMobileEdition = (channelID == 50);
        boolean is100 = (PackageVariant.getVariantId(context) == 1005);

        Class<?> target = isMobileEdition || is100
                ? UIGoogleStdTrial.class
                : UI30DaysTrial.class;

        Intent intent = new Intent();
        intent.setClass(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    // ─── verifyAccess ────────────────────────────────────────────────────────

    public static void verifyAccess(Context context, AccessListener accessListener) {
        // Both resolvers read stored state synchronously, so the listener is called right after,
        // on the same thread, with the updated flag.
        if (PackageVariant.ChannelCheck.isNotStore(context)) {
            resolveAccess(context);
        } else {
            resolvePermission(context);
        }

        if (permitted) {
            accessListener.onGranted();
        } else {
            accessListener.onDenied();
        }
    }

    private static void resolvePermission(Context context) {
        int channelID = PackageVariant.getVariantId(context);
        // Variant 50 is granted if either stored purchase state or the licence holds; a licence
        // also records the check-once member flag and refreshes the voice permission.
        if (channelID == 50) {
            boolean isMarketSyncPaid = SettingsStore.GoogleStdMatsuPurchase.isGoogleStdMatsuState(context);
            boolean isGoogle3dQpPaid = SettingsStore.GoogleStdQpPurchase.isGoogleStdQpState(context);
            boolean isLicensed = LicenseManager.isLicensed(context);
            if (isGoogle3dQpPaid || isMarketSyncPaid || isLicensed) {
                permitted = true;

                if (isLicensed) {
                    SettingsStore.MemberLicensePrefs.setCheckMemberLicenseOnce(context, true);
                    LicenseManager.refreshVoiceAllowed(context);
                }
            }
        } else if (channelID == 60) {
            // Variant 60 is granted only by the stored pro purchase state; other ids leave
            // permitted unchanged.
            boolean hasTimeLicense = SettingsStore.GooglePurchaseStore.isGoogleProState(context);
            new StringBuilder().append("hasLicensePermission3D() :").append(hasTimeLicense);
            if (hasTimeLicense) {
                permitted = true;
            }
        }
    }

    private static void resolveAccess(Context context) {
        // Per-variant rules: 1000 registered, 1005 app enabled or licensed, 1006 pro purchase,
        // 1014 dispatch status; only the 1014 branch can set permitted back to false, and other
        // ids leave it unchanged.
        switch (PackageVariant.getVariantId(context)) {
            case 1000:
                if (RegisterChecker.RegisterStatus.isRegistered(context)) {
                    permitted = RegisterChecker.RegisterStatus.isRegistered(context);
                }
                break;
            case 1005:
                boolean appEnabled = NetworkStatus.isAppEnabled(context);
                boolean licensed = LicenseManager.isLicensed(context);

                if (appEnabled || licensed) {
                    permitted = true;

                    if (licensed) {
                        SettingsStore.MemberLicensePrefs.setCheckMemberLicenseOnce(context, true);
                        LicenseManager.refreshVoiceAllowed(context);
                    }
                }
                break;
            case 1006:
                boolean hasTimeLicense = SettingsStore.GooglePurchaseStore.isGoogleProState(context);
                new StringBuilder().append("hasLicensePermission3D() :").append(hasTimeLicense);
                if (hasTimeLicense) {
                    permitted = true;
                }
                break;
            case 1014:
                permitted = DispatchHelper.isStatusSuccess(DispatchHelper.getDispatchStatus(context));
                break;
        }
    }

    public static boolean hasPermission(Context context) {
        boolean result = false;
        // True when the Matsu purchase is stored, or when the variant is 60 and permitted is
        // already set. Example: variant 50 with permitted true but no Matsu purchase gives false.
        boolean isBoughtAnd98 = SettingsStore.GoogleStdMatsuPurchase.isGoogleStdMatsuState(context);
        boolean isBought3D = PackageVariant.getVariantId(context) == 60;
        boolean isBought3D98 = false;

        if (isBought3D && permitted) {
            isBought3D98 = true;
        }
        result = isBoughtAnd98 || isBought3D98;
        return result;
    }

    public static void setPermitted(boolean permitted) {
        AccessGate.permitted = permitted;
    }

    public static void grantPermitted() {
        AccessGate.permitted = true;
    }

    // ─── inner class ──────────────────────────────────────────────────────────

    public static abstract class TrialGate {

        static void startLicenseN5(Context context) {
            Intent intent = new Intent();
            intent.setClass(context, MarketLicenseCheckN5.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Unlike checkAndStart, branches only on login and the preference flag; when either is
         * missing it opens the trial screen instead of running registration or trial-status
         * checks.
         */
        static void checkTrialAccess(Context context) {
            DebugUtil.trace();
            boolean isNetworkOk = UtilityApi.isNetworkConnected(context);
            boolean isNetworkMobile = NetworkStatus.isMobileConnected(context);
            boolean prefEnabled = NavigationHelper.isEnabledInPrefs(context);
            boolean isLoggedIn = NavigationHelper.isLoggedIn(context);

            if (isLoggedIn && prefEnabled) {
                NavigationHelper.setPreferenceFlag(context, false);

                LicenseManager.checkLicense(context, new LicenseCallback() {

                    @Override
                    public void onAllowed() {
                        setPermitted(true);
                        Intent intent = UIDeclareActivity.createIntent(context);
                        context.startActivity(intent);
                        boolean logEnabled = DebugConfig.logEnabled;
                    }

                    @Override
                    public void onDenied() {
                        openTrialScreen(context);
                        boolean logEnabled = DebugConfig.logEnabled;
                    }

                    @Override
                    public void onResultCode(int code) {
                        boolean logEnabled = DebugConfig.logEnabled;
                        openTrialScreen(context);
                    }

                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else {
                openTrialScreen(context);
            }
        }

    }

}
