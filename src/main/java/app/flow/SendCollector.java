/*
 * Flow collector that forwards each emitted value into a send channel, suspending the collector
 * whenever the channel's send suspends.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

public final class SendCollector implements FlowCollector {
    @Override
    public Object emit(
            Object value,
            Continuation continuation) {

        Object object = this.sendChannel.send(value, continuation);

        // COROUTINE_SUSPENDED is passed through so the caller suspends; any other result is
        // replaced with Unit.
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
