/*
 * Keeps the engine's ad-navigation switch for ad tag 102 in step with the ad timing held by
 * AdManager. refresh asks AdTiming whether the ad may show. If it may, the stored voice-prefix
 * setting goes to EngineApi unchanged; if not, the setting is first cleared to false and then
 * passed. applyConfig writes a start and end time from a server AdConfig into AdTiming, falling
 * back to a fixed GMT window when the config has no matching entry.
 */
package app.ad;

import app.adconfig.AdConfig;
import app.adconfig.AdWindow;
import app.util.SettingsStore;
import app.ads.AdManager;

import android.content.Context;

import com.tortafen.navi.jni.EngineApi;

import java.util.Calendar;
import java.util.TimeZone;

public class AdNaviManager {

    /**
     * Created lazily by getInstance on its first call and then reused for every later call.
     */
    private static AdNaviManager instance;

    private static final AdIdentifier adTag = new AdIdentifier(102);

    public static AdNaviManager getInstance() {
        if (instance == null) {
            instance = new AdNaviManager();
        }
        return instance;
    }

    private void updateAdState(Context context) {
        boolean canAdShow = AdManager.AdTiming.canShowAd(context, adTag);
        if (canAdShow) {
            enableAdNavi(context);
        } else {
            initAdNavi(context);
        }
    }

    /**
     * Writes false to the voice-prefix setting before reading it back, so the engine receives
     * whatever the store holds for adTag after that reset.
     */
    private void initAdNavi(Context context) {
        SettingsStore.AdExpirationPrefs.setVoicePreFixWord(context, new AdIdentifier(102), false);
        EngineApi.GUIDE_EnableADNavi(102, SettingsStore.AdExpirationPrefs.isVoicePreFixWordEnabled(context, adTag));
    }

    private void enableAdNavi(Context context) {
        EngineApi.GUIDE_EnableADNavi(102, SettingsStore.AdExpirationPrefs.isVoicePreFixWordEnabled(context, adTag));
    }

    public void refresh(Context context) {
        updateAdState(context);
    }

    public long getEndTime() {
        return getEndTimeMillis();
    }

    public boolean isAdEnabled(Context context) {
        return AdManager.AdTiming.canShowAd(context, adTag);
    }

    public void applyConfig(Context context, AdConfig response) {
        // A null config leaves the stored timing untouched.
        if (response == null) return;

        AdWindow matchedAd = AdManager.findMatchingAd(response, adTag);
        // Defaults to the fixed window from the static helpers; a matching AdWindow replaces both
        // ends.
        long adStartTime = getStartTimeMillis();
        long adEndTime = getEndTime();

        if (matchedAd != null) {
            adStartTime = matchedAd.getStartTime();
            adEndTime = matchedAd.getEndTime();
        }

        // The end time is saved first and the entry keyed by the start time is removed after; both
        // calls use adTag.
        AdManager.AdTiming.saveShownTime(context, adTag, adEndTime);
        AdManager.AdTiming.removeShownTime(context, adTag, adStartTime);
    }

    public static long getStartTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        // Fields are set in GMT, so the result does not depend on the device time zone. Calendar
        // months are zero-based, so the month argument is one less than the calendar month.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.set(2016, 11, 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    public static long getEndTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.set(2017, 11, 31, 16, 0, 0);
        return calendar.getTimeInMillis();
    }
}
