package unnamed;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Task that completes once with a result, an error or cancellation; every state change happens
 * under lock.
 */
public final class Task3<TResult> {
    public final Object lock = new Object();
    public boolean completed;
    public boolean cancelled;
    public TResult result;
    public Exception error;
    public ArrayList continuations = new ArrayList<>();

    /**
     * Completed with a null result.
     */
    public static final Task3<?> COMPLETED_NULL = new Task3<>((Boolean) null);

    public static final Executor UI_EXECUTOR = com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD;

    static {
        new Task3<>(Boolean.TRUE);
        new Task3<>(Boolean.FALSE);
        new Task3<>(0);
    }

    /**
     * Constructs a task that is already completed with the given value.
     */
    public Task3(Boolean value) {
        trySetResult((TResult) value);
    }

    /**
     * Constructs a task that is already cancelled.
     */
    public Task3(int unused) {
        // The int argument only selects this constructor.
        trySetCancelled();
    }

    public Task3() {}

    /**
     * Creates a completed task with the given error.
     */
    public static <TResult> Task3<TResult> forError(Exception error) {
        Task3<TResult> task = new Task3<>();
        synchronized (task.lock) {
            if (!task.completed) {
                task.completed = true;
                task.error = error;
                task.lock.notifyAll();
                task.runContinuations();
                return task;
            }
        }
        throw new IllegalStateException("Cannot set the error on a completed task.");
    }

    /**
     * Returns {@code true} if this task is completed.
     * <p />
     * A task is completed if it was successful, canceled, or failed.
     */
    public final boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * Returns {@code true} if this task faulted. An failed task will have an exception.
     */
    public final boolean isFaulted() {
        synchronized (lock) {
            // Faulted means an error is set; cancelled tasks are not faulted.
            return getError() != null;
        }
    }

    public final void runContinuations() {
        synchronized (lock) {
            // Runs on the completing thread while holding lock; a throwing continuation stops the
            // rest and reaches the caller, with checked exceptions wrapped.
            for (TaskContinuation continuation : (ArrayList<TaskContinuation>) continuations) {
                try {
                    continuation.then(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Cleared after completion; continueWith never adds afterwards, because it checks
            // completed under the same lock.
            continuations = null;
        }
    }

    /**
     * Sets the result of the task, if it hasn't already been set.
     * @return {@code true} there was not already a result, or an error or cancellation set on
     *     this task.
     */
    public final boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Sets the task to be canceled.
     * @return {@code true} there was not already a result, or an error or cancellation set on
     *     this task.
     */
    public final boolean trySetCancelled() {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            cancelled = true;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    public final Task3 continueWith(TaskContinuation continuation, Executor executor) {
        ClosedMarker source1;
        source1 = new ClosedMarker(1);
        boolean completed;
        synchronized (lock)
        {
            // Checking and adding under one lock means a continuation is either queued or run
            // here, never both and never neither.
            completed = isCompleted();
            if (!completed) {
                continuations.add(new ContinuationEntry(continuation, source1, executor));
            }
        }
        if (completed) {
            try {
                executor.execute(new TaskCompletionRunnable(source1, continuation, this));
            }
            catch (Exception ex) {
                // If the executor rejects the task, the returned task fails instead.
                source1.setError(new ExecutorException(ex));
            }
        }
        return (Task3) source1.task;
    }

    /**
     * Returns the error that caused the task to fault. If {@link #isFaulted} returns {@code false}
     * then this result will be {@code null}.
     */
    public final Exception getError() {
        synchronized (lock) {
            return error;
        }
    }
}
