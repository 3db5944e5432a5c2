/*
 * Turns recognised speech text into an Action value for the navigation app. parse is the entry
 * point. It optionally rewrites the text with a ReplaceTable, then tries these stages in order: a
 * place-name lookup, keyword-based app commands, exact control phrases, and a road intersection
 * ending in 口. If none match, it falls back to a Search. The address helpers split text into units
 * ending at 路, 段, 巷, 街, 弄 or 號 and rejoin them, and normalizeRoadWords chains them to abbreviate
 * and normalise road text through RoadNameRules. The only mutable state is replaceTable, so
 * loadReplaceTable must run before parse for replacements to apply.
 */
package app.voice

import android.content.Context
import app.voice2.CommandId
import app.voice2.CommandMatcher
import app.voice2.PlaceNameResolver

/**
 * 功能：將語音辨識後的文字轉成可執行指令
 *
 */

class VoiceCommandParser() {
    /**
     * Stays null until loadReplaceTable runs; while it is null, parse uses the text exactly as
     * heard.
     */
    private var replaceTable : ReplaceTable? = null
    /**
     * Serves both as the list of phrases stripped from search text and as the test for whether a
     * search is nearby.
     */
    private val nearbyWords = listOf("附近的", "周邊的", "最近的", "週邊的")
    private val commandMatcher = CommandMatcher()
    private val placeNameResolver = PlaceNameResolver()

    /**
     * 語音辨識到導航有關的指令轉換
     */
    private fun parseNavigationAction(rawData: String) : Action {
        // The matched command's keys are stripped from the text before the remainder is used, so
        // only the target part of the utterance survives; a null match or any other command id
        // gives UnknownAction.
        val keywordInfo = commandMatcher.findActionContaining(rawData)
        return when (keywordInfo?.commandId) {
            CommandId.OPEN -> {
                val keyword = removeNearbyWords(rawData, keywordInfo!!.keys)
                // For OPEN, a remainder that resolves to a place yields real-time traffic for that
                // place; otherwise the remainder itself is taken as the app name to open.
                val realtimeTarget = placeNameResolver.resolve(keyword)
                if (realtimeTarget.isNotEmpty()) {
                    Action.AppAction("即時路況", realtimeTarget, true)
                } else {
                    Action.AppAction(keyword, "", true)
                }
            }
            CommandId.CLOSE -> {
                val name = removeNearbyWords(rawData, keywordInfo!!.keys)
                Action.AppAction(name, "", false)
            }
            CommandId.SEARCH -> {
                val input = removeNearbyWords(rawData, keywordInfo!!.keys)
                // The remainder goes back through the whole parse pipeline, including another
                // ReplaceTable pass, so a search phrase can still end up as an app, control,
                // intersection or Search action.
                parse(input)
            }
            else -> Action.UnknownAction()
        }
    }

    private fun parseControlAction(rawData: String): Action {
        // This stage needs an exact match, unlike the containment lookup in parseNavigationAction,
        // and maps each id to a fixed action; the Boolean flags encode direction, e.g. true means
        // home, goto, redo, previous, back to navigation, zoom in or mute.
        val commandInfo = commandMatcher.findNaviExact(rawData)
        return when(commandInfo?.commandId) {
            CommandId.GO_HOME -> Action.HomeOrOffice(true)
            CommandId.GO_OFFICE -> Action.HomeOrOffice(false)
            CommandId.GOTO -> Action.NaviAction(true)
            CommandId.CANCEL -> Action.NormalAction(false)
            CommandId.STOP_NAVI -> Action.NaviAction(false)
            CommandId.REDO -> Action.NormalAction(true)
            CommandId.PREVIOUS -> Action.ItemAction(true)
            CommandId.NEXT -> Action.ItemAction(false)
            // Prefix indexes are zero-based: PREFIX_1 maps to 0 and PREFIX_3 to 2.
            CommandId.PREFIX_1 -> Action.Prefix(0)
            CommandId.PREFIX_2 -> Action.Prefix(1)
            CommandId.PREFIX_3 -> Action.Prefix(2)
            CommandId.BACK_SYSTEM -> Action.SystemAction(false)
            CommandId.BACK_NAVI -> Action.SystemAction(true)
            CommandId.ADD_WAYPOINT -> Action.ChangeTarget(RouteEditStatus.ADD_WAYPOINT)
            CommandId.REPLACE_DEST -> Action.ChangeTarget(RouteEditStatus.REPLACE_DEST)
            CommandId.EXTEND_DEST -> Action.ChangeTarget(RouteEditStatus.EXTEND_DEST)
            CommandId.ZOOM_IN -> Action.Zoom(true)
            CommandId.ZOOM_OUT -> Action.Zoom(false)
            CommandId.CHANGE_MAP_MODE -> Action.MapModeChange()
            CommandId.UNMUTE -> Action.Mute(false)
            CommandId.MUTE -> Action.Mute(true)
            // These two open an app with an empty value, whereas the OPEN branch may carry a
            // resolved place name.
            CommandId.REALTIME_OIL -> Action.AppAction("即時油價", "", true)
            CommandId.TMC -> Action.AppAction("即時路況", "", true)
            else -> Action.UnknownAction()
        }
    }

