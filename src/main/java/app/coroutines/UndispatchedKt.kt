@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import t5.A_2
import t5.B0_2
import y5.K_2
import y5.z_2

/**
 * Starts [block] immediately in the caller's thread until the first suspension point and
 * calls the appropriate continuation resume function.
 */
internal fun <R, T> startUndispatched(
    block: suspend R.() -> T,
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = actualCompletion.context
        // The value from K_2.i is restored through K_2.f in finally, even when the block throws.
        val oldValue = K_2.i(context, null)
        try {
            probeCoroutineResumed(actualCompletion)
            block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            K_2.f(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // A suspended block resumes completion itself later, so resuming here would resume it twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

/**
 * Runs [block] undispatched on this coroutine and returns its unboxed final state, or
 * [COROUTINE_SUSPENDED] when it suspends or has to wait for its children; a failure is rethrown.
 */
internal fun <T, R> z_2<T>.undispatchedResult(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        A_2(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = x0(result)
    if (state === B0_2.b) {
        return COROUTINE_SUSPENDED
    }
    return if (state is A_2) {
        throw state.a
    } else B0_2.h(state)
}
