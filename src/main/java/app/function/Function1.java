/*
 * Callable taking one Object argument and returning an Object, typed as kotlin.Function.
 */
package app.function;

import kotlin.Function;

public interface Function1 extends Function {
    Object invoke(Object p1);
}