    /**
     * 將單一路段從全文轉成縮寫字
     *
     * 用法：
     * 1. 先切開道路各單位。使用 splitAddressUnits
     * 2. 每一段地址判斷是否為目標路名。
     * 3. 若匹配到道路路段，將該路段拆成路段、門牌或是巷弄單位。使用RoadNameRules.isRoadWord判斷前幾個字需要切開
     * 4. 將該道路縮寫並且組合起來。
     */
    private fun replaceRoadSegment(rawData: String, roadSegment : String) : String {
        var result = ""
        val units: ArrayList<String> = splitAddressUnits(rawData)
        // Each unit is rebuilt in order and appended, so units not containing roadSegment pass
        // through unchanged.
        for (unitRawData in units) {
            var unit = unitRawData
            if (unit.contains(roadSegment)) {
                var startIndex = -1
                var endIndex = -1

                // startIndex marks the first character RoadNameRules counts as a road word, and
                // endIndex marks the first later character that is not; characters after that are
                // skipped, so only the first such run in a unit is rewritten.
                for (idx in unit.indices) {
                    val word = unit[idx].toString()
                    if (RoadNameRules.isRoadWord(word)) {
                        if (startIndex < 0) {
                            startIndex = idx
                        }
                    } else {
                        if (startIndex < 0) {
                            continue
                        }

                        if (endIndex >= 0) {
                            continue
                        }

                        endIndex = idx
                    }
                }

                // Nothing changes when the run reaches the end of the unit (endIndex stays -1) or
                // begins at its first character; otherwise only the run is abbreviated and the
                // text on both sides is kept.
                if (startIndex > 0 && endIndex > 0) {
                    val processRoadName = unit.substring(startIndex, endIndex)
                    val processRoadName2 = RoadNameRules.abbreviate(processRoadName)

                    val prefixName = unit.substring(0, startIndex)
                    val postfixName = unit.substring(endIndex, unit.length)

                    unit = prefixName + processRoadName2 + postfixName
                }
            }

            result += unit
        }

        // splitAddressUnits leaves out the text after the last unit character, so it is added back.
        return result + rawData.substring(units.sumOf { it.length })
    }

    /**
     * 輸入一個字串，將所有要換掉的道路縮寫後，回傳換完後的結果
     *
     * 用法：
     * 1. 輸入一個字串
     * 2. 呼叫 replace function並將結果return
     */
    private fun replaceRoadNames(rawData: String, roadNameList: ArrayList<String>) : String {
        var result = rawData
        // Each pass works on the previous pass's output, so later names see text already
        // abbreviated for earlier ones.
        for (name in roadNameList) {
            result = replaceRoadSegment(result, name)
        }

        return result
    }

