/*
 * Singleton continuation for places that need a completion but want no result.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Completion continuation with an empty context that ignores all resumes.
 */
final class EmptyContinuation implements Continuation {
    private EmptyContinuation() {
    }

    public static final EmptyContinuation instance = new EmptyContinuation();
    private static final CoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;


    @Override
    public CoroutineContext getContext() {
        return emptyContext;
    }


    /**
     * Results and failures alike are dropped here.
     */
    @Override
    public void resumeWith(Object value) {
    }
}
