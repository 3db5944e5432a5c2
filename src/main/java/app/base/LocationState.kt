package app.base

import android.content.res.Resources
import android.location.Location
import app.res2.ResourceIds2
import java.util.Locale
import kotlin.math.abs

/**
 * [LocationState] — GPS 定點狀態單例。
 *
 * 負責
 *  - 快取 GPS 定點類型、經緯度、航向角、精確度等資訊
 *  - 格式化為文字、座標供顯示
 *  - 依角度取得十六方位方向文字
 */
object LocationState {
    /** 定點類型（0 時不更新航向角） */
    private var fixType = 0
    /** 航向角（度，-1 表示未知） */
    private var bearing = -1

    /** 水平精確度（公尺） */
    private var accuracy = 0
    /** 經度（度） */
    private var longitude = 0.0
    /** 緯度（度） */
    private var latitude = 0.0

    /**
     * 取得 GPS 精確度文字。
     */
    fun getAccuracyText(): String {
        return "" + accuracy
    }

    /**
     * 取得緯經度十進位文字（格式：`%.6f, %.6f`）。
     */
    fun getLatLngText(): String {
        // A fixed locale keeps the decimal format independent of the device locale.
        return String.format(Locale.TAIWAN, "%.6f", latitude) +
            ", " + String.format(Locale.TAIWAN, "%.6f", longitude)
    }

    /**
     * 取得經緯度座標文字（經度在前：`E/W 經度, N/S 緯度`，各取小數四位）。
     */
    fun getCoordinatesText(): String {
        // Zero takes E or N, since only values below zero pick W or S. Example: longitude
        // -122.41942 gives "W122.4194".
        return String.format(Locale.TAIWAN, "%c%.4f", if (longitude >= 0) 'E' else 'W', abs(longitude)) +
            ", " + String.format(Locale.TAIWAN, "%c%.4f", if (latitude >= 0) 'N' else 'S', abs(latitude))
    }

    /**
     * 依角度取得十六方位方向名稱。
     *
     * @param res [Resources] 以載入字串資源
     * @param degree 角度值（0–360，-1 表示未知）
     * @return 方向字串
     */
    fun getDirectionName(res: Resources, degree: Int): String {
        // -1 is the same unknown marker that bearing starts with.
        if (degree == -1) {
            return "- -"
        }
        // Adding 11 centres sector 0 on north. Examples: 0 gives 11/22.5 = 0.48, index 0; 349
        // wraps to 0, index 0; 12 gives 23/22.5 = 1.02, index 1; 360 gives 11, index 0.
        return res.getString(
            when (((degree + 11) % 360 / 22.5f).toInt()) {
                0 -> ResourceIds2.direction0
                1 -> ResourceIds2.direction1
                2 -> ResourceIds2.direction2
                3 -> ResourceIds2.direction3
                4 -> ResourceIds2.direction4
                5 -> ResourceIds2.direction5
                6 -> ResourceIds2.direction6
                7 -> ResourceIds2.direction7
                8 -> ResourceIds2.direction8
                9 -> ResourceIds2.direction9
                10 -> ResourceIds2.direction10
                11 -> ResourceIds2.direction11
                12 -> ResourceIds2.direction12
                13 -> ResourceIds2.direction13
                14 -> ResourceIds2.direction14
                15 -> ResourceIds2.direction15
                else -> 0
            }
        )
    }

    /**
     * 取得航向角（度）。
     *
     * @return 航向角（-1 表示未知）
     */
    fun getBearing(): Int {
        return bearing
    }

    /**
     * 取得 GPS 定點類型文字。
     */
    fun getFixTypeText(): String {
        return "" + fixType
    }

    /**
     * 更新 GPS 定點資訊。
     *
     * @param fixType 定點類型
     * @param location 定點物件（null 表示不更新）
     * @param accuracyLocation 精確度定點（null 表示不更新）
     * @param isVaild 為 false 時精確度歸零
     */
    fun update(fixType: Int, location: Location?, accuracyLocation: Location?, isVaild: Boolean) {
        this.fixType = fixType
        if (location != null) {
            if (fixType != 0) {
                // Bearing is kept from the previous fix while fixType is 0; position still
                // updates. toInt truncates, so 359.9 becomes 359.
                bearing = location.bearing.toInt()
            }
            longitude = location.longitude
            latitude = location.latitude
        }
        if (accuracyLocation != null) {
            // Truncated to whole metres, so 4.9 becomes 4.
            accuracy = accuracyLocation.accuracy.toInt()
        }
        // Runs last, so an invalid update zeroes accuracy even when accuracyLocation was just
        // applied.
        if (!isVaild) {
            accuracy = 0
        }
    }
}
