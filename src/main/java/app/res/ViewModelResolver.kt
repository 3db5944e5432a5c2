@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.res

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

/**
 * ViewModel 快取解析器。
 *
 * [getViewModel] 先以鍵從 [ViewModelStore] 快取中查詢，
 * 有效則直接回傳；無效則透過 [ViewModelProvider.Factory]
 * 建立新的 ViewModel 並存入快取。
 *
 * @property store ViewModel 快取容器實例
 * @property factory ViewModel 工廠實例
 * @property extras 附加創建參數
 */
class ViewModelResolver (
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras
) {
    /**
     * 取得或建立指定類型的 ViewModel。
     *
     * 解析流程：
     * 1. 以 [key] 從 [store] 快取查詢
     * 2. 若快取命中且類型正確 → 若工廠實作 [ViewModelProvider.OnRequeryFactory],
     *    通知工廠重新查詢後回傳
     * 3. 若快取未命中或類型不符 → 建立 [MutableCreationExtras] 帶入
     *    [ViewModelProviders.ViewModelKey] 與 [extras],
     *    透過 [ViewModelCreator.create] 建立新 ViewModel,
     *    寫入快取後回傳
     *
     * @param modelClass ViewModel 類型
     * @param key 快取鍵值，預設由 [ViewModelProviders.getDefaultKey] 依類型生成
     * @return 對應的 [ViewModel] 實例
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> getViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelProviders.getDefaultKey(modelClass)
    ): T {
        val viewModel: ViewModel? = store.get(key)
        // isInstance is false for null, so both a cache miss and an entry of another type fall
        // through to creation.
        if (modelClass.isInstance(viewModel)) {
            if (factory is ViewModelProvider.OnRequeryFactory) {
                (factory as ViewModelProvider.OnRequeryFactory).onRequery(viewModel!!)
            }
            return viewModel as T
        }
        val mutableExtras: MutableCreationExtras = MutableCreationExtras(extras)
        // Written into the copy so the factory can see which store key it creates for, without
        // touching the caller's extras.
        mutableExtras[ViewModelProviders.ViewModelKey] = key
        val newViewModel: T = ViewModelCreator.create(factory, modelClass, mutableExtras)
        // Replaces whatever was stored under key, including an entry of a different type.
        store.put(key, newViewModel)
        return newViewModel
    }

}
