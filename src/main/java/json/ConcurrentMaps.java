/*
 * Creates a ConcurrentHashMap with the given initial capacity.
 */
package json;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentMaps {
	public static final Map newConcurrentMap(int initialSize) {
		return new ConcurrentHashMap(initialSize);
	}
}