    /**
     * 把含有指定 token 的地址單位交給 RoadNameRules.normalize 處理，再組合回字串
     */
    private fun normalizeTokens(rawData: String, token: String) : String {
        var result = ""
        val units: ArrayList<String> = splitAddressUnits(rawData)
        for (unitRawData in units) {
            var unit = unitRawData
            // Only units containing token go to RoadNameRules.normalize; the others and the tail
            // after the last unit character are kept as they are.
            if (unit.contains(token)) {
                unit = RoadNameRules.normalize(unit)
            }

            result += unit
        }

        return result + rawData.substring(units.sumOf { it.length })
    }

    /**
     * 將地址單位合併為路名：第一個單位連同其後的中文數字單位為第一段，其餘單位組成第二段
     */
    private fun splitRoadName(input : ArrayList<String>) : ArrayList<String> {
        val result = ArrayList<String>()

        // input must be non-empty because input[0] is read unconditionally; parseIntersection
        // checks this first. Example: [中山路, 一段, 民生東路] merges 一段 into 中山路一段, then 民生東路 fails
        // isChineseNumber, giving [中山路一段, 民生東路].
        var roadRawName = input[0]
        var lastIndex = 0
        for (idx in 1 until input.size) {
            val isChineseNumber = isChineseNumber(input[idx])
            if (!isChineseNumber) {
                break
            }

            roadRawName += input[idx]
            lastIndex = idx
        }

        var numberRoadName = ""
        // Every unit after the merged ones is concatenated, numeral units included, so the result
        // never has more than two entries.
        for (idx in (lastIndex + 1) until input.size) {
            numberRoadName += input[idx]
        }

        result.add(roadRawName)
        if (numberRoadName.isNotEmpty()) {
            result.add(numberRoadName)
        }

        return result
    }

    /**
     * 依路、段、巷、街、弄、號切開地址單位（最後一個單位之後的文字不保留）
     */
    private fun splitAddressUnits(rawData: String): ArrayList<String> {
        // Example: 中山路五段一號三樓 splits into 中山路, 五段 and 一號; 三樓 contains no unit character and is
        // dropped here.
        val unitList = arrayOf("路", "段", "巷", "街", "弄", "號")

        var prevIdx = 0
        val result = ArrayList<String>()
        for (idx in rawData.indices) {
            val word = rawData[idx]
            var matchWord : String? = null
            for (unit in unitList) {
                if (unit == word.toString()) {
                    matchWord = unit
                    break
                }
            }

            if (matchWord == null) {
                continue
            }

            val cutAddress = rawData.substring(prevIdx, idx + 1)
            result.add(cutAddress)
            // Units are contiguous from the start of the string, so their lengths sum to the index
            // just after the last unit character, which is how callers recover the dropped tail.
            prevIdx = idx + 1
        }

        return result
    }

    private fun isRecognized(action: Action) : Boolean {
        // Any other Action subtype counts as recognised, so parse stops at the first stage that
        // returns one.
        return action !is Action.UnknownAction
    }


    private fun isChineseNumber(word : String) : Boolean {
        val chineseNumbers = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九")
        // Only 一 to 九 are counted; 十 and Arabic digits are not. A one-character unit with no
        // numeral, such as 段 alone, gives 0 == 0 and counts as a number, while an empty string
        // never does.
        var count = 0
        for (idx in word.indices) {
            val word = word[idx]
            var number : String? = null
            for (chineseNum in chineseNumbers) {
                if (word.toString() == chineseNum.toString()) {
                    number = chineseNum
                    break
                }
            }

            if (number == null) {
                continue
            }

            count++
        }

        //假定 是一三五路 這三個字3個字 => count = 3。所以要去掉一個字
        return count == (word.length - 1)
    }

    /**
     * 以「口」結尾的文字視為路口，拆出兩條路名
     */
    private fun parseIntersection(rawData: String) : Pair<String, String>? {
        // The trailing 口 never lands in a unit because it is not a unit character; e.g. 中山路一段民生東路口
        // yields the pair (中山路一段, 民生東路).
        val unit = rawData.lastOrNull()
        if (unit != '口') {
            return null
        }

        val units: ArrayList<String> = splitAddressUnits(rawData)
        if (units.isEmpty()) {
            return null
        }

        val roadNames = splitRoadName(units)
        if (roadNames.isEmpty()) {
            return null
        }

        // A single road name such as 中山路一段口 merges into one entry, so it is not an intersection
        // and parse falls through to Search.
        if (roadNames.size < 2) {
            return null
        }

        val firstRoadName = roadNames[0]
        val secondRoadName = roadNames[1]
        return Pair(firstRoadName, secondRoadName)
    }

