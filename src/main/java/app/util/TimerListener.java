/*
 * Callback base with abstract hooks for a start and stop.
 */
package app.util;

/**
 * Timer listener.
 */
public abstract class TimerListener {
	public abstract void onStart();
	public abstract void onStop();
}
