/*
 * Holds download details for one app, filled either from constructor arguments or from a JSON
 * object. getPreferredUrl then picks the first link that is not blank.
 */
package app.download

import org.json.JSONException
import org.json.JSONObject

class AppInfo(
    var website: String? = null,
    var category: Int = 0,
    var version: String? = null,
    var sizeBytes: Long = 0L,
    var intro: String? = null,
    var highSpeedUrl: String? = null,
    var lowSpeedUrl: String? = null
) {

    companion object {}

    constructor(json: JSONObject?) : this() {
        if (json == null) return
        try {
            version = json.optString("Version", null)
            website = json.optString("Website", null)
            // "RealSizeLong" wins unless it is missing or JSON null, in which case "Size" (or 0)
            // is used; a value that cannot be read as a long throws and leaves the later fields at
            // their defaults.
            sizeBytes = json.getLongOrDefault("RealSizeLong", json.optLong("Size", 0L))
            category = json.optInt("Cate", 0)
            intro = json.optString("Intro", null)
            lowSpeedUrl = json.optString("Website_LowSpeed", "")
            highSpeedUrl = json.optString("Website_HighSpeed", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Checks highSpeedUrl, then lowSpeedUrl, then website, and returns the first one that is not
     * blank, so an empty string from JSON is skipped like null.
     */
    fun getPreferredUrl(): String? {
        return when {
            !highSpeedUrl.isNullOrBlank() -> highSpeedUrl
            !lowSpeedUrl.isNullOrBlank() -> lowSpeedUrl
            !website.isNullOrBlank() -> website
            else -> null
        }
    }
}
