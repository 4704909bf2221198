/*
 * A coroutine context element that serves as its own key, shared through the single INSTANCE.
 * Lookups, folds, additions and key removal treat it as a one-element context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext.Element, CoroutineContext.Key<EmptyContext> {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final CoroutineContext.Key<?> getKey() {
        return this;
    }

    @Override
    public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        // Only a lookup with this object as the key finds it; any other key gives null.
        return ObjectUtils.areEqual(this, key) ? (E) this : null;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext remainingContext) {
        return CoroutineContext.DefaultImpls.plus(this, remainingContext);
    }

    @Override
    public final <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        // As a single element, folding applies the operation exactly once, to the initial value
        // and this instance.
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }
}
