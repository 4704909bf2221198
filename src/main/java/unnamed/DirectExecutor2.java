package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs each task synchronously on the calling thread; any exception reaches the caller.
 */
public final class DirectExecutor2 implements Executor {

  public static final DirectExecutor2 INSTANCE;

  @Override
  public final void execute(final Runnable runnable) {
    runnable.run();
  }

  static {
    DirectExecutor2 instance = new DirectExecutor2();
    INSTANCE = instance;
  }
}
