package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * Runs the callable and completes the source's task with its result, its error or cancellation.
 */
public final class CallableRunner implements Runnable {
    public final ClosedMarker source;
    public final Callable callable;

    public CallableRunner(ClosedMarker source, Callable callable) {
        this.source = source;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            source.task.trySetResult(callable.call());
        } catch (CancellationException e) {
            source.task.trySetCancelled();
        } catch (Exception e) {
            source.setError(e);
        }
    }
}
