/*
 * Holds the locals of SharedFlowImpl.collectSuspendImpl, namely the flow, collector, job and slot,
 * plus the resume label across suspension points. On resumption, invokeSuspend stores the result,
 * flags the resumption and re-enters the collect loop with this object. It always returns
 * COROUTINE_SUSPENDED.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

@DebugMetadata(c = "kotlinx.coroutines.flow.SharedFlowImpl", f = "SharedFlow.kt", l = { 382, 389, 392 }, m = "collect$suspendImpl")
public final class SharedFlowCollectContinuation<T> extends ReleasableSubscription {
	public final SharedFlowImpl<T> owner;
	
	public SharedFlowCollectContinuation(SharedFlowImpl<T> owner, Continuation2<? super SharedFlowCollectContinuation> continuation) {
		super(continuation);
		this.owner = owner;
	}
	
	public SharedFlowImpl flow;
	public ValueCollector collector;
	public Job context;
	public CollectorSlot slot;
	public Object result;
	public int label;

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// The sign bit tells collectSuspendImpl that this object is resuming, so it reuses this
		// continuation.
		this.label |= Integer.MIN_VALUE;
		SharedFlowImpl.collectSuspendImpl(this.owner, null, this);
		return CoroutineSingletons.COROUTINE_SUSPENDED;
	}
}
