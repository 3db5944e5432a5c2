/*
 * Immutable-size map from long keys to values, kept in parallel arrays that are sorted by key.
 * Lookups use binary search. put never changes the current map; it builds and returns a new one.
 * replace writes in place only when the key already exists. Callers therefore try replace first
 * and fall back to put, so put only ever sees absent keys.
 */
package compat;

public final class LongKeyMap {

	private final int size;
	private final long[] keys;
	private final Object[] values;

	public LongKeyMap(int size, long[] keys, Object[] values) {
		this.size = size;
		this.keys = keys;
		this.values = values;
	}

	/**
	 * Binary search over the first size keys. Any negative result means the key is absent, and get
	 * and replace test only the sign.
	 */
	private final int indexOf(long key) {
		int min = 0;
		int max = this.size - 1;

		if (max == -1) {
			return -1;
		} else if (max == 0) {
			long itemKey = this.keys[0];
			return itemKey == key ? 0 : (itemKey > key ? -2 : -1);
		} else {

			do {
				int mid = min + max >>> 1;
				long midVal = this.keys[mid];
				long cmp = midVal - key;
				if (cmp < 0L) {
					min = mid + 1;
				} else {
					if (cmp <= 0L) {
						return mid;
					}

					max = mid - 1;
				}

			} while (min <= max);

			int count = min + 1;
			return -count;
		}
	}

	public final Object get(long key) {
		int index = this.indexOf(key);
		return index >= 0 ? this.values[index] : null;
	}

	/**
	 * Copies the non-null entries into new arrays one slot longer, in key order, and places the
	 * new key before the first larger key. Example: keys [2,5] and put(3): key 2 is copied, key 5
	 * triggers the insert and the break, and the while loop copies 5, giving [2,3,5]. Entries with
	 * null values are dropped from the copy.
	 */
	public final LongKeyMap put(long key, Object value) {
		int oldSize = this.size;
		int count = 0;

		for (Object item : this.values) {
			if (item != null) {
				++count;
			}
		}

		int newSize = count + 1;
		long[] newKey = new long[newSize];
		Object[] newValue = new Object[newSize];
		int itemsCount = 0;
		int otherIndex;
		long itemKey;
		Object itemValue;
		if (newSize > 1) {
			for (otherIndex = 0; itemsCount < newSize && otherIndex < oldSize; ++otherIndex) {
				itemKey = this.keys[otherIndex];
				itemValue = this.values[otherIndex];
				if (itemKey > key) {
					newKey[itemsCount] = key;
					newValue[itemsCount] = value;
					++itemsCount;
					break;
				}

				if (itemValue != null) {
					newKey[itemsCount] = itemKey;
					newValue[itemsCount] = itemValue;
					++itemsCount;
				}
			}

			// The loop ran to the end without finding a larger key, so the new key goes last, at
			// index count.
			if (otherIndex == oldSize) {
				newKey[count] = key;
				newValue[count] = value;
			} else {
				// break leaves otherIndex on the larger key, so this loop copies that key and the
				// rest of the keys.
				while (itemsCount < newSize) {
					itemKey = this.keys[otherIndex];
					itemValue = this.values[otherIndex];
					if (itemValue != null) {
						newKey[itemsCount] = itemKey;
						newValue[itemsCount] = itemValue;
						++itemsCount;
					}

					++otherIndex;
				}
			}
		} else {
			newKey[0] = key;
			newValue[0] = value;
		}

		return new LongKeyMap(newSize, newKey, newValue);
	}

	/**
	 * Returns false when the key is absent, leaving the caller to call put. Otherwise it
	 * overwrites the value in the existing array.
	 */
	public final boolean replace(long key, Object value) {
		int index = this.indexOf(key);
		if (index < 0) {
			return false;
		} else {
			this.values[index] = value;
			return true;
		}
	}
}
