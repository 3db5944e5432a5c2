package app.res

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * 跨 Jetpack 版本的 ViewModel 建立工具。
 *
 * 處理舊版與新版 [ViewModelProvider.Factory] 介面差異：
 * - 優先呼叫 `create(KClass, Extras)`
 * - 若該方法拋出 [AbstractMethodError]（表示工廠未實作該方法），
 *   則改呼叫 `create(Class, Extras)`
 * - 若再拋出 [AbstractMethodError]，則改呼叫 `create(Class)`
 */
object ViewModelCreator {
    /**
     * 建立 ViewModel 實例。
     *
     * @param factory ViewModel 工廠實例
     * @param modelClass ViewModel 類型
     * @param extras 附加創建參數
     * @return 建立的 [ViewModel] 實例
     */
    @JvmStatic
    fun <T : ViewModel> create(factory: ViewModelProvider.Factory, modelClass: KClass<T>, extras: CreationExtras): T {
        try {
            // AbstractMethodError means the factory lacks this overload at runtime; each fallback
            // passes less information.
            return factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                return factory.create(modelClass.java, extras)
            } catch (e2: AbstractMethodError) {
                // This last form takes no extras, so the ViewModelKey set by the resolver never
                // reaches it.
                return factory.create(modelClass.java)
            }
        }
    }
}
