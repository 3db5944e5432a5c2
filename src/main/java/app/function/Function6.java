package app.function;

import app.lang.BaseFunction;

/**
 * Takes six untyped arguments and returns an untyped result.
 */
public interface Function6 extends BaseFunction {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6);
}
