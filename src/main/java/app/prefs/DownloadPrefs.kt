package app.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The total length and the address of the download in progress, kept under the same keys that
 * FileDownloadTask uses, so a download can resume after the process restarts.
 */
class DownloadPrefs {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE)

    fun getSavedLength(context: Context): Long = prefs(context).getLong("DownloadTotalLength", 0)

    fun setSavedLength(context: Context, length: Long) {
        prefs(context).edit().putLong("DownloadTotalLength", length).commit()
    }

    fun getSavedUrl(context: Context): String? = prefs(context).getString("DownloadURL", null)

    fun setSavedUrl(context: Context, url: String) {
        prefs(context).edit().putString("DownloadURL", url).commit()
    }
}
