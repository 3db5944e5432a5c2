package app.res

/**
 * 可寫入的 [Extras] 實作。
 *
 * 建構時從 [initialExtras] 複製所有鍵值，之後可獨立修改。
 * [ViewModelResolver] 用它來傳遞 [app.viewmodel.ViewModelKeys.ViewModelKey] 附加資料。
 */
class MutableExtras(initialExtras: Extras = Extras.EmptyExtras) : Extras() {
    /**
     * Copies entries, not values: later writes here leave initialExtras unchanged, but both share
     * the same value objects.
     */
    init {
        // 從初始實例複製所有已存在的鍵值到本實例
        getValues().putAll(initialExtras.getValues())
    }

    override fun get(key: Key): Any? = getValues()[key]

    /** 寫入鍵值對 */
    operator fun set(key: Key, o: Any?) {
        getValues()[key] = o
    }
}
