/*
 * Continuation frame for a suspended first() call. invokeSuspend stores the resumed result, sets
 * the label's sign bit and re-enters AppHelpers.first with this frame.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "kotlinx.coroutines.flow.FlowKt__ReduceKt", f = "Reduce.kt", l = 179, m = "first")
public final class FlowFirstContinuation<T> extends ReleasableSubscription {
    public Object result;

    public int resultLabel;

    public ValueHolder owner;
    public ValueCollector collector;

    public FlowFirstContinuation() {
        super(null);
        // Always throws NullPointerException, so only the completion-taking constructor yields an
        // instance.
        throw null;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultLabel = (this.resultLabel | Integer.MIN_VALUE);
        return AppHelpers.first(null, this);
    }

    public FlowFirstContinuation(final Continuation2 completion) {
        super(completion);
    }
}
