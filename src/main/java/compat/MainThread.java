/*
 * Records the id of the Android main looper's thread once, when the class loads. Any exception
 * leaves the id at -1.
 */
package compat;

import android.os.Looper;

public abstract class MainThread {
	private static final long mainThreadId;

	public static final long getMainThreadId() {
		return mainThreadId;
	}

	static {
		long temp = -1L;
		try {
			temp = Looper.getMainLooper().getThread().getId();
		} catch (Exception e) {
			// no main looper available; the id stays -1
		} finally {
			mainThreadId = temp;
		}

	}
}
