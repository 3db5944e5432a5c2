/*
 * Reads the first release note from a JSON array file in an asset pack, and turns a byte count
 * into a percentage rounded to tenths.
 */
package app.util

import app.model.ReleaseNote
import com.google.android.play.core.assetpacks.AssetPackLocation
import com.google.gson.Gson
import java.io.File
import java.io.IOException

object ReleaseNotes {
    @JvmStatic
    @Throws(IOException::class)
    fun loadReleaseNotes(assetPackPath: AssetPackLocation, filename: String): ReleaseNote? {
        val f = File(assetPackPath.assetsPath(), filename)
        if (!f.exists()) {
            return null
        }
        val json = f.readText(Charsets.UTF_8)
        return Gson().fromJson(json, Array<ReleaseNote>::class.java)?.firstOrNull()
    }

    fun calculatePercent(written: Long, total: Long): Float {
        if (total <= 0L) return 0.0f
        if (written < 0L) return 0.0f

        // Rounds half up to tenths. For example, written 1 and total 3 give (1000 + 1) / 3 = 333,
        // which is 33.3. A written value above total is capped, giving 100.
        val percentTimes10 = (written.coerceAtMost(total) * 1000 + total / 2L) / total

        return (percentTimes10 / 10f).coerceIn(0f, 100f)
    }

}
