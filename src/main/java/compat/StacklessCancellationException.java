/*
 * CancellationException whose fillInStackTrace stores an empty trace, so no stack trace is
 * recorded.
 */
package compat;

import java.util.concurrent.CancellationException;

public abstract class StacklessCancellationException extends CancellationException {

	public StacklessCancellationException(String message) {
		super(message);
	}

	public Throwable fillInStackTrace() {
		setStackTrace(new StackTraceElement[0]);
		return this;
	}
}
