package app.function;

import app.lang.BaseFunction;

/**
 * Callback with no arguments; the caller casts the untyped result.
 */
public interface Function0 extends BaseFunction {
    Object invoke();
}
