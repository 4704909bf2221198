/*
 * Cancellation callback for a suspended continuation: invoke casts its argument to the cause, runs
 * handleCancellation and returns the unit value. handleCancellation gets the error to resume with
 * from prepareResume. While the continuation is active, it works on the continuation's shared
 * state through compare-and-set on STATE_UPDATER. If a holder has claimed that state, the error is
 * handed to it. Otherwise the state is cleared, and completion follows.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlinx.coroutines.CancelHandler;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class CancelResumeHandler extends CancelHandler {
    public final CancellableContinuationImpl<?> continuation;

    public CancelResumeHandler(CancellableContinuationImpl<?> cancellableContinuationImpl) {
        this.continuation = cancellableContinuationImpl;
    }

    @Override
    public final Object invoke(Object obj) {
        handleCancellation((Throwable) obj);
        return UnitValue.INSTANCE;
    }

    @Override
    public final void handleCancellation(Throwable cancelCause) {
        Job2 jobLocked = job;
        Job2 job2 = jobLocked == null ? (Job2) null : jobLocked;
        CancellableContinuationImpl<?> cont = continuation;
        Throwable disposeError = cont.prepareResume(job2);
        if (cont.isActive()) {
            CancellableContinuationState prevState = (CancellableContinuationState) cont.state;
            prevState.getClass();
            // Postpone the cancellation while the state is claimed; otherwise clear it and cancel now
            retry:
            while (true) {
                AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = CancellableContinuationState.STATE_UPDATER;
                Object casModifier = atomicReferenceFieldUpdater.get(prevState);
                ClosedMarker claimedMarker = DeviceUtils.REUSABLE_CLAIMED_MARKER;
                // The claimed marker is replaced by the error and the method returns, leaving
                // completion to the claim holder. If the marker changes between reads, the outer
                // loop re-reads the state.
                if (ObjectUtils.areEqual(casModifier, claimedMarker)) {
                    do {
                        if (atomicReferenceFieldUpdater.compareAndSet(prevState, claimedMarker, disposeError)) {
                            return;
                        }
                    } while (atomicReferenceFieldUpdater.get(prevState) == claimedMarker);
                    continue;
                }
                // A Throwable already in the state means an error was handed over earlier, so
                // nothing more is done.
                if (casModifier instanceof Throwable) {
                    return;
                }
                do {
                    // A failed CAS is retried while the value is unchanged; if another thread
                    // changed it, the outer loop starts again from a fresh read.
                    if (atomicReferenceFieldUpdater.compareAndSet(prevState, casModifier, null)) {
                        break retry;
                    }
                } while (atomicReferenceFieldUpdater.get(prevState) == casModifier);
            }
        }
        // Reached after the state was cleared or when the continuation was already inactive;
        // dispatch runs only once completion has left it inactive.
        cont.completeWith(disposeError);
        if (!cont.isActive()) {
            cont.dispatch();
        }
    }
}
