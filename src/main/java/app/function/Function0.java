/*
 * Callable with no arguments returning an Object, typed as kotlin.Function.
 */
package app.function;

import kotlin.Function;

public interface Function0 extends Function {
    Object invoke();
}
