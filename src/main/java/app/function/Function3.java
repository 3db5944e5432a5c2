package app.function;

import app.lang.BaseFunction;

/**
 * Takes three untyped arguments and returns an untyped result.
 */
public interface Function3 extends BaseFunction {
    Object invoke(Object p1, Object p2, Object p3);
}
