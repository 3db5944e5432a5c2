package voicecommand

/**
 * The app screens a spoken "open" command can name, each by the words that call it.
 */
enum class AppFunction(private vararg val names: String) {
    KMPT("即時路況", "路況", "國道"),
    REAL_TIME_OIL("即時油價", "油價"),
    PARKING("停車場", "停車"),
    GAS_STATION("加油站"),
    TOILET("洗手間", "廁所"),
    TRAVEL("旅遊", "行程"),
    NAVI("導航", "地圖"),
    OTHER;

    companion object {
        /** The first function one of whose words the name contains; OTHER when none. */
        @JvmStatic
        fun fromName(name: String?): AppFunction {
            if (name.isNullOrEmpty()) return OTHER
            return entries.firstOrNull { function -> function.names.any { name.contains(it) } } ?: OTHER
        }
    }
}
