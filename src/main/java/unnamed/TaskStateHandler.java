/*
 * Reports a finished Task3 to a TaskListener and returns FALSE when the task was cancelled or
 * faulted, TRUE otherwise; onFinish runs last in every path.
 */
package unnamed;

public final class TaskStateHandler implements TaskContinuation {
    public final TaskRunner.TaskListener callback;

    public TaskStateHandler(ActionExecutors.ActionWorkers.ForwardingCallback listener) {
        this.callback = listener;
    }

    @Override
    public Object then(Task3 task) {
        final boolean cancelled;
        // The cancelled flag is read under the task's lock; when it and a fault are both set, both
        // callbacks run before onFinish.
        synchronized (task.lock) {
            cancelled = task.cancelled;
        }
        final boolean failed = task.isFaulted();
        final TaskRunner.TaskListener callback = this.callback;

        if (cancelled || failed) {
            if (cancelled) {
                callback.onSuccess();
            }
            if (failed) {
                callback.onError(task, task.getError());
            }
            callback.onFinish();
            return Boolean.FALSE;
        } else {
            callback.onCancel();
            callback.onFinish();
            return Boolean.TRUE;
        }
    }
}
