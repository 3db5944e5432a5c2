package app.function;

import kotlin.Function;

/**
 * Declares no methods; it only adds the kotlin.Function type.
 */
public interface Function8Marker extends Function {
}
