/*
 * Callable taking nine Object arguments and returning an Object, typed as kotlin.Function.
 */
package app.function;

import kotlin.Function;

public interface Function9 extends Function {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8, Object p9);
}
