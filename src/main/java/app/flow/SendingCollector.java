/*
 * Collector that forwards each emitted value into a SendChannel.
 */
package app.flow;

import app.channels.SendChannel;
import app.core.Unit;
import app.coroutines.Continuation;
import app.flowapi.FlowCollector;
import app.intrinsics.CoroutineIntrinsics;

public final class SendingCollector implements FlowCollector {
    private final SendChannel channel;

    public SendingCollector(SendChannel channel) {
        this.channel = channel;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = channel.send(value, continuation);
        // The suspended marker is passed through so the caller suspends too; any other result from
        // send is normalized to Unit.
        return result == CoroutineIntrinsics.getCoroutineSuspended() ? result : Unit.INSTANCE;
    }
}
