/*
 * Turns a voice request into NDB_RESULT search hits, kept in one list per instance. parseAsrResult
 * clears that list and checks primaryText for fixed keywords. It then routes on the request kind
 * to the poi-list, intersection or address path, each of which ends in a SearchFacade or
 * PoiKindSearch query that appends its hits. Most paths stop at three hits and expand grouped
 * results through appendGroupResults, while the address path keeps every hit. A successful path
 * also records a source code that callers read through getResultSource.
 */
package app.search2

import app.settings.PoiKindSearch
import app.settings.SearchFacade
import app.voice.AsrResult
import kr.co.citus.engine.struct.NDB_RESULT

/**
 * ASR (語音辨識) 結果處理器
 * 解析語音辨識的結果並執行對應的搜尋邏輯
 */
class  AsrResultParser {

    companion object

    // 搜尋結果儲存
    @get:JvmName("resultList") private val results = ArrayList<NDB_RESULT>()
    /**
     * Set to 2020, 2021 or 2022 by whichever query stored hits. parseAsrResult does not reset it,
     * so after a search with no hits it still holds the value from an earlier parse on this
     * instance.
     */
    private var resultSource = 0

    // ===============================================================================================
    // 搜尋方法
    // ===============================================================================================

    /**
     * 根據群組擴展搜尋結果（最多 3 筆）
     * @param list 結果清單
     * @param ndb 原始 NDB_RESULT
     */
    private fun appendGroupResults(list: ArrayList<NDB_RESULT>, ndb: NDB_RESULT) {
        // A result with group_count above zero is replaced by its group members, fetched from
        // group_idx; otherwise the result itself is added. The loop stops once the shared list
        // reaches three, so a group of five adds at most three, and fewer if the list already held
        // items.
        val groupCount = ndb.group_count
        if (groupCount > 0) {
            val groupItems = SearchFacade.groupItems(ndb.group_idx, groupCount).filterIsInstance<NDB_RESULT>()
            for (groupItem in groupItems) {
                list.add(groupItem)
                if (list.size >= 3) break
            }
        } else {
            list.add(ndb)
        }
    }

    /** 冒號式路口搜尋（路名:路名） - kind=5 */
    private fun searchColonPair(word: String): Int {
        // Only text with a colon is searched: "A:B" searches the names A and B. Text without a
        // colon returns 0 and leaves results and resultSource untouched.
        if (!word.contains(":")) return 0
        val parts = word.split(":".toRegex()).toTypedArray()
        val list = ArrayList<NDB_RESULT>()
        val intersections = SearchFacade.NameSearch.searchByNames(parts[0], parts[1]).filterIsInstance<NDB_RESULT>()
        for (item in intersections) {
            list.add(item)
            if (list.size >= 3) break
        }
        if (list.isEmpty()) return 0
        resultSource = 2022
        results.addAll(list)
        return list.size
    }

    /**
     * 依 PoiKindSearch 搜尋結果 IDs 查詢
     * @param nearbyIds 分類代碼陣列
     * @return 結果數量
     */
    private fun collectFromIds(nearbyIds: IntArray): Int {
        val list = ArrayList<NDB_RESULT>()
        val ndbList = PoiKindSearch.searchPoi(nearbyIds, -1, -1).filterIsInstance<NDB_RESULT>()
        if (ndbList.isEmpty()) return 0
        for (ndb in ndbList) {
            appendGroupResults(list, ndb)
            if (list.size >= 3) break
        }
        storeResults(list)
        return list.size
    }

    /**
     * 依 SearchFacade 清單搜尋地址
     * @param word 地址字串
     * @return 結果數量
     */
    private fun collectFromList(word: String): Int {
        // Unlike the other queries, every address hit is kept with no cap of three, and a null
        // list counts as no hits.
        val list = SearchFacade.searchAddressList(word)?.filterIsInstance<NDB_RESULT>()
        if (list == null || list.isEmpty()) return 0
        resultSource = 2021
        results.addAll(list)
        return list.size
    }

    /**
     * 預設 POI 名稱搜尋
     * @param word 搜尋關鍵字
     * @return 結果數量
     */
    private fun searchDefault(word: String): Int {
        return searchPoiByName(word)
    }

    /**
     * 代碼搜尋（B 開頭代碼依群組搜尋，否則去掉首字元後依代碼搜尋）
     * @param word 搜尋關鍵字
     * @param cityCode 城市代碼
     * @return 結果數量
     */
    private fun searchByCode(word: String, cityCode: String): Int {
        // For B codes every B becomes 1 before the kind-and-admin search, so "B010106" is searched
        // as 1010106 with the city code "-1" parsed to -1. Any other code drops its first
        // character, so "X123" searches the key "123", and an empty word searches an empty key.
        return if (isBCode(word)) {
            val code = word.replace("B", "1")
            searchByGroup(code, cityCode.toInt())
        } else {
            searchByKey(if (word.isNotEmpty()) word.substring(1) else "")
        }
    }

    /**
     * 群組搜尋
     * @param code 分類代碼
     * @param cityCode 城市代碼
     * @return 結果數量
     */
    private fun searchByGroup(code: String, cityCode: Int): Int {
        val list = ArrayList<NDB_RESULT>()
        val ndbList = SearchFacade.searchByKindAndAdmin(code.toInt(), cityCode).filterIsInstance<NDB_RESULT>()
        if (ndbList.size == 0) return 0
        for (ndb in ndbList) {
            appendGroupResults(list, ndb)
            if (list.size >= 3) break
        }
        storeResults(list)
        return list.size
    }

