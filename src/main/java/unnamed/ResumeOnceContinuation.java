/*
 * Continuation whose resume is decided through an atomic int field. If the field is 0, resumeWith3
 * swaps it to 2 and does not resume. If the field is 1, it resumes the intercepted delegate with
 * the converted result. Any other value throws. dispatchResume takes the same path.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlin.coroutines.CoroutineContext;

public final class ResumeOnceContinuation<T> extends ResumableContinuation<T> {

    public ResumeOnceContinuation(Continuation2 delegate, CoroutineContext context) {
        super(delegate, context);
    }

    private volatile int _decision$volatile;

    @Override
    public final void dispatchResume(final Object state) {
        resumeWith3(state);
    }

    @Override
    public final void resumeWith3(final Object result) {
        AtomicIntegerFieldUpdater<ResumeOnceContinuation<T>> statusUpdater;
        do {
            statusUpdater = STATE_UPDATER;
            final int value = statusUpdater.get(this);
            // 0 is switched to 2 without resuming; only 1 resumes the continuation
            if (value != 0) {
                if (value != 1) {
                    throw new IllegalStateException("Already resumed".toString());
                }
                DeviceUtils.resumeCancellableWith(AppHelpers.intercepted(continuation), ChannelHelper.toFailure(result), null);
                return;
            }
        } while (!statusUpdater.compareAndSet(this, 0, 2));
    }

    /**
     * Bound to the field by name, so the field must remain a volatile int called exactly this.
     */
    public static final AtomicIntegerFieldUpdater STATE_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(ResumeOnceContinuation.class, "_decision$volatile");
}
