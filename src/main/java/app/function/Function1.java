package app.function;

import app.lang.BaseFunction;

/**
 * Takes one untyped argument and returns an untyped result.
 */
public interface Function1 extends BaseFunction {
    Object invoke(Object p1);
}
