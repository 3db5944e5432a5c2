/*
 * Coroutine context that carries a failure cause while delegating every context operation to the
 * wrapped context.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

public final class FailedContext implements CoroutineContext {
    public final Throwable cause;
    private final CoroutineContext delegate;

    @Override
    public
    CoroutineContext plus(CoroutineContext context) {
        // The result of plus, like that of minusKey, comes from the delegate, so the cause is not
        // carried into the new context.
        return this.delegate.plus(context);
    }

    public FailedContext(
            Throwable cause,
            CoroutineContext delegate) {

        this.delegate = delegate;
        this.cause = cause;
    }

    @Override
    public
    Object fold(
            Object initial,
            Function2 operation) {
        return this.delegate.fold(initial, operation);
    }

    @Override
    public
    Element get(
            Key key) {
        return this.delegate.get(key);
    }

    @Override
    public
    CoroutineContext minusKey(
            Key key) {
        return this.delegate.minusKey(key);
    }


}
