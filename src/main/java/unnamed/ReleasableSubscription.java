package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * 释放时若续体已被拦截，则交还给拦截器，并标记为已完成
 */

public abstract class ReleasableSubscription extends DirectCall
{
	public transient Continuation2<Object> subscription;
	public final CoroutineContext scheduler;

	/**
	 * The scheduler is taken from the continuation's context; a null continuation gives a null
	 * scheduler.
	 */
	public ReleasableSubscription(Continuation2<Object> subscription) {
		this(subscription, subscription != null ? subscription.getContext() : null);
	}

	public ReleasableSubscription(Continuation2<Object> subscription, CoroutineContext scheduler) {
		super(subscription);
		this.scheduler = scheduler;
	}

	@Override
	public void dispose() {
		{
			// Nothing is released when the field is null or points back at this object; the
			// interceptor comes from the stored scheduler.
			if (subscription != null && subscription != this)
				getScheduler().get(Coroutines.Interceptor.KEY)
						.releaseInterceptedContinuation(subscription);
			// Always set, even when nothing was released, so the old continuation is not kept.
			subscription = CompletedContinuation2.INSTANCE;
		}
	}

	@Override
	public CoroutineContext getScheduler() {
		return scheduler;
	}
}
