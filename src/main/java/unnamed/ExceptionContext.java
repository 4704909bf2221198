/*
 * Coroutine context that carries a Throwable beside a base context and forwards every context
 * operation to that base. The results of plus and minusKey come from the base alone, so the cause
 * does not carry into them.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class ExceptionContext implements CoroutineContext {
    public final Throwable cause;
    public final CoroutineContext base;

    public ExceptionContext(CoroutineContext coroutineContext, Throwable t) {
        this.cause = t;
        this.base = coroutineContext;
    }

    public <R> R fold(R r, Function2<? super R, ? super CoroutineContext.Element, ? extends R> function) {
        return base.fold(r, function);
    }

    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return base.get(key);
    }

    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return base.minusKey(key);
    }

    public CoroutineContext plus(CoroutineContext coroutineContext) {
        return base.plus(coroutineContext);
    }
}
