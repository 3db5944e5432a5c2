package app.search2

import android.content.Context
import app.model.PoiKindItem
import app.settings.PoiKindSearch
import app.util.CategoryRegistry
import app.voice.NearbyEntry
import app.voice.NearbyIdEntry
import kr.co.citus.engine.struct.NDB_KIND_INFO

/**
 * 周邊搜尋資料儲存庫
 * 管理靜態對應表資料與分類查詢邏輯
 *
 * 與 [NearbySearchManager] 的關係：
 * - [NearbyRepository]：資料存取層（Data Access Layer）
 *   - 管理靜態資料表（次表、ID表）
 *   - 提供分類 ID 查詢、關鍵字匹配等資料操作
 * - [NearbySearchManager]：業務邏輯層（Business Logic Layer）
 *   - 調用 [NearbyRepository] 進行資料讀取
 *   - 執行搜尋決策流程（次表優先 -> 次ID表 -> CategoryRegistry）
 */
class NearbyRepository(
    private val nearbyTable: List<NearbyEntry>,
    private val nearbyIdTable: List<NearbyIdEntry>
) {

    /**
     * 根據 kind1、kind2、kind3 名稱查詢 kind3 代碼
     */
    private fun findKind3Code(kind1: String, kind2: String, kind3: String): Int? {
        // Returns null as soon as any level has no matching name.
        val k3Kind1 = PoiKindSearch.getAllKinds().filterIsInstance<NDB_KIND_INFO>().firstOrNull { it.kind1_name == kind1 } ?: return null
        // Names must match exactly and the first match wins. The !! throws if a kind has no child
        // list.
        val k3Kind2 = PoiKindSearch.getChildKinds(k3Kind1.kind_code)!!.filterIsInstance<NDB_KIND_INFO>().firstOrNull { it.kind2_name == kind2 } ?: return null
        val k3Kind3 = PoiKindSearch.getKindChildren(k3Kind2.kind_code)!!.filterIsInstance<NDB_KIND_INFO>().firstOrNull { it.kind3_name == kind3 } ?: return null
        return PoiKindItem(k3Kind3).kind_code
    }

    /**
     * 根據 kind1、kind2 名稱查詢 kind2 代碼
     */
    private fun findKind2Code(kind1: String, kind2: String): Int? {
        val k2Kind1 = PoiKindSearch.getAllKinds().filterIsInstance<NDB_KIND_INFO>().firstOrNull { it.kind1_name == kind1 } ?: return null
        val k2Kind2 = PoiKindSearch.getChildKinds(k2Kind1.kind_code)!!.filterIsInstance<NDB_KIND_INFO>().firstOrNull { it.kind2_name == kind2 } ?: return null
        return PoiKindItem(k2Kind2).kind_code
    }

    /**
     * 在附近次表中尋找匹配的對應項目
     *
     * @param word 輸入關鍵字
     * @return 對應的 NearbyEntry，若無則返回 null
     */
    fun findNearbyByWord(word: String): NearbyEntry? =
        nearbyTable.firstOrNull { it.word.contains(word) }

    /**
     * 在附近 ID 次表中尋找匹配的對應項目
     *
     * @param word 輸入關鍵字
     * @return 對應的 NearbyIdEntry，若無則返回 null
     */
    fun findNearbyIdByWord(word: String): NearbyIdEntry? =
        nearbyIdTable.firstOrNull { it.word.contains(word) }

    /**
     * 根據 NearbyEntry 查詢分類代碼陣列
     *
     * @param context Android Context（用於 CategoryRegistry）
     * @param nearby 附近次表項目
     * @return 分類代碼陣列，若無則返回 null
     */
    fun resolveNearbyIds(context: Context, nearby: NearbyEntry): IntArray? {
        return when {
            // kind3 is checked before kind2. Entries with neither are resolved from the kind1 name
            // through CategoryRegistry.
            nearby.isKind3 -> {
                findKind3Code(nearby.kind1, nearby.kind2, nearby.kind3)?.let { intArrayOf(it) }
            }
            nearby.isKind2 -> {
                findKind2Code(nearby.kind1, nearby.kind2)?.let { intArrayOf(it) }
            }
            else -> lookupIdsByWord(context, nearby.kind1)
        }
    }

    /**
     * 根據詞彙查詢分類代碼（皆由 CategoryRegistry 查詢）
     *
     * @param context Android Context
     * @param word 搜尋關鍵字
     * @return 分類代碼陣列，若無則返回 null
     */
    fun lookupIdsByWord(context: Context, word: String): IntArray? {
        val registry = CategoryRegistry.getInstance(context)

        // 先取 findCategory 結果中第一個子分類的代碼
        val codes = registry.findCategory(word)?.subcategories?.entries?.firstOrNull()?.value?.parseCodes()
        if (codes != null) return codes
        // 否則在各分類中找出 key 等於 word 的子分類
        for (category in registry.categories) {
            val subcategory = category.subcategories.get(word)
            if (subcategory != null) return subcategory.parseCodes()
        }
        return null
    }
}
