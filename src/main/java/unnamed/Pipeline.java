/*
 * A state listener that also exposes a coroutine context and a retrying variant.
 */
package unnamed;

public interface Pipeline<S> extends StateListener<S> {
    kotlin.coroutines.CoroutineContext getFlow();

    Pipeline<S> withRetry();
}
