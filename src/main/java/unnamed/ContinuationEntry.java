package unnamed;

import java.util.concurrent.Executor;

/**
 * A continuation queued on a Task3 that is not complete yet: once the task completes, the
 * continuation runs on its executor and its result completes the source's task.
 */
public final class ContinuationEntry implements TaskContinuation {
    public final TaskContinuation continuation;
    public final ClosedMarker source;
    public final Executor executor;

    public ContinuationEntry(TaskContinuation continuation, ClosedMarker source, Executor executor) {
        this.continuation = continuation;
        this.source = source;
        this.executor = executor;
    }

    @Override
    public final Object then(Task3 task) {
        try {
            executor.execute(new TaskCompletionRunnable(source, continuation, task));
        } catch (Exception ex) {
            // If the executor rejects the task, the returned task fails instead.
            source.setError(new ExecutorException(ex));
        }
        return null;
    }
}
