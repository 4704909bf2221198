/*
 * Coroutine whose unparkWaiter wakes a parked waiter thread through LockSupport, unless the waiter
 * itself made the call.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;
import kotlin.coroutines.CoroutineContext;

public final class UnparkingContinuation<T> extends AbstractCoroutine<T> {
    public final Thread waiter;
    public final RefCountedRunner callback;

    public UnparkingContinuation(CoroutineContext scheduler, Thread waiter, RefCountedRunner callback) {
        super(scheduler, true);
        this.waiter = waiter;
        this.callback = callback;
    }

    @Override
    public final void unparkWaiter(Object state) {
        // A thread calling this on itself is not blocked, so no unpark is needed.
        if (EqualityUtils.areEqual(Thread.currentThread(), waiter))
            return;

        LockSupport.unpark(waiter);
    }
}
