/*
 * Offers a static logException(tag, throwable) hook whose body is empty.
 */
package compat;

public abstract class Logs {
	public static final void logException(String tag, Throwable throwable) {
	}
}
