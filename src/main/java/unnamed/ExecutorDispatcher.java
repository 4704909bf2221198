/*
 * Adapts a plain Executor for coroutine dispatch and delays. Dispatch goes straight to execute.
 * Delays use the executor's own schedule when it is a ScheduledExecutorService; otherwise, or when
 * scheduling yields no future, they fall back to DefaultDelay.instance. A
 * RejectedExecutionException cancels the coroutine's job through cancelRejected, after which
 * dispatchCore still hands the block to DefaultSettings.defaultPolicy. Equality and hashing follow
 * the identity of the wrapped executor, and close shuts it down when it is an ExecutorService.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlinx.coroutines.CancelHandler;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

public final class ExecutorDispatcher extends CloseableModel implements Delay {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        Method method = ExecutorCompat.setRemoveOnCancelPolicyMethod;
        // Any failure of the reflective call is swallowed, so construction never fails because of
        // it.
        try {
            // Only a ScheduledThreadPoolExecutor gets the remove-on-cancel policy, invoked
            // reflectively through the method cached in ExecutorCompat; when that method is null,
            // nothing is set.
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = executor instanceof ScheduledThreadPoolExecutor ? (ScheduledThreadPoolExecutor) executor : null;
            if (scheduledThreadPoolExecutor != null) {
                Method method2 = ExecutorCompat.setRemoveOnCancelPolicyMethod;
                if (method2 != null) {
                    method2.invoke(scheduledThreadPoolExecutor, Boolean.TRUE);
                }
            }
        } catch (Throwable unused) {
        }
    }

    public static void cancelRejected(CoroutineContext coroutineContext, RejectedExecutionException rejectedExecutionException) {
        // The rejection is kept as the cause, so the cancellation carries the reason the task was
        // not run.
        CancellationException cancellationException = new CancellationException("The task was rejected");
        cancellationException.initCause(rejectedExecutionException);
        DeviceUtils.cancelJob(coroutineContext, cancellationException);
    }

    @Override
    public final void close() {
        ExecutorService executorService;
        Executor executor = this.executor;
        // A plain Executor is left alone; an ExecutorService stops accepting new tasks but still
        // runs the ones already submitted.
        if (executor instanceof ExecutorService) {
            executorService = (ExecutorService) executor;
        } else {
            executorService = null;
        }
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Two dispatchers are equal only when they wrap the very same executor instance, matching
        // the identity hash in hashCode.
        if ((obj instanceof ExecutorDispatcher) && ((ExecutorDispatcher) obj).executor == this.executor) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.executor);
    }

    @Override
    public final String toString() {
        return this.executor.toString();
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long j, TimeoutRunnable runnable, CoroutineContext coroutineContext) {
        ScheduledExecutorService scheduledExecutorService;
        Executor executor = this.executor;
        ScheduledFuture futureSchedule = null;
        if (executor instanceof ScheduledExecutorService) {
            scheduledExecutorService = (ScheduledExecutorService) executor;
        } else {
            scheduledExecutorService = null;
        }
        if (scheduledExecutorService != null) {
            try {
                // j is the delay in milliseconds. If the executor rejects the task, the coroutine
                // is cancelled and futureSchedule stays null, so the timeout is still registered
                // with DefaultDelay below.
                futureSchedule = scheduledExecutorService.schedule(runnable, j, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                cancelRejected(coroutineContext, e);
            }
        }
        if (futureSchedule == null) {
            return DefaultDelay.instance.invokeOnTimeout(j, runnable, coroutineContext);
        }
        // Disposing the returned handle goes through FutureDisposable, which holds the scheduled
        // future.
        return new FutureDisposable(futureSchedule);
    }

    @Override
    public final void scheduleResumeAfterDelay(long j, CancellableContinuation2 cancellableContinuation2) {
        ScheduledExecutorService scheduledExecutorService;
        Executor executor = this.executor;
        ScheduledFuture futureSchedule = null;
        if (executor instanceof ScheduledExecutorService) {
            scheduledExecutorService = (ScheduledExecutorService) executor;
        } else {
            scheduledExecutorService = null;
        }
        if (scheduledExecutorService != null) {
            // The delayed task is a BillingTask holding this dispatcher and the continuation.
            BillingTask billingTask = new BillingTask(this, 6, cancellableContinuation2);
            try {
                futureSchedule = scheduledExecutorService.schedule(billingTask, j, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                cancelRejected(cancellableContinuation2.context, e);
            }
        }
        if (futureSchedule != null) {
            // Ties the scheduled future to the continuation's cancellation through a
            // CancelHandler; without a future, the whole delay is handed to DefaultDelay.
            cancellableContinuation2.invokeOnCancellation(new CancelHandler(0, futureSchedule));
        } else {
            DefaultDelay.instance.scheduleResumeAfterDelay(j, cancellableContinuation2);
        }
    }

    @Override
    public final void dispatchCore(CoroutineContext coroutineContext, Runnable runnable) {
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // Order matters: the job is cancelled first, then the runnable is still dispatched on
            // the default policy so it is not dropped.
            cancelRejected(coroutineContext, e);
            DefaultSettings.defaultPolicy.dispatchCore(coroutineContext, runnable);
        }
    }
}
