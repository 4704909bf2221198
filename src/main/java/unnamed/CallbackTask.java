package unnamed;

import java.util.concurrent.Callable;

public final class CallbackTask implements Callable {
    public final TaskQueue.TaskListener callback;

    public CallbackTask(final TaskRunner.Step.Listener callback) {
        this.callback = callback;
    }

    /**
     * Only calls the listener's onStart; the result is always null.
     */
    @Override
    public final Object call() {
        callback.onStart();
        return null;
    }
}
