/*
 * Wraps a task listener as a Callable: calling it only invokes the listener's onStart and returns
 * null.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class CallbackTask implements Callable {
    public final TaskRunner.TaskListener callback;

    public CallbackTask(final TaskRunner.TaskListener callback) {
        this.callback = callback;
    }

    @Override
    public final Object call() {
        callback.onStart();
        return null;
    }
}
