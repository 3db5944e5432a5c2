package app.ad;

import app.adconfig.AdConfig;
import app.adconfig.AdWindow;
import app.ads.AdManager;
import app.util.SettingsStore;

import android.content.Context;

/**
 * Lazily created singleton for the coupon promotion with tag 113: its time window and the coupon
 * text the member has been given.
 */
public class PromoManager {

    private static PromoManager instance;
    private static final AdIdentifier promoTag = new AdIdentifier(113);

    public static PromoManager getInstance() {
        if (instance == null) {
            instance = new PromoManager();
        }
        return instance;
    }

    public boolean isEnabled(Context context) {
        return AdManager.AdTiming.canShowAd(context, promoTag);
    }

    /** The stored coupon code, or an empty string when none is stored. */
    public String getCouponText(Context context) {
        String code = SettingsStore.PoutmPrefs.getPoutmTm(context);
        return code == null ? "" : code;
    }

    public void applyConfig(Context context, AdConfig response) {
        // The same window handling as AdNaviManager.applyConfig; without a matching window the
        // promotion's window is left closed.
        if (response == null) return;
        AdWindow matchedAd = AdManager.findMatchingAd(response, promoTag);
        if (matchedAd == null) return;
        AdManager.AdTiming.saveShownTime(context, promoTag, matchedAd.getEndTime());
        AdManager.AdTiming.removeShownTime(context, promoTag, matchedAd.getStartTime());
    }

    /** Like TrialManager.init: the window is read when asked, so nothing is handed on. */
    public void reset(Context context) {
    }
}
