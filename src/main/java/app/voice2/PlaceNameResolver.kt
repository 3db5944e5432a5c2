package app.voice2

/**
 * Finds a freeway named in recognised text, for the real-time traffic (camera) screen, which opens
 * the road whose name the returned text contains: "國道一號", "國一" and "中山高" all give "國道1號".
 */
class PlaceNameResolver {
    private val numerals = "一二三四五六七八九十"
    private val aliases = mapOf("中山高" to 1, "北二高" to 3, "二高" to 3, "北宜高" to 5, "中二高" to 3)

    /** Returns the freeway's name, or "" when the text names none. */
    fun resolve(text: String): String {
        for ((alias, number) in aliases) {
            if (text.contains(alias)) return roadName(number)
        }
        val match = Regex("國道?([0-9]{1,2}|[一二三四五六七八九十]{1,2})號?").find(text) ?: return ""
        val number = toNumber(match.groupValues[1])
        return if (number in 1..10) roadName(number) else ""
    }

    private fun toNumber(text: String): Int {
        text.toIntOrNull()?.let { return it }
        // 十 alone is ten and 十一 eleven; other numerals are single digits.
        if (text[0] == '十') return 10 + (if (text.length > 1) numerals.indexOf(text[1]) + 1 else 0)
        return numerals.indexOf(text[0]) + 1
    }

    private fun roadName(number: Int): String = "國道${number}號"
}
