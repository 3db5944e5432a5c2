package app.compose.lifecycle

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.lifecycle.LifecycleOwner

object LocalLifecycleOwnerProvider {
    /**
     * Resolved once by reflection. A missing getter, a failed call, a wrong result type or a Deprecated
     * annotation all lead to the staticCompositionLocalOf fallback, whose block throws.
     */
    val localLifecycleOwner: ProvidableCompositionLocal<LifecycleOwner> =
        runCatching {
            val classLoader = LifecycleOwner::class.java.classLoader!!
            val method = classLoader
                .loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
                .getMethod("getLocalLifecycleOwner")
            val isInternalApi = method.annotations.any {
                it is Deprecated
            }
            if (!isInternalApi) {
                method(null) as? ProvidableCompositionLocal<LifecycleOwner>
            } else {
                null
            }
        }.getOrNull() ?: staticCompositionLocalOf {
            error("CompositionLocal LocalLifecycleOwner not present")
        }
}
