package app.flow;

import U4.Unit;
import Z4.Continuation;
import a5.IntrinsicsKt;
import v5.SendChannel;
import w5.FlowCollector;

public final class SendCollector implements FlowCollector {
    @Override
    public Object emit(
            Object value,
            Continuation continuation) {

        Object object = this.sendChannel.send(value, continuation);

        // The suspension marker is passed through so the caller suspends while send waits; any
        // other result becomes Unit.
        return object == IntrinsicsKt.getCOROUTINE_SUSPENDED()
                ? object
                : Unit.INSTANCE;
    }

    private final SendChannel sendChannel;

    public SendCollector(
            SendChannel sendChannel) {

        this.sendChannel = sendChannel;
    }
}
