/*
 * Wraps another dispatcher so that at most parallelism tasks from this instance run on it at once.
 * Incoming tasks go into a shared queue. While the running-worker count is below the limit, a
 * dispatch claims a slot and sends a Worker to the underlying dispatcher. Each Worker runs queued
 * tasks one after another until the queue is empty. The worker count is changed only while holding
 * lock. Delay requests are forwarded to the underlying dispatcher if it implements Delay,
 * otherwise to DefaultDelay.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

public final class LimitedDispatcher extends CoroutineDispatcherBase implements Delay {
    public final CoroutineDispatcherBase dispatcher;

    public final class Worker implements Runnable {
        public Runnable currentTask;

        public Worker(Runnable runnable) {
            this.currentTask = runnable;
        }

        @Override
        public final void run() {
            // The counter is never reset, so once 16 tasks have run, the isDispatchNeeded check
            // happens after every further task.
            int fairnessCounter = 0;
            while (true) {
                try {
                    this.currentTask.run();
                } catch (Throwable th) {
                    // A throwing task is reported to the handler with an empty context, and the
                    // worker goes on to the next task instead of stopping.
                    ThrowableUtils.handleCoroutineException(EmptyCoroutineContext.INSTANCE, th);
                }
                Runnable runnable = LimitedDispatcher.this.takeTask();
                if (runnable == null) {
                    return;
                }
                this.currentTask = runnable;
                // hand the worker back to the underlying dispatcher now and then to stay fair
                if (++fairnessCounter >= 16) {
                    CoroutineDispatcherBase base = LimitedDispatcher.this.dispatcher;
                    if (base.isDispatchNeeded()) {
                        // Re-dispatches this same worker, with its next task already set, so other
                        // work on the underlying dispatcher gets a turn. The worker keeps its slot
                        // in the running count.
                        base.dispatch(LimitedDispatcher.this, this);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Count of workers currently holding a slot, changed through runningWorkersUpdater and kept at
     * or below parallelism by tryAcquireWorker.
     */
    private volatile int runningWorkers$volatile;
    public final Delay delegate;
    public final int parallelism;
    public final TaskQueue<Runnable> queue = new TaskQueue<>();

    public static final AtomicIntegerFieldUpdater runningWorkersUpdater = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers$volatile");
    public final Object lock = new Object();

    public LimitedDispatcher(WorkerDispatcher coroutineDispatcherBase, int i) {
        this.dispatcher = coroutineDispatcherBase;
        this.parallelism = i;
        // Only an underlying dispatcher that implements Delay is used for timing; any other kind
        // falls back to DefaultDelay.INSTANCE.
        Delay delay = ((Object) coroutineDispatcherBase instanceof Delay) ? (Delay) (Object) coroutineDispatcherBase : null;
        this.delegate = delay == null ? DefaultDelay.INSTANCE : delay;
    }

    @Override
    public final void dispatchCore(CoroutineContext coroutineContext, Runnable runnable) {
        this.queue.add(runnable);
        // The unlocked read is a quick filter, and tryAcquireWorker repeats the check under the
        // lock. The task taken may be an older one than the one just added. If the queue is
        // already empty, takeTask has released the claimed slot again.
        if (runningWorkersUpdater.get(this) < this.parallelism && tryAcquireWorker()) {
            Runnable takeTask = takeTask();
            if (takeTask != null) {
                Runnable runnable2 = new Worker(takeTask);
                this.dispatcher.dispatchCore(this, runnable2);
            }
        }
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        this.queue.add(runnable);
        if (runningWorkersUpdater.get(this) < this.parallelism && tryAcquireWorker()) {
            Runnable takeTask = takeTask();
            if (takeTask != null) {
                Runnable runnable2 = new Worker(takeTask);
                this.dispatcher.dispatch(this, runnable2);
            }
        }
    }

    @Override
    public final void scheduleResumeAfterDelay(long j, CancellableContinuation2 cancellableContinuation2) {
        this.delegate.scheduleResumeAfterDelay(j, cancellableContinuation2);
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long j, TimeoutCoroutine timeoutCoroutine, CoroutineContext coroutineContext) {
        return this.delegate.invokeOnTimeout(j, timeoutCoroutine, coroutineContext);
    }

    public final boolean tryAcquireWorker() {
        // Checks and increments under one lock so that concurrent dispatches cannot push the count
        // past parallelism.
        synchronized (this.lock) {
            if (runningWorkersUpdater.get(this) >= this.parallelism) {
                return false;
            }
            runningWorkersUpdater.incrementAndGet(this);
            return true;
        }
    }

    public final Runnable takeTask() {
        while (true) {
            Runnable poll = this.queue.poll();
            if (poll != null) {
                return poll;
            }
            // Releases the slot and re-checks the queue under the lock. A task queued concurrently
            // is then either seen here, and the slot is taken back, or its dispatcher finds the
            // lowered count and starts a new worker.
            synchronized (this.lock) {
                runningWorkersUpdater.decrementAndGet(this);
                if (this.queue.size() == 0) {
                    return null;
                }
                runningWorkersUpdater.incrementAndGet(this);
            }
        }
    }

}
