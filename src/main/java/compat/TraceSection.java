/*
 * Singleton around android.os.Trace. beginTrace opens a named section and returns null. endTrace
 * ignores its argument and closes the innermost open section.
 */
package compat;

import android.os.Trace;

public final class TraceSection {

	public static final TraceSection INSTANCE = new TraceSection();

	private TraceSection() {
	}

	/**
	 * Each call must be paired with endTrace on the same thread.
	 */
	public final Object beginTrace(String tag) {
		Trace.beginSection(tag);
		return null;
	}

	public final void endTrace(Object tag) {
		Trace.endSection();
	}
}
