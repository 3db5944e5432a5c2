package app.function;

import app.lang.BaseFunction;

/**
 * Takes two untyped arguments and returns an untyped result.
 */
public interface Function2 extends BaseFunction {
    Object invoke(Object p1, Object p2);
}
