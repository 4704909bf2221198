/*
 * Base for flow operators that read an upstream flow: subclasses implement collectFrom, and this
 * class decides how collection runs. collectInternal collects in place when the context allows it
 * and otherwise hands over to ChannelFlow's own collection, while emitTo feeds a channel
 * subscriber by wrapping it in a SendingCollector. Every path passes COROUTINE_SUSPENDED through
 * unchanged and turns any other result into UnitValue.INSTANCE.
 */
package unnamed;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.internal.ChannelFlow;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.SafeCollector;

/**
 * Base class for flows that are collected from an upstream flow.
 */
public abstract class ChannelFlowOperator<S, T> extends ChannelFlow<T> {
    public final Flow<S> upstream;

    public ChannelFlowOperator(int capacity, CoroutineContext context, BufferOverflow onBufferOverflow, Flow upstream2) {
        super(context, capacity, onBufferOverflow);
        this.upstream = upstream2;
    }

    /**
     * Emits the upstream's values into the given collector; this is the only hook subclasses
     * supply, and both collectInternal and emitTo call it.
     */
    public abstract Object collectFrom(FlowCollector<? super T> collector, Continuation2<? super UnitValue> continuation);

    @Override
    public final Object collectInternal(FlowCollector<? super T> collector, Continuation2<? super UnitValue> continuation) {
        Object result;
        // Only a capacity of -3 can skip the channel; any other capacity goes straight to
        // super.collectInternal.
        if (capacity == -3) {
            CoroutineContext collectContext = continuation.getContext();
            // Folding this.context with GgtAwareCombiner from FALSE chooses how the two contexts
            // combine: false means a plain plus, true means mergeContexts.
            Boolean initial = (Boolean) this.context.fold(Boolean.FALSE, GgtAwareCombiner.INSTANCE);
            CoroutineContext newContext = !initial ? collectContext.plus(this.context) : CoroutineContextsKt.mergeContexts(collectContext, this.context, false);
            // If the combined context equals the caller's, collection runs directly in the
            // caller's coroutine with no switch.
            if (ObjectUtils.areEqual(newContext, collectContext)) {
                result = this.collectFrom(collector, continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
            } else if (ObjectUtils.areEqual(newContext.get(ContinuationInterceptor2.Key.INSTANCE), collectContext.get(ContinuationInterceptor2.Key.INSTANCE))) {
                // Only the dispatcher is shared: the collector is wrapped unless it is already a
                // SendingCollector or SafeCollector, and collection runs in newContext through
                // withContext, which also gets newContext's element count.
                FlowCollector safeCollector = !(collector instanceof SendingCollector) && !(collector instanceof SafeCollector) ? new UndispatchedContextCollector<>(collector, continuation.getContext()) : collector;
                result = DeviceUtils2.withContext(newContext, safeCollector, newContext.fold(0, ElementCounter.INSTANCE), new CollectWithContextCoroutine((ChannelFlowOperator<Object, Object>) this, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
            }
        }

        // A different dispatcher, or any capacity other than -3, falls back to ChannelFlow's
        // channel-based collection.
        result = super.collectInternal(collector, continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }

    @Override
    public final Object emitTo(SubscriberInterface<? super T> subscriber, Continuation2<? super UnitValue> continuation) {
        Object result = this.collectFrom(new SendingCollector<>(subscriber), continuation);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }

    @Override
    public final String toString() {
        // Prints as the upstream, then " -> ", then ChannelFlow's own description.
        return this.upstream + " -> " + super.toString();
    }
}
