/*
 * Per-thread value holder. On the main thread it reads and writes a plain field without locking.
 * On other threads it keeps a copy-on-write LongKeyMap from thread id to value.
 */
package compat;

import androidx.compose.runtime.ActualJvm_jvmKt;
import kotlin.Unit;

import java.util.concurrent.atomic.AtomicReference;

public final class MainThreadValue {

	private final AtomicReference state = new AtomicReference(EmptyValueMap.getEmpty());
	private final Object lock = new Object();
	private Object value;

	public final Object get() {
		long id = ActualJvm_jvmKt.currentThreadId();
		// Other threads read the current map snapshot without locking. A thread that has never
		// called set gets null.
		return id == MainThread.getMainThreadId() ? this.value : ((LongKeyMap) this.state.get()).get(id);
	}

	public final void set(Object value) {
		long id = ActualJvm_jvmKt.currentThreadId();
		if (id == MainThread.getMainThreadId()) {
			this.value = value;
		} else {
			// The lock makes writers take turns, so a put cannot overwrite another writer's
			// concurrent insert.
			synchronized (this.lock) {
				LongKeyMap stateCopy = (LongKeyMap) this.state.get();
				if (!stateCopy.replace(id, value)) {
					state.set(stateCopy.put(id, value));
				}

				Unit unit = Unit.INSTANCE;
			}
		}
	}
}
