package app.ads

import android.content.Context
import app.ad.AdIdentifier
import app.ad.AdNaviManager
import app.adconfig.AdConfig
import app.config.WaveFilePaths
import app.util.FileUtils
import app.util.SettingsStore
import com.tortafen.navi.jni.EngineApi
import java.io.File

/**
 * The voice-guidance ad with tag 104: its time window, the user's switch and the ad voice file.
 */
object AdSupportChecker {

    private val adTag = AdIdentifier(104)

    @JvmStatic
    fun getInstance(): AdSupportChecker = this

    /** The ad voice file in the voice folder, or null when it is not on the device. */
    @JvmStatic
    fun getAdPath(context: Context?): String? {
        val path = FileUtils.joinPath(WaveFilePaths.getVoiceFolder(context), "TalkWavFile_Ad" + adTag.getId() + ".bin")
        return if (path != null && File(path).exists()) path else null
    }

    /** The device holds the ad voice. */
    @JvmStatic
    fun isSupported(context: Context?): Boolean = getAdPath(context) != null

    /** The ad's time window is open. */
    @JvmStatic
    fun isEnabled(context: Context): Boolean = AdManager.AdTiming.canShowAd(context, adTag)

    /** The user's switch for the ad voice. */
    @JvmStatic
    fun isFeatureEnabled(context: Context): Boolean = SettingsStore.AdExpirationPrefs.isVoicePreFixWordEnabled(context, adTag)

    @JvmStatic
    fun isAvailable(context: Context?): Boolean = context != null && isSupported(context) && isEnabled(context)

    @JvmStatic
    fun hasFullAccess(context: Context): Boolean = isAvailable(context)

    @JvmStatic
    fun applyConfig(context: Context, response: AdConfig?) {
        if (response == null) return
        // The same window handling as AdNaviManager.applyConfig.
        val matchedAd = AdManager.findMatchingAd(response, adTag)
        AdManager.AdTiming.saveShownTime(context, adTag, matchedAd?.getEndTime() ?: AdNaviManager.getEndTimeMillis())
        AdManager.AdTiming.removeShownTime(context, adTag, matchedAd?.getStartTime() ?: AdNaviManager.getStartTimeMillis())
    }

    /** Hands the engine the ad state: on only inside the window and with the user's switch on. */
    @JvmStatic
    fun reset(context: Context) {
        EngineApi.GUIDE_EnableADNavi(adTag.getId(), isEnabled(context) && isFeatureEnabled(context))
    }
}
