package x5

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits each value to [downstream] in [emitContext], started undispatched through [b]. Written for
 * f_2.kt: kotlinx.coroutines' own collector of this kind is private to that library.
 */
internal class y_2(
    private val downstream: FlowCollector<Any?>,
    private val emitContext: CoroutineContext
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = b(emitContext, value) { downstream.emit(it) }
}
