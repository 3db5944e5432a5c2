package app.voice

/**
 * Number rules for spoken addresses. The map data writes road and section numbers in Chinese
 * numerals (建國一路, 忠孝西路一段) and house, lane and alley numbers in digits (50號, 3巷),
 * while recognition gives either form.
 */
object RoadNameRules {
    private const val CHINESE_DIGITS = "零一二三四五六七八九"
    private val roadSuffixes = listOf("路", "街", "大道", "段", "巷", "弄", "號")
    private val chineseUnits = mapOf('十' to 10, '百' to 100, '千' to 1000)

    /** A road word is a number written in digits, half- or full-width. */
    fun isRoadWord(word: String): Boolean {
        return word.isNotEmpty() && word.all { toDigit(it) >= 0 }
    }

    /** Digits become Chinese numerals, as road names are written: "1" gives "一", "12" gives "十二". */
    fun abbreviate(number: String): String {
        val value = number.map { toDigit(it) }.fold(0) { acc, d -> if (d < 0) acc else acc * 10 + d }
        return toChinese(value)
    }

    /**
     * Numbers before 段, 路 and 街 are written in Chinese numerals, numbers before 巷, 弄 and 號 in
     * digits: "忠孝西路1段五十號" gives "忠孝西路一段50號".
     */
    fun normalize(text: String): String {
        val result = StringBuilder()
        var idx = 0
        while (idx < text.length) {
            var end = idx
            while (end < text.length && isNumberChar(text[end])) end++
            if (end == idx) {
                result.append(text[idx])
                idx++
                continue
            }
            val number = text.substring(idx, end)
            val unit = if (end < text.length) text[end] else ' '
            result.append(
                when (unit) {
                    '段', '路', '街' -> if (isRoadWord(number)) abbreviate(number) else number
                    '巷', '弄', '號' -> if (isRoadWord(number)) number else chineseToDigits(number)
                    else -> number
                }
            )
            idx = end
        }
        return result.toString()
    }

    fun hasRoadSuffix(word: String): Boolean {
        return roadSuffixes.any { word.endsWith(it) }
    }

    private fun isNumberChar(c: Char): Boolean {
        return toDigit(c) >= 0 || CHINESE_DIGITS.indexOf(c) >= 0 || chineseUnits.containsKey(c)
    }

    private fun toDigit(c: Char): Int {
        return when (c) {
            in '0'..'9' -> c - '0'
            in '０'..'９' -> c - '０'
            else -> -1
        }
    }

    private fun chineseToDigits(number: String): String {
        // Without unit characters the numerals are read digit by digit: "一二三" gives "123".
        if (number.none { chineseUnits.containsKey(it) }) {
            return number.map { c -> if (toDigit(c) >= 0) toDigit(c) else CHINESE_DIGITS.indexOf(c) }.joinToString("")
        }
        var total = 0
        var digit = -1
        for (c in number) {
            val unit = chineseUnits[c]
            if (unit != null) {
                // A unit with no digit before it counts one: "十五" is 15.
                total += (if (digit < 0) 1 else digit) * unit
                digit = -1
            } else {
                digit = if (toDigit(c) >= 0) toDigit(c) else CHINESE_DIGITS.indexOf(c)
            }
        }
        if (digit > 0) total += digit
        return total.toString()
    }

    private fun toChinese(value: Int): String {
        if (value < 10) return CHINESE_DIGITS[value].toString()
        if (value >= 10000) return value.toString()
        val result = StringBuilder()
        var rest = value
        var pendingZero = false
        for ((unit, name) in listOf(1000 to "千", 100 to "百", 10 to "十")) {
            val d = rest / unit
            rest %= unit
            if (d == 0) {
                if (result.isNotEmpty()) pendingZero = true
                continue
            }
            if (pendingZero) result.append('零')
            pendingZero = false
            // Ten to nineteen are said without the leading one: 十二.
            if (!(unit == 10 && d == 1 && result.isEmpty())) result.append(CHINESE_DIGITS[d])
            result.append(name)
        }
        if (rest > 0) {
            if (pendingZero) result.append('零')
            result.append(CHINESE_DIGITS[rest])
        }
        return result.toString()
    }
}
