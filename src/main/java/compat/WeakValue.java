/*
 * Plain WeakReference wrapper that adds nothing beyond the constructor.
 */
package compat;

import java.lang.ref.WeakReference;

public final class WeakValue extends WeakReference {

	public WeakValue(Object value) {
		super(value);
	}
}
