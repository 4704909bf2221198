/*
 * Suspends a coroutine for a given time by scheduling a resume on the context's Delay, taken from
 * its interceptor or else the default delay.
 */
package unnamed;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.Delay;

public final class CoroutineUtilsKt {
    /**
     * Returns the element stored under the interceptor key of this context if it is a {@link Delay},
     * or the default one otherwise.
     */
    public static final Delay getDispatcher(CoroutineContext $this$dispatcher) {
        CoroutineContext.Element dispatcher = $this$dispatcher.get(ContinuationInterceptor.Key);
        return dispatcher instanceof Delay ? (Delay) dispatcher :
                DefaultExecutorKt.getDefaultDelay();
    }

    public static final Object delay(long timeMillis, Continuation2<? super UnitValue> $completion) {
        // A zero or negative time returns at once without suspending.
        if (timeMillis <= 0) return UnitValue.INSTANCE;
        SuspendedCall cont = new SuspendedCall<>(1, ContinuationUtils.intercepted($completion));
        cont.setUp();
        // Long.MAX_VALUE schedules nothing, so the continuation resumes only if something else
        // resumes or cancels it.
        if (timeMillis < Long.MAX_VALUE) {
            getDispatcher(cont.context).scheduleResumeAfterDelay(timeMillis, cont);
        }
        Object result = cont.getResult();
        // The suspension marker is passed up so the caller suspends. Any other result means the
        // continuation already finished, and Unit is returned.
        if (result == SuspendMarker.COROUTINE_SUSPENDED) {
            return result;
        }
        return UnitValue.INSTANCE;
    }
}
