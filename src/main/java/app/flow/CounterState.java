/*
 * Integer state flow whose current value is the last replayed element, read under the flow's lock;
 * the constructor emits the initial value so a value exists before any read.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.StateFlow;

public final class CounterState extends SharedFlowImpl implements StateFlow {
    @Override public Integer getValue() {
        synchronized (this) {
            return ((Number)getLastReplayedLocked()).intValue();
        }
    }

    public final boolean addAndGet(int delta) {
        synchronized (this) {
            int previousValue = ((Number)getLastReplayedLocked()).intValue();
            // Emits the previous value plus delta and returns whether the emit succeeded, not the
            // sum; for example, with value 5, addAndGet(3) emits 8.
            return tryEmit(previousValue + delta);
        }
    }

    public
    CounterState(int initialValue) {
        super(1,
              Integer.MAX_VALUE,
              BufferOverflow.DROP_OLDEST);

        tryEmit(initialValue);
    }
}
