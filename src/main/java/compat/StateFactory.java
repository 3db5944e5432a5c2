/*
 * Returns a StateSet from StateSet.Companion.create() on each call.
 */
package compat;

public abstract class StateFactory {

	public static final StateSet getInstance() {
		return StateSet.Companion.create();
	}
}
