/*
 * Tracks the promotion window for ad tag 112 and answers whether the promotion may be shown.
 * isAvailable combines platform ad support from AdSupportChecker with the Airwaves-theme switch in
 * settings. isPromoActive also requires that switch, but replaces the support check with a
 * store-channel check and AdTiming's verdict for the tag. applyConfig writes the window from a
 * server AdConfig into AdTiming, or a fixed GMT window when no entry matches.
 */
package app.ad;

import app.adconfig.AdConfig;
import app.adconfig.AdWindow;
import app.util.PackageVariant;
import app.util.SettingsStore;
import app.ads.AdManager;
import app.ads.AdSupportChecker;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class TrialManager {

    private static TrialManager instance;
    /**
     * Passed to every AdTiming and findMatchingAd call here, so all timing entries this class
     * writes and reads share one key.
     */
    private static AdIdentifier trialTag = new AdIdentifier(112);

    public static TrialManager getInstance() {
        if (instance == null) {
            instance = new TrialManager();
        }
        return instance;
    }

    public void init(Context context) {
    }

    public static long getStartTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Built in GMT with zero-based months. The end helper uses 23:59:59, so the window
        // includes the whole of its last day.
        calendar.set(2024, 5, 26, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    public static long getEndTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.set(2024, 6, 30, 23, 59, 59);
        return calendar.getTimeInMillis();
    }

    public static boolean isAvailable(Context context) {
        boolean canShowAd = AdSupportChecker.getInstance().isSupported(context);
        boolean isPromoThemeOpen = SettingsStore.NewFeaturePrefs.isAirwavesThemeOpen(context);
        return canShowAd && isPromoThemeOpen;
    }

    public static boolean isPromoActive(Context context) {
        // Non-store channels never see the promotion, whatever the timing or settings say.
        if(PackageVariant.ChannelCheck.isNotStore(context)) return false;
        boolean canShowAd = AdManager.AdTiming.canShowAd(context, trialTag);
        boolean isPromoThemeOpen = SettingsStore.NewFeaturePrefs.isAirwavesThemeOpen(context);
        return canShowAd && isPromoThemeOpen;
    }

    public long getEndTime() {
        return getEndTimeMillis();
    }

    public boolean isAdEnabled(Context context) {
        return AdManager.AdTiming.canShowAd(context, trialTag);
    }

    public void applyConfig(Context context, AdConfig response) {
        // A null config leaves the stored timing as it is.
        if (response == null) return;

        AdWindow matchedAd = AdManager.findMatchingAd(response, trialTag);
        // Without a matching entry the fixed window is stored; a match overrides both start and
        // end.
        long adStartTime = getStartTimeMillis();
        long adEndTime = getEndTime();

        if (matchedAd != null) {
            adStartTime = matchedAd.getStartTime();
            adEndTime = matchedAd.getEndTime();
        }

        // The end time is saved first, and the entry keyed by the start time is removed after it.
        AdManager.AdTiming.saveShownTime(context, trialTag, adEndTime);
        AdManager.AdTiming.removeShownTime(context, trialTag, adStartTime);
    }
}
