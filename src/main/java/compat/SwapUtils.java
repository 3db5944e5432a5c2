/*
 * Swaps two positions in a MutableIntList or a List, using a temporary value and two set calls.
 */
package compat;

import androidx.collection.MutableIntList;

import java.util.List;

public abstract class SwapUtils {
	public static final void swapValues(MutableIntList list, int a, int b) {
		swapNativeValues(list, a, b);
	}

	public static final void swapItems(List list, int a, int b) {
		swapListItems(list, a, b);
	}

	/**
	 * Reads index a before overwriting it. Otherwise the value at a would be lost.
	 */
	private static final void swapNativeValues(MutableIntList list, int a, int b) {
		int tA = list.get(a);
		list.set(a, list.get(b));
		list.set(b, tA);
	}

	private static final void swapListItems(List list, int a, int b) {
		Object temp = list.get(a);
		list.set(a, list.get(b));
		list.set(b, temp);
	}
}
