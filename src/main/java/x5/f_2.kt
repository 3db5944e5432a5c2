@file:JvmName("f_2")

package x5

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import w5.f_2
import y5.f
import y5.g
import y5.i

internal fun f_2<*>.a(context: CoroutineContext): f_2<Any?> = d(context)

/**
 * A v_2 or o_2 is returned as is, and anything else is wrapped in y_2 with the context.
 */
private fun f_2<*>.d(context: CoroutineContext): f_2<Any?> =
    if (this is v_2<*> || this is o_2) this as f_2<Any?> else y_2(this, context)

internal suspend fun <T, V> b(
    context: CoroutineContext,
    value: V,
    oldValue: Any? = g(context),
    block: suspend (V) -> T
): T = suspendCoroutineUninterceptedOrReturn { continuation ->
    val newValue = i(context, oldValue)
    // startCoroutineUninterceptedOrReturn returns at the first suspension, so f runs then, or on
    // completion or a throw.
    try {
        block.startCoroutineUninterceptedOrReturn(value, w_2(continuation, context))
    } finally {
        f(context, newValue)
    }
}
