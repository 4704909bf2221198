/*
 * Coroutine continuation base that keeps its context in a field. On release it returns any
 * intercepted continuation it holds to that context's ContinuationInterceptor, then replaces it
 * with a completed marker.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * 释放时若续体已被拦截，则交还给拦截器，并标记为已完成
 */

public abstract class ReleasableSubscription extends ContinuationImpl implements Continuation2<Object>
{
	/**
	 * Holds the intercepted continuation; null until one is assigned.
	 */
	public transient Continuation2<Object> subscription;
	public final CoroutineContext scheduler;

	public ReleasableSubscription(Continuation<Object> subscription) {
		// The context comes from the given continuation, or is null when none is passed.
		this(subscription, subscription != null ? subscription.getContext() : null);
	}

	public ReleasableSubscription(Continuation<Object> subscription, CoroutineContext scheduler) {
		super(subscription, scheduler);
		this.scheduler = scheduler;
	}

	@Override
	protected void releaseIntercepted() {
		{
			super.releaseIntercepted();
			// Skipped when nothing was intercepted or the field points to this object. Otherwise
			// the context must carry a ContinuationInterceptor to receive it.
			if (subscription != null && subscription != this)
				getScheduler().get(ContinuationInterceptor.Key)
						.releaseInterceptedContinuation((Continuation<?>) subscription);
			// Set whether or not a release happened, so the field ends up holding the completed
			// marker.
			subscription = CompletedContinuation2.INSTANCE;
		}
	}

	public CoroutineContext getScheduler() {
		return scheduler;
	}
}
