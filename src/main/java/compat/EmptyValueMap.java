/*
 * Holds one shared LongKeyMap that has no entries.
 */
package compat;

public abstract class EmptyValueMap {

	private static final LongKeyMap EMPTY = new LongKeyMap(0, new long[0], new Object[0]);

	public static final LongKeyMap getEmpty() {
		return EMPTY;
	}

}
