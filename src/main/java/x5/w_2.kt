package x5

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Continuation that [b] hands to its block: it resumes the caller's [uCont] but reports the
 * block's [context]. Written for f_2.kt: kotlinx.coroutines' own one is private to that library.
 */
internal class w_2<T>(
    private val uCont: Continuation<T>,
    override val context: CoroutineContext
) : Continuation<T> {
    override fun resumeWith(result: Result<T>) = uCont.resumeWith(result)
}
