/*
 * Flow collector that accepts and discards every value, returning at once without suspending.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class NopCollector implements FlowCollector {
    private NopCollector() {
    }

    public static final NopCollector instance = new NopCollector();


    @Override
    public Object emit(Object value, Continuation completion) {
        return Unit.INSTANCE;
    }
}
