/*
 * Keeps a fixed coroutine context, returns it from getSource and prints it in toString; the
 * context is never replaced.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Scope that wraps the given coroutine context.
 */
public final class CoroutineScopeHolder implements SourceProvider {
    public final CoroutineContext context;

    public CoroutineScopeHolder(CoroutineContext context) {
        super();
        this.context = context;
    }

    @Override
    public final String toString() {
        return "CoroutineScope(coroutineContext=" + context + ')';
    }

    @Override
    public final CoroutineContext getSource() {
        return context;
    }
}
