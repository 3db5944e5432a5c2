/*
 * Callback base with abstract start, stop and update hooks.
 */
package app.util;

/**
 * Trip callback.
 */
public abstract class TripCallback {
	public abstract void onUpdate();
	
	public abstract void onStart();
	public abstract void onStop();
}
