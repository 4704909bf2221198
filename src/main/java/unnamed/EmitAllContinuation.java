/*
 * Continuation frame for a suspended loop that drains a channel. Its fields keep state between
 * resumptions, and invokeSuspend re-enters ColorUtilsHelper.consumeEachLoop with this frame as its
 * continuation.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "kotlinx.coroutines.flow.FlowKt__ChannelsKt", f = "Channels.kt", l = {32, 33}, m = "emitAllImpl$FlowKt__ChannelsKt")
public final class EmitAllContinuation<T> extends ReleasableSubscription {
    public Object result;
    public int resultLabel;
    public ReceiveChannel channelOwner;
    public ResultIterator collector;

    public boolean done;

    public EmitAllContinuation() {
        super(null);
        // throw null raises NullPointerException, so only the completion-taking constructor yields
        // an instance.
        throw null;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of the label and keeps its lower bits unchanged before re-entering.
        this.resultLabel = (this.resultLabel | Integer.MIN_VALUE);
        return ColorUtilsHelper.consumeEachLoop(null, null, false, this);
    }

    public FlowCollector channel;

    public EmitAllContinuation(final Continuation2 completion) {
        super(completion);
    }
}
