/*
 * Completes the task held by a ClosedMarker with a null result through trySetResult. The task
 * field must be a Task3, or the cast throws.
 */
package unnamed;

public final class TaskRunnable implements Runnable {
    public final ClosedMarker holder;

    public TaskRunnable(ClosedMarker closedMarker) {
        this.holder = closedMarker;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ClosedMarker closedMarker = this.holder;
        ((Task3) closedMarker.task).trySetResult(null);
    }
}
