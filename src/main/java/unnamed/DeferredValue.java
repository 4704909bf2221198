/*
 * A Job2 that completes with a single value and can be awaited. onError completes it with a
 * HandledThrowable. await returns the value at once if the job is complete, rethrows the stored
 * cause if it failed, and otherwise suspends on a cancellable continuation that a completion
 * handler resumes.
 */
package unnamed;

import kotlinx.coroutines.CancelHandler;

public final class DeferredValue<T> extends Job2 implements ValueObserver<T> {

    @Override
    public final boolean onError(Throwable th) {
        return tryComplete(new HandledThrowable(th, false));
    }

    public final Object await(Continuation2<? super T> continuation) {
        Object javaState;
        do {
            javaState = getState();
            // A ValueSource state means not yet complete; any other state is final and is either a
            // failure or the boxed value.
            if (!(javaState instanceof ValueSource)) {
                if (javaState instanceof HandledThrowable) {
                    // Rethrows the original cause unchanged, checked or not, instead of wrapping
                    // it.
                    throw DeferredValue.<RuntimeException>sneakyThrow(((HandledThrowable) javaState).cause);
                }
                return CoroutineUtils.unboxState(javaState);
            }
        } while (tryAwaitState(javaState) < 0);
        CancellableContinuation2 cancellable = new Job2.AbortFlowException<>(AppHelpers.intercepted(continuation), this);
        cancellable.initCancellability();
        ContinuationResumer continuationResumer = new ContinuationResumer(2, cancellable);
        CancelableContinuationHandle invokeOnCompletion = invokeOnCompletion(false, true, continuationResumer);
        // Cancelling the continuation runs a CancelHandler built around the completion handle from
        // invokeOnCompletion.
        cancellable.invokeOnCancellation(new CancelHandler(1, invokeOnCompletion));
        return cancellable.getResult();
    }

    public DeferredValue(boolean flag) {
        super(flag);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
