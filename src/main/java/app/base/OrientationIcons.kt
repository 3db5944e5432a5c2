/*
 * Returns the six compass drawable IDs for the current screen orientation; RadioIconAdapter calls
 * getIcons both for its item count and for each row's image, and every branch returns six entries.
 */
package app.base

import android.content.Context
import app.res2.DrawableRes

/**
 * [OrientationIcons] — 因應螢幕方向提供對應的圖標陣列。
 *
 * - 橫向（Landscape）：6 張圖標（[DrawableRes.compassLandscape1]-[DrawableRes.compassLandscape6]）
 * - 其他方向：6 張圖標（[DrawableRes.compassPortrait1]-[DrawableRes.compassPortrait6]）
 *
 * 由 [RadioIconAdapter] 呼叫取得當前方向對應的圖標集。
 */
object OrientationIcons {
    /**
     * 依目前 [Configuration.orientation] 回傳對應的圖標陣列。
     *
     * @param context 用於取得 [Resources.getConfiguration] 與方向資訊
     * @return 6 個 [DrawableRes] 資源 ID 組成的 IntArray
     */
    fun getIcons(context: Context): IntArray {
        // Read from the live configuration on each call, so after a rotation the next call already
        // returns the other set.
        val orientation: Int = context.resources.configuration.orientation
        // 1 is Configuration.ORIENTATION_PORTRAIT; portrait gets the portrait set in the else
        // branch below.
        return if (orientation != 1) {
            // 2 is ORIENTATION_LANDSCAPE; any other value, such as 0 (undefined), also falls back
            // to the portrait set.
            if (orientation != 2) {
                intArrayOf(
                    DrawableRes.compassPortrait1,
                    DrawableRes.compassPortrait2,
                    DrawableRes.compassPortrait3,
                    DrawableRes.compassPortrait4,
                    DrawableRes.compassPortrait5,
                    DrawableRes.compassPortrait6
                )
            } else {
                // Only value 2 reaches the landscape drawables, listed in the same 1-to-6 order as
                // the portrait set.
                intArrayOf(
                    DrawableRes.compassLandscape1,
                    DrawableRes.compassLandscape2,
                    DrawableRes.compassLandscape3,
                    DrawableRes.compassLandscape4,
                    DrawableRes.compassLandscape5,
                    DrawableRes.compassLandscape6
                )
            }
        } else {
            intArrayOf(
                DrawableRes.compassPortrait1,
                DrawableRes.compassPortrait2,
                DrawableRes.compassPortrait3,
                DrawableRes.compassPortrait4,
                DrawableRes.compassPortrait5,
                DrawableRes.compassPortrait6
            )
        }
    }
}
