/*
 * Holds six LTE signal integers and builds them from a text line. Parser.parse splits the line on
 * single spaces, ignores token 0, and passes tokens 1 to 6 in order through extractValue.
 * extractValue keeps the text after the first '='. empty returns an all-zero instance.
 */
package app.network

import com.google.gson.annotations.SerializedName

class LteSignalInfo(
    @SerializedName("signal_strength")
    val signalStrength: Int,
    @SerializedName("lteEsrp")
    val esrp: Int,
    @SerializedName("rsrq")
    val rsrq: Int,
    @SerializedName("rssnr")
    val rssnr: Int,
    @SerializedName("cqi")
    val cqi: Int,
    @SerializedName("timing_advance")
    val timingAdvance: Int
) {
        /**
         * Leaves out rssnr and prints esrp under the label Rsrp.
         */
        override fun toString(): String {
            return "SS=" + signalStrength + ",Rsrp=" + esrp + ",Rsrq=" + rsrq + ",mCqi=" + cqi + ",Time=" + timingAdvance
        }

    object Parser {
        /**
         * 解析以空格分隔的 "key=value" 字符串，依次取第 2 至第 7 项的值
         * @param signalStr 输入字符串
         * @return 包含解析后数据的 LteSignalInfo 对象，输入为 null 时返回 null
         */
        fun parse(signalStr: String?): LteSignalInfo? {
            if (null == signalStr) {
                return null
            }
            // 使用空格作为分隔符
            val parts = signalStr.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // For "hdr a=-90 b=-100 c=-10 d=5 e=3 f=1" the values are signalStrength -90, esrp
            // -100, rsrq -10, rssnr 5, cqi 3 and timingAdvance 1. Fewer than seven tokens throws
            // an index exception, and a value that is not an integer throws NumberFormatException.
            // Repeated inner spaces yield empty tokens that shift the positions.
            return LteSignalInfo(
                    signalStrength = extractValue(parts[1]).toInt(),
                    esrp = extractValue(parts[2]).toInt(),
                    rsrq = extractValue(parts[3]).toInt(),
                    rssnr = extractValue(parts[4]).toInt(),
                    cqi = extractValue(parts[5]).toInt(),
                    timingAdvance = extractValue(parts[6]).toInt()
            )
        }

        // 辅助方法：从 "key=value" 格式中提取等号后的值
        fun extractValue(data: String): String {
            // With no '=', indexOf gives -1, so the whole token is returned.
            val equalsIndex = data.indexOf("=")
            return data.substring(equalsIndex + 1, data.length)
        }

        // 工厂方法：返回一个带有默认值的 LteSignalInfo
        fun empty(): LteSignalInfo {
            return LteSignalInfo(0, 0, 0, 0, 0, 0)
        }
    }
}
