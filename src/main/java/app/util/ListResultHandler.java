/*
 * Callback base whose subclasses receive a raw, untyped list result.
 */
package app.util;

import java.util.ArrayList;

public abstract class ListResultHandler {
    public abstract void handle(ArrayList result);
}
