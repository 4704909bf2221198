/*
 * CoroutineBase subclass that only passes its context and daemon flag upward.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public class BufferedFlow<T> extends CoroutineBase<T> implements Coroutine<T> {
    public BufferedFlow(CoroutineContext context, boolean isDaemon) {
        super(context, isDaemon);
    }
}
