package app.res

/**
 * 框架附加資料集合。
 *
 * 使用鍵值對（[Key] → Any?）在元件間傳遞額外資訊。
 * 內部以 [LinkedHashMap] 儲存，保留插入順序。
 */
abstract class Extras {
    /** 內部鍵值對儲存 */
    private val values: MutableMap<Key, Any?> = LinkedHashMap()

    /**
     * 以鍵取得附加值。
     *
     * @param key 鍵實例
     * @return 對應的值，未設定時為 null
     */
    abstract operator fun get(key: Key): Any?

    /** 取得底層鍵值對映射（供子類別或 [MutableExtras] 使用） */
    fun getValues(): MutableMap<Key, Any?> = values

    /** 附加資料的鍵標記介面 */
    interface Key

    /** 空的 [Extras] 單例（所有 [get] 皆回傳 null） */
    object EmptyExtras : Extras() {
        /**
         * Ignores the backing map, so lookups here are always null even though MutableExtras
         * copies this object's getValues().
         */
        override fun get(key: Key): Any? = null
    }
}
