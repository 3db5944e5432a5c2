/*
 * Abstract StateOwner whose subclasses must supply getSnapshot.
 */
package compat;

import E.StateOwner;

public abstract class ScopedState implements StateOwner {

	public abstract G.c_2 getSnapshot();
}
