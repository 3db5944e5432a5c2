package app.ads

import app.adconfig.AdWindow
import app.adconfig.AdConfig
import android.content.Context
import app.ad.AdIdentifier
import app.ad.AdNaviManager
import app.ad.PromoManager
import app.ad.TrialManager
import app.api.ServerApi
import app.util.SettingsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdManager {

    /**
     * Return the AdWindow whose id matches the identifier's id
     */
    @JvmStatic
    fun findMatchingAd(response: AdConfig?, adValue: AdIdentifier): AdWindow? {
        // If response is null then return null as well
        if (response == null) return null
        // A missing entry list gives null, the same as finding no match.
        val list = response.getEntries() ?: return null
        for (entry in list) {
            // The first entry with an equal id wins, so later duplicates are never returned.
            if (entry?.getId() == adValue.getId()) return entry
        }
        return null
    }

    /**
     * Load the ad response from the server on the IO dispatcher
     */
    private suspend fun loadAdInBackground(context: Context): AdConfig {
        // The server call runs on the IO dispatcher, then resumes on the caller's dispatcher,
        // which is Main when called from preloadAds.
        return withContext(Dispatchers.IO) {
            ServerApi.NaviKingAdApi.getNaviKingAd(context)
        }
    }

    /**
     * Check if any feature ad manager is enabled
     */
    @JvmStatic
    fun hasAd(context: Context): Boolean {
        // Check each feature ad manager
        return AdSupportChecker.getInstance().isEnabled(context) || AdNaviManager.getInstance().isAdEnabled(context)
    }

    /**
     * Apply the ad response to each feature ad manager
     */
    private fun saveAdResults(context: Context, response: AdConfig) {
        // Apply to each feature ad manager
        AdSupportChecker.getInstance().applyConfig(context, response)
        AdNaviManager.getInstance().applyConfig(context, response)
        TrialManager.getInstance().applyConfig(context, response)
        PromoManager.getInstance().applyConfig(context, response)
    }


    /**
     * Returns at once. The launched job runs in a new Main scope that is not cancelled by any
     * lifecycle.
     */
    @JvmStatic
    fun preloadAds(context: Context) {
        // Fetch a new set of ads from the server
        CoroutineScope(Dispatchers.Main).launch {
            // Fetch the ad response from the server
            val response = loadAdInBackground(context)
            // On a failed response every manager is reset, so no config from an earlier response
            // stays applied.
            if (!response.isSuccess()) {
                removeAllAds(context)
                return@launch
            }

            // Apply the ads to the feature ad managers
            saveAdResults(context, response)
            removeAllAds(context)
        }
    }

    /**
     * Reset each feature ad manager
     */
    @JvmStatic
    private fun removeAllAds(context: Context) {
        // Reset each feature ad manager
        AdSupportChecker.getInstance().reset(context)
        AdNaviManager.getInstance().refresh(context)
        TrialManager.getInstance().init(context)
        PromoManager.getInstance().reset(context)
    }

    /**
     * Handles ad display timing using start time and expired time.
     */
    object AdTiming {

        /**
         * Helper for isInTimeWindow()
         */
        private fun isInRange(value: Long, end: Long, start: Long): Boolean {
            // Both ends are inclusive. With start 1000 and end 2000, both 1000 and 2000 count as
            // inside, but 2001 does not.
            return start <= value && value <= end
        }

        /**
         * Check if ad can be shown right now
         */
        @JvmStatic
        fun canShowAd(context: Context, adActivityValue: AdIdentifier): Boolean {
            // Uses the wall clock, so changing the device time moves an ad into or out of its
            // window.
            val currentTime = System.currentTimeMillis()
            return isInTimeWindow(context, adActivityValue, currentTime)
        }

        /**
         * Check if compareTime lies between the ad's start time and expired time
         *
         * @return if ad should still be shown
         */
        private fun isInTimeWindow(context: Context, adValue: AdIdentifier, compareTime: Long): Boolean {
            // Get the current ad's start time, or the default start time
            val shownTime = SettingsStore.AdExpirationPrefs.getAdStartTime(context, adValue, AdNaviManager.getStartTimeMillis())
            // Get the expired time
            val expiredTimeMillis = SettingsStore.AdExpirationPrefs.getAdExpiredTime(context, adValue)

            // Arguments go in (value, end, start) order to match isInRange's parameter order.
            return isInRange(compareTime, expiredTimeMillis, shownTime)
        }

        /**
         * Store the given value as the ad's expired time
         */
        @JvmStatic
        fun saveShownTime(context: Context, adActivityValue: AdIdentifier, value: Long) {
            // Add the value as the expired time
            SettingsStore.AdExpirationPrefs.setAdExpiredTime(context, adActivityValue, value)
        }

        /**
         * Store the given value as the ad's start time
         */
        @JvmStatic
        fun removeShownTime(context: Context, adActivityValue: AdIdentifier, value: Long) {
            // Add the value as the start time
            SettingsStore.AdExpirationPrefs.setAdStartTime(context, adActivityValue, value)
        }

        /**
         * This is the upper bound that canShowAd checks against.
         */
        fun getWindowEnd(context: Context, adActivityValue: AdIdentifier): Long {
            return SettingsStore.AdExpirationPrefs.getAdExpiredTime(context, adActivityValue)
        }
    }
}
