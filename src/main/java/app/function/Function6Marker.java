package app.function;

import app.lang.BaseFunction;

/**
 * Declares no methods; it only adds the BaseFunction type.
 */
public interface Function6Marker extends BaseFunction {
}
