package app.function;

import kotlin.Function;

/**
 * Declares no methods; it only adds the kotlin.Function type.
 */
public interface Function12Marker extends Function {
}
