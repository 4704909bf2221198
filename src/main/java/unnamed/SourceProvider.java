/*
 * Exposes a coroutine context through getSource for implementations to supply.
 */
package unnamed;

public interface SourceProvider {
    kotlin.coroutines.CoroutineContext getSource();
}
