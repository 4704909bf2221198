/*
 * Executor whose execute and toString both throw NullPointerException; no command ever runs.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class StubExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        throw null;
    }

    @Override
    public String toString() {
        throw null;
    }
}
