package app.flow;

import U4.Unit;
import Z4.Continuation;
import w5.FlowCollector;

public final class NopCollector implements FlowCollector {
    private NopCollector() {
    }

    public static final NopCollector instance = new NopCollector();


    @Override
    public Object emit(Object value, Continuation completion) {
        // Every value is discarded and emit never suspends.
        return Unit.INSTANCE;
    }
}
