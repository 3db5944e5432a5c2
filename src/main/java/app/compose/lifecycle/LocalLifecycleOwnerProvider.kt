package app.compose.lifecycle

import E.A0_2
import E.w_2
import androidx.lifecycle.LifecycleOwner

object LocalLifecycleOwnerProvider {
    /**
     * Resolved once by reflection. A missing getter, a failed call, a wrong result type or an a_2
     * annotation all lead to the w_2.e fallback, whose block throws.
     */
    val localLifecycleOwner: A0_2<LifecycleOwner> =
        runCatching {
            val classLoader = LifecycleOwner::class.java.classLoader!!
            val method = classLoader
                .loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt")
                .getMethod("getLocalLifecycleOwner")
            val isInternalApi = method.annotations.any {
                it is U4.a_2
            }
            if (!isInternalApi) {
                method(null) as? A0_2<LifecycleOwner>
            } else {
                null
            }
        }.getOrNull() ?: w_2.e {
            error("CompositionLocal LocalLifecycleOwner not present")
        }
}
