/*
 * Builds AsrResult requests for address, intersection and nearby-POI searches and runs each
 * through a fresh AsrResultParser. The parser is returned so callers can read its results and
 * source. Nearby searches first resolve category ids through NearbyRepository and fall back to a
 * plain POI-name search when nothing is found. The address search and the POI-list search retry
 * once with RoadNameRules-normalized text.
 */
package app.search2

import android.content.Context
import app.db.FavoriteDbAdapter
import app.voice.AsrResult
import app.voice.RoadNameRules
import app.voice.VoiceCommandParser
import com.tortafen.model.FavoriteItem

/**
 * 周邊搜尋管理器（業務邏輯層）
 *
 * 負責執行「附近」（Nearby）關鍵字的搜尋邏輯，
 * 以及與 [NearbyRepository] 協調工的 POI 類別搜尋。
 *
 * 與 [NearbyRepository] 的關係：
 * - [NearbyRepository]：資料存取層，管理靜態對應表（如「微風廣場->商圈」）
 * - [NearbySearchManager]：業務邏輯層，執行搜尋決策流程：
 *   1. 查詢 nearbyTable（次表）解析分類
 *   2. 查詢 nearbyIdTable（ID次表）解析代碼
 *   3. CategoryRegistry 補充搜尋
 *   4. 委託 [AsrResultParser] 執行最終搜尋
 */
class NearbySearchManager(
    private val nearbyRepository: NearbyRepository
) {
    /** 語音指令文字正規化工具 */
    private val asrFormatter = VoiceCommandParser()

    companion object

    /**
     * Returns up to three favorites whose name contains the text as a case-sensitive substring, in
     * stored order. An empty text matches the first three.
     */
    fun searchPoiNames(ctx: Context, result: String): ArrayList<FavoriteItem> {
        val favoritesList = FavoriteDbAdapter(ctx).loadAll().filterIsInstance<FavoriteItem>()
        val list = ArrayList<FavoriteItem>()

        var count = 0
        for (favoriteItem in favoritesList) {
            val poiName = favoriteItem.name
            if (poiName.contains(result)) {
                list.add(favoriteItem)
                count++
                if (count >= 3) break
            }
        }
        return list
    }

    /**
     * 地址搜尋
     * @param word 地址字串
     * @return 搜尋結果解析器
     */
    fun searchAddress(word: String): AsrResultParser {
        val parser = AsrResultParser()
        val asrResult = AsrResult().apply {
            kind = "address"
            // 標準化道路用字
            text = asrFormatter.normalizeRoadWords(word)
        }
        val results = parser.parseAsrResult(asrResult)
        // The retry normalizes the raw word, not the output of the first attempt. parseAsrResult
        // clears the first results, so the returned parser holds only the hits of the retry.
        if (results.isNotEmpty()) return parser
        // 以 RoadNameRules 再標準化後重試
        asrResult.text = RoadNameRules.normalize(word)
        parser.parseAsrResult(asrResult)
        return parser
    }

    /**
     * 冒號式路口搜尋（「路1:路2」格式）
     * @param road1 第一條路名
     * @param road2 第二條路名
     * @return 搜尋結果解析器
     */
    fun searchIntersection(road1: String, road2: String): AsrResultParser {
        val parser = AsrResultParser()
        val normalizedRoad1 = RoadNameRules.normalize(road1)
        val normalizedRoad2 = RoadNameRules.normalize(road2)
        val asrResult = AsrResult().apply {
            text = normalizedRoad1 + normalizedRoad2
            kind = "navi intersection"
            // The intersection path splits this colon-joined value back into the two road names;
            // it does not use text.
            value = "$normalizedRoad1:$normalizedRoad2"
        }
        parser.parseAsrResult(asrResult)
        return parser
    }

    /**
     * POI 類別搜尋
     * @param context Android Context
     * @param word 搜尋關鍵字（如「美麗華」）
     * @return 搜尋結果解析器
     */
    fun searchNearbyPois(context: Context, word: String): AsrResultParser {
        // 第一步：在次表中尋找對應分類
        val entry = nearbyRepository.findNearbyByWord(word)

        // 第二步：在 ID 次表中尋找
        val idEntry = nearbyRepository.findNearbyIdByWord(word)

        // 第三步：由次表項目解析分類代碼
        var ids: IntArray? = if (entry != null) {
            // Ids come from the table entry first. lookupIdsByWord with the raw word runs when
            // there is no entry or the entry resolves to null.
            nearbyRepository.resolveNearbyIds(context, entry)
        } else null

        // 第四步：若未匹配，嘗試從 CategoryRegistry 補充
        if (ids == null) {
            ids = nearbyRepository.lookupIdsByWord(context, word)
        }

        // 建構 ASR 結果物件
        val asrResult = AsrResult().apply {
            text = word
            kind = "poi list"
            primaryText = word
            if (idEntry != null) secondaryText = idEntry.name
            // With ids set, parseAsrResult takes the id search and skips the secondaryText code
            // search, so secondaryText matters only when no ids were found.
            if (ids != null) this.ids = ids
        }

        val parser = AsrResultParser()
        val results = parser.parseAsrResult(asrResult)
        // An empty result, including one from an empty id array, falls back to searchPoiList with
        // a new parser.
        if (results.isNotEmpty()) return parser

        // 第五步：退化為通用 POI 搜尋
        return searchPoiList(word)
    }

    /**
     * POI 清單搜尋（退化方案）
     * @param word 搜尋關鍵字
     * @return 搜尋結果解析器
     */
    fun searchPoiList(word: String): AsrResultParser {
        val parser = AsrResultParser()
        val asrResult = AsrResult().apply { text = word; kind = "poi list"; primaryText = word }

        val results = parser.parseAsrResult(asrResult)
        if (results.isNotEmpty()) return parser

        // 若仍無結果，且詢問有道路後綴，以 RoadNameRules 再標準化後重試
        if (RoadNameRules.hasRoadSuffix(word)) {
            val normalized = RoadNameRules.normalize(word)
            asrResult.text = normalized
            asrResult.primaryText = normalized
            parser.parseAsrResult(asrResult)
        }
        return parser
    }
}
