@file:JvmName("f_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package x5

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import app.flow.NopCollector
import app.flow.SendCollector
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.internal.updateThreadContext

internal fun FlowCollector<*>.a(context: CoroutineContext): FlowCollector<Any?> = d(context)

/**
 * A SendCollector or NopCollector is returned as is, and anything else is wrapped in y_2 with
 * the context.
 */
private fun FlowCollector<*>.d(context: CoroutineContext): FlowCollector<Any?> =
    if (this is SendCollector || this is NopCollector) this as FlowCollector<Any?> else y_2(this as FlowCollector<Any?>, context)

internal suspend fun <T, V> b(
    context: CoroutineContext,
    value: V,
    oldValue: Any? = threadContextElements(context),
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
    val newValue = updateThreadContext(context, oldValue)
    // startCoroutineUninterceptedOrReturn returns at the first suspension, so
    // restoreThreadContext runs then, or on completion or a throw.
    try {
        block.startCoroutineUninterceptedOrReturn(value, w_2(continuation, context))
    } finally {
        restoreThreadContext(context, newValue)
    }
}
