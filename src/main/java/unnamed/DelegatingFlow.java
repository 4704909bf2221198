/*
 * Flow wrapper whose collect() forwards to the SharedFlowImpl passed to the constructor. buffer()
 * hands this wrapper itself to ChannelHelper.selectBuffer, along with the requested context,
 * capacity and overflow policy.
 */
package unnamed;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.FlowCollector;

public final class DelegatingFlow<T> implements ValueHolder2<T>, FlowSource, FlowCollector2<T> {

    public Job binding;
    public final ValueHolder2<T> delegate;

    public DelegatingFlow(final SharedFlowImpl delegate, final ErrorLoggingTask reg) {
        this.delegate = delegate;
    }

    @Override
    public final FlowSource<T> buffer(final CoroutineContext context, final int capacity, final BufferOverflow overflow) {
        return ChannelHelper.selectBuffer(this, context, capacity, overflow);
    }

    @Override
    public final Object collect(final FlowCollector collector, final Continuation2 completion) {
        return delegate.collect(collector, completion);
    }
}
