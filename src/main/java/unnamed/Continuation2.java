/*
 * Callback contract that exposes a coroutine context and resumes with one untyped result.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface Continuation2<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
