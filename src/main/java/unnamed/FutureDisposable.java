/*
 * Adapts a ScheduledFuture to a coroutine DisposableHandle, so disposing cancels the future.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

public final class FutureDisposable implements kotlinx.coroutines.DisposableHandle {
  public final Future<?> future;

  public FutureDisposable(ScheduledFuture<?> future) {
    super();
    this.future = future;
  }

  @Override
  public final String toString() {
    return "DisposableFutureHandle[" + future + ']';
  }

  @Override
  public final void dispose() {
    // Passes false, so a task already running is not interrupted; only runs that have not started
    // are cancelled.
    future.cancel(false);
  }
}
