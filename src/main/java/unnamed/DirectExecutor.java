/*
 * Executor that runs each task immediately on the calling thread, through one shared INSTANCE.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

  public static final DirectExecutor INSTANCE;

  @Override
  public final void execute(final Runnable runnable) {
    runnable.run();
  }

  static {
    INSTANCE = new DirectExecutor();
  }
}
