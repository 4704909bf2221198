/*
 * Moves the outcome of a ListenableFuture into callback. run blocks in get until the future
 * completes and passes a value to 飆. On failure it unwraps the cause, sending cancellations to 觺
 * and other errors to 飆 wrapped in igw.hvd.
 */
package unnamed;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;

public final class FutureDispatcher implements Runnable {
    public final dfx callback;
    public final ListenableFuture future;

    public FutureDispatcher(CancellableContinuation2 cancellableContinuation2, ResolvableFuture resolvableFuture) {
        callback = cancellableContinuation2;
        future = resolvableFuture;
    }

    @Override
    public final void run() {
        dfx continuation = callback;
        try {
            Object obj = future.get();
            continuation.飆(obj);
        } catch (Throwable th) {
            // get wraps task failures in ExecutionException, so the cause is the error to report;
            // th itself is used when there is none.
            Throwable cause = th.getCause();
            if (cause == null) {
                cause = th;
            }
            boolean success = th instanceof CancellationException;
            if (success) {
                continuation.觺(cause);
            } else {
                continuation.飆(new igw.hvd(cause));
            }
        }
    }
}
