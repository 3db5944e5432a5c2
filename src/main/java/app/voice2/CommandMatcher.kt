/*
 * Builds two fixed tables at construction that map spoken phrases to command ids, and answers
 * lookups against them. Navigation commands match only when the whole input equals a phrase.
 * Action commands match when a phrase appears anywhere inside the input. Both lookups scan the
 * tables in declaration order and return the first hit, or null when nothing matches. The tables
 * are never changed after init.
 */
package app.voice2

import app.model.struct.KeyCommand

class CommandMatcher() {
    /**
     * Searched only by findNaviExact, so every accepted wording, casing and misrecognised variant
     * must be listed word for word.
     */
    private val naviCommands: List<KeyCommand>
    /**
     * Searched only by findActionContaining, so each phrase here acts as a substring trigger.
     */
    private val actionCommands: List<KeyCommand>

    init {
        val goHome = KeyCommand(listOf("回家", "導航回家"), CommandId.GO_HOME)
        val goOffice = KeyCommand(listOf("回公司", "導航回公司", "去公司"), CommandId.GO_OFFICE)
        val goTo = KeyCommand(
            listOf(
                "出發",
                "開始導航",
                "確定",
                "確認",
                "yes",
                "Yes",
                "YES",
                "廚房",
                "58",
                "18",
                "古巴"
            ), CommandId.GOTO
        )
        val cancel = KeyCommand(listOf("取消", "掰掰", "再見", "關閉聲控", "拜拜"), CommandId.CANCEL)
        val stopNavi = KeyCommand(listOf("取消導航", "停止導航", "停止當前導航", "結束導航"), CommandId.STOP_NAVI)
        val redo = KeyCommand(listOf("重來", "重新輸入", "出來", "成績輸入"), CommandId.REDO)
        val previous = KeyCommand(listOf("上一筆", "上一題", "上一個", "上1點"), CommandId.PREVIOUS)
        val next = KeyCommand(listOf("下一筆", "下一題", "下一個", "下一集", "下一品", "下一", "下筆", "下一批", "下一步"), CommandId.NEXT)
        val prefix1 = KeyCommand(listOf("第一筆", "第一步", "第一個", "第一", "第一屏", "第一品"), CommandId.PREFIX_1)
        val prefix2 = KeyCommand(listOf("第二筆", "B2B", "比一比", "第二個", "第二"), CommandId.PREFIX_2)
        val prefix3 =
            KeyCommand(listOf("第三筆", "比3比", "p3p", "地3坪", "第三品", "第三屏", "第三", "13b", "第三個", "b3b"), CommandId.PREFIX_3)
        val addWaypoint =
            KeyCommand(listOf("設為中途點", "設為", "取代中途點", "起帶中途點", "去達中途點", "七代中途點", "視為中途點"), CommandId.ADD_WAYPOINT)
        val replaceDest = KeyCommand(
            listOf(
                "取代目的地",
                "取代",
                "取代目的",
                "去達目的地",
                "七代目的地",
                "起帶目的地",
                "十代目的地",
                "巨蛋目的地",
                "目的地",
                "其他目的地",
                "去的目的地",
                "期待目的地"
            ), CommandId.REPLACE_DEST
        )
        val extendDest = KeyCommand(listOf("延伸目的地", "延伸"), CommandId.EXTEND_DEST)
        val unmute = KeyCommand(listOf("關閉靜音", "關靜音", "取消靜音"), CommandId.UNMUTE)
        val mute = KeyCommand(listOf("靜音", "消音", "請關閉聲音"), CommandId.MUTE)
        val backSystem = KeyCommand(listOf("回首頁", "首頁"), CommandId.BACK_SYSTEM)
        val backNavi = KeyCommand(listOf("回導航", "導航地圖", "打開地圖"), CommandId.BACK_NAVI)
        val zoomIn = KeyCommand(listOf("地圖放大", "放大地圖", "地圖大一點"), CommandId.ZOOM_IN)
        val zoomOut = KeyCommand(listOf("地圖縮小", "縮小地圖", "地圖小一點", "說小地圖", "蘇小地圖"), CommandId.ZOOM_OUT)
        val changeMapMode = KeyCommand(listOf("切換導航模式", "切換地圖模式", "切換地圖"), CommandId.CHANGE_MAP_MODE)
        val realtimeOil = KeyCommand(listOf("即時油價"), CommandId.REALTIME_OIL)
        val tmc = KeyCommand(listOf("即時路況", "查詢路況"), CommandId.TMC)
        // Array order is search order; if one phrase were listed under two commands, the earlier
        // command would win.
        val navigatable = arrayOf(
            goHome,
            goOffice,
            goTo,
            cancel,
            stopNavi,
            redo,
            previous,
            next,
            prefix1,
            prefix2,
            prefix3,
            addWaypoint,
            extendDest,
            replaceDest,
            unmute,
            mute,
            backNavi,
            backSystem,
            zoomIn,
            zoomOut,
            changeMapMode,
            realtimeOil,
            tmc
        )
        this.naviCommands = listOf(*navigatable)

        val search = KeyCommand(listOf("搜尋", "導航到", "我要去"), CommandId.SEARCH)
        val open = KeyCommand(listOf("打開", "開啟", "查看"), CommandId.OPEN)
        val close = KeyCommand(listOf("關閉", "關掉"), CommandId.CLOSE)
        val searchRequired = arrayOf(search, open, close)

        // The two tables overlap in practice: "打開地圖" is an exact BACK_NAVI phrase, yet it also
        // contains "打開", so findActionContaining returns OPEN for it. Which command results
        // depends on which lookup the caller uses.
        this.actionCommands = listOf(*searchRequired)
    }

    /**
     * Tries search, then open, then close, testing each phrase against the input in turn. For
     * "導航到關閉的店", SEARCH is returned because "導航到" is found before "關閉" is tested. An empty input
     * matches nothing and returns null.
     */
    fun findActionContaining(data: String): KeyCommand? {
        for (keyCommand in actionCommands) {
            for (key in keyCommand.keys) {
                if (data.contains(key)) {
                    return keyCommand
                }
            }
        }
        return null
    }

    /**
     * Equality is case-sensitive and nothing is trimmed, so "yes " with a trailing space returns
     * null, and "YES" matches only because it is listed separately.
     */
    fun findNaviExact(data: String): KeyCommand? {
        for (keyCommand in naviCommands) {
            for (key in keyCommand.keys) {
                if (data == key) {
                    return keyCommand
                }
            }
        }
        return null
    }
}
