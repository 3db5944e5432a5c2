/*
 * Provides replaceable ways to attach a suppressed exception through reflection and to create a
 * random number source; both methods are open for subclasses. The method lookup runs on first use
 * of ReflectionCache, and when addSuppressed is not found, the call does nothing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package suppression

import java.lang.reflect.Method

internal abstract class SuppressionHandler {
    // Looks up Throwable.addSuppressed and Throwable.getSuppressed once, if the runtime has them.
    private object ReflectionCache {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.find { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
            getSuppressedMethod = methods.find { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressedReflectively(cause: Throwable, exception: Throwable) {
        ReflectionCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): kotlin.random.Random {
        return kotlin.random.FallbackThreadLocalRandom()
    }
}
