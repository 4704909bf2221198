/*
 * Task continuation that calls the callback's onStart only when the task was not cancelled, then
 * returns null.
 */
package unnamed;

public final class SyncCheckHandler implements TaskContinuation {
	public final TaskRunner.TaskListener callback;

	public SyncCheckHandler(ActionExecutors.ActionWorkers.ForwardingCallback forwarding) {
		this.callback = forwarding;
	}

	@Override
	public Object then(Task3 task) {
		boolean isCancelled = false;
		// The flag is read under the task's lock but onStart runs after the lock is released.
		synchronized (task.lock) {
			isCancelled = task.cancelled;
		}

		if (!isCancelled) {
			callback.onStart();
		}

		return null;
	}
}