    /**
     * 代碼搜尋
     * @param word 代碼
     * @return 結果數量
     */
    private fun searchByKey(word: String): Int {
        val list = ArrayList<NDB_RESULT>()
        val ndbList = SearchFacade.searchByUbcode(word)?.filterIsInstance<NDB_RESULT>()
        if (ndbList == null || ndbList.size == 0) return 0
        for (ndb in ndbList) {
            appendGroupResults(list, ndb)
            if (list.size >= 3) break
        }
        storeResults(list)
        return list.size
    }

    /**
     * POI 名稱搜尋
     * @param word 搜尋關鍵字
     * @return 結果數量
     */
    private fun searchPoiByName(word: String): Int {
        val list = ArrayList<NDB_RESULT>()
        val ndbList = SearchFacade.SearchRunner.searchAll(word, 20, -1, null).filterIsInstance<NDB_RESULT>()
        if (ndbList.size == 0) return 0
        for (ndb in ndbList) {
            appendGroupResults(list, ndb)
            if (list.size >= 3) break
        }
        storeResults(list)
        return list.size
    }

    /**
     * 依 ID 陣列查詢 POI
     * @param nearbyIds POI 類別 ID 陣列
     * @return 結果數量
     */
    private fun searchByIds(nearbyIds: IntArray): Int {
        // An empty id array returns 0 without a query, and parseAsrResult then makes no fallback
        // text search.
        if (nearbyIds.isEmpty()) return 0
        return collectFromIds(nearbyIds)
    }

    /** 檢查是否為 B 開頭代碼 */
    private fun isBCode(text: String): Boolean = text.startsWith("B")

    /** 檢查是否包含 OK 關鍵字 */
    private fun containsOk(text: String): Boolean {
        // The check is a case-sensitive substring test, so "oK" does not match, while any word
        // containing "ok", such as "book", does.
        for (keyword in arrayOf("ok", "OK", "Ok")) {
            if (text.contains(keyword)) return true
        }
        return false
    }

    /** 檢查是否包含 7-11 關鍵字 */
    private fun containsSeven(text: String): Boolean {
        for (keyword in arrayOf("SEVEN", "SEVENELEVEN", "Seven")) {
            if (text.contains(keyword)) return true
        }
        return false
    }

    /** 處理路口搜尋 */
    private fun handleIntersection(asrResult: AsrResult) {
        searchWith(5, asrResult.value)
    }

    /** 依類型分派搜尋 */
    private fun dispatchSearch(kind: Int, text: String, cityCode: String, isBCode: Boolean): Int {
        return when (kind) {
            5 -> searchColonPair(text)
            // Kind 2 reaches the code search only when the caller flags the text as a code.
            // searchWith always passes false, so its kind 2 calls go to the name search.
            2 -> if (isBCode) searchByCode(text, cityCode) else searchDefault(text)
            1 -> collectFromList(text)
            else -> 0
        }
    }

    /** 單次搜尋 */
    private fun searchWith(kind: Int, text: String): Int {
        return dispatchSearch(kind, text, "-1", false)
    }

    /** 處理 POI 清單（優先搜尋 secondaryText，無結果則搜尋 text） */
    private fun handlePoiList(asrResult: AsrResult) {
        // secondaryText is tried first as a code, and the text name search runs only if that
        // stored nothing, so results never mix the two.
        if (asrResult.secondaryText.isNotEmpty()) {
            // 優先以代碼搜尋
            val count = dispatchSearch(2, asrResult.secondaryText, "-1", true)
            if (count > 0) return
        }
        // 若 secondaryText 搜尋無結果，改用 text 搜尋
        searchWith(2, asrResult.text)
    }

    /** 儲存搜尋結果 */
    private fun storeResults(list: ArrayList<NDB_RESULT>) {
        results.addAll(list)
        resultSource = 2020
    }

    // ===============================================================================================
    // 公開 API
    // ===============================================================================================

    /** 取得結果來源類型 */
    fun getResultSource(): Int {
        return resultSource
    }

    /** 取得所有搜尋結果 */
    fun getResults(): ArrayList<NDB_RESULT> {
        // Returns the live list rather than a copy, so the next parseAsrResult on this parser
        // clears what a caller holds.
        return results
    }

    /**
     * 主 ASR 結果處理入口
     * @param mAsrResult Android 語音辨識結果
     * @return 搜尋結果列表
     */
    fun parseAsrResult(mAsrResult: AsrResult): ArrayList<NDB_RESULT> {
        results.clear()

        // 特殊關鍵字處理
        if (containsSeven(mAsrResult.primaryText)) {
            dispatchSearch(2, "B010106", "-1", true)
            return results
        }
        if (containsOk(mAsrResult.primaryText)) {
            dispatchSearch(2, "B070118", "-1", true)
            return results
        }

        // An unrecognised kind runs no search and returns the cleared, empty list.
        when (mAsrResult.kind) {
            "poi list" -> {
                val nearbyIds = mAsrResult.ids
                // Non-null ids, even an empty array, take the id search and skip both
                // secondaryText and text.
                if (nearbyIds != null) {
                    searchByIds(nearbyIds)
                } else {
                    handlePoiList(mAsrResult)
                }
            }
            "navi intersection" -> {
                handleIntersection(mAsrResult)
            }
            "address" -> {
                handleAddress(mAsrResult)
            }
        }
        return results
    }

    /**
     * 處理地址搜尋
     * @param mAsrResult ASR 結果
     * @return 搜尋結果數量
     */
    fun handleAddress(mAsrResult: AsrResult): Int {
        // When called directly it appends to results without clearing them first, and it returns
        // the number of hits added.
        val address = mAsrResult.text
        return searchWith(1, address)
    }
}
