/*
 * Abstract main-dispatcher base whose getInterval passes every timeout to
 * DefaultDelay.INSTANCE.invokeOnTimeout and returns that handle.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.DisposableHandle;

public abstract class BaseTimestampProvider extends MainDispatcherBase implements TimestampProvider {
  @Override
  public DisposableHandle getInterval(final long timeMillis, final TimeoutCoroutine block, final CoroutineContext coroutineContext) {
    return DefaultDelay.INSTANCE.invokeOnTimeout(timeMillis, block, coroutineContext);
  }
}
