/*
 * Runs a continuation against a task and reports its outcome to the Task3 held in the completer's
 * value: a result, a cancellation or an exception.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class TaskCompletionRunnable implements Runnable {
    public final ClosedMarker completer;
    public final TaskContinuation callable;
    public final Task3 task;

    public TaskCompletionRunnable(ClosedMarker closedMarker, TaskContinuation continuation, Task3 task) {
        this.completer = closedMarker;
        this.callable = continuation;
        this.task = task;
    }

    @Override
    public final void run() {
        ClosedMarker actor = this.completer;
        try {
            if (!((Task3) actor.value).trySetResult(this.callable.then(this.task))) {
                // This IllegalStateException is caught by the general handler below and passed to
                // setException; the one for cancellation is thrown out of run.
                throw new IllegalStateException("Cannot set the result of a completed task.");
            }
        } catch (CancellationException unused) {
            if (!((Task3) actor.value).trySetCancelled()) {
                throw new IllegalStateException("Cannot cancel a completed task.");
            }
        } catch (Exception e) {
            actor.setException(e);
        }
    }
}
