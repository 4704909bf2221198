/*
 * A channel-flow operator that passes its upstream flow through unchanged. Fusing with a new
 * context, capacity or overflow policy builds a fresh instance over the same upstream, and
 * collecting delegates straight to that upstream.
 */
package unnamed;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelFlowTransform<T> extends ChannelFlowOperator<T, T> {
    @Override
    public final ChannelFlow<T> fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        // Arguments are passed in constructor order: capacity, context, overflow policy, then
        // upstream.
        return new ChannelFlowTransform<>(capacity, context, onBufferOverflow, this.upstream);
    }

    @Override
    public final Object collectFrom(FlowCollector<? super T> collector, Continuation2<? super UnitValue> continuation) {
        Object result = this.upstream.collect(collector, continuation);
        // The suspension marker is passed through so the caller suspends too; any other outcome is
        // reported as plain completion.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }

    @Override
    public final Flow<T> getChannel() {
        return this.upstream;
    }

    public ChannelFlowTransform(int capacity, CoroutineContext context, BufferOverflow onBufferOverflow, Flow channel) {
        super(capacity, context, onBufferOverflow, channel);
    }
}