    private fun containsNearbyWord(rawData: String) : Boolean {
        // Matches anywhere in the text, so e.g. 最近的加油站 counts as nearby.
        for (word in nearbyWords) {
            if (rawData.contains(word)) {
                return true
            }
        }

        return false
    }

    /**
     * 輸入一個語音文字資料，回傳移除指定字串後的結果
     */
    private fun removeNearbyWords(rawData: String, targetWordList : List<String>) : String {
        // Every occurrence of each word is removed, in list order; an empty list returns the text
        // unchanged.
        var result = rawData
        for (word in targetWordList) {
            result = result.replace(word, "")
        }

        return result
    }

    fun parse(rawData: String): Action {
        var input = rawData
        if (replaceTable != null) {
            input = replaceTable!!.replace(rawData)
        }

        // A resolved place name takes priority over every keyword and control phrase.
        val placeName = placeNameResolver.resolve(input)
        if (placeNameResolver.resolve(input).isNotEmpty()) {
            return Action.AppAction("即時路況", placeName, true)
        }

        val navigationAction = parseNavigationAction(input)
        if (isRecognized(navigationAction)) return navigationAction

        val controlAction = parseControlAction(input)
        if (isRecognized(controlAction)) return controlAction

        val intersectionInfo = parseIntersection(input)
        if (intersectionInfo != null) {
            return Action.Intersection(intersectionInfo.first, intersectionInfo.second)
        }

        // isNearby is taken from the text before stripping; if no earlier stage matched, 附近的加油站
        // gives Search(加油站, true).
        val searchWord = removeNearbyWords(input, nearbyWords)
        val isNearby = containsNearbyWord(input)
        return Action.Search(searchWord, isNearby)
    }
    fun normalizeRoadWords(word: String): String {
        val names = arrayListOf<String>()
        names.add("路")
        names.add("街")

        // Road abbreviation runs for 路 and then 街, before 號 and 弄 units are normalised; each step
        // re-splits the previous step's output.
        var result = replaceRoadNames(word, names)
        result = normalizeTokens(result, "號")
        result = normalizeTokens(result, "弄")

        return result
    }

    fun loadReplaceTable(context: Context) {
        // Reads the whole asset as text, and use closes the reader; an I/O error propagates before
        // the assignment, so any earlier table stays in place.
        val raw = context.resources.assets.open("vr_replace_table").bufferedReader().use { it.readText() }
        replaceTable = ReplaceTable(raw)
    }

    /**
     * Every parse path ends in one of these; UnknownAction only signals a failed stage inside the
     * chain, and parse itself never returns it because Search is the final fallback.
     */
    sealed class Action {
        class UnknownAction : Action()

        data class AppAction(val target: String, val value: String, val isOpen: Boolean) : Action()
        data class NaviAction(val isGoto: Boolean) : Action()
        data class SystemAction(val isBackToNavi: Boolean) : Action()
        data class NormalAction(val isRedo: Boolean) : Action()
        data class ItemAction(val isPrevious: Boolean) : Action()
        data class Zoom(val isZoomIn: Boolean) : Action()
        class MapModeChange : Action()
        data class Prefix(val idx : Int) : Action()
        data class Search(val word : String, val isNearby : Boolean) : Action()
        data class Intersection(val road1 : String, val road2 : String) : Action()
        data class ChangeTarget(val status: RouteEditStatus) : Action()
        data class HomeOrOffice(val isHome: Boolean) : Action()

        data class Mute(val isMute: Boolean) : Action()
    }

    /**
     * parseControlAction produces only ADD_WAYPOINT, REPLACE_DEST and EXTEND_DEST; EMPTY is never
     * produced here.
     */
    enum class RouteEditStatus {
        EMPTY,
        ADD_WAYPOINT,
        EXTEND_DEST,
        REPLACE_DEST;

        companion object
    }
}
