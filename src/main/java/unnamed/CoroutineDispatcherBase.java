/*
 * Base for coroutine dispatchers that are also the context element stored under
 * ContinuationInterceptor.Key. interceptContinuation wraps a continuation in a ContinuationState
 * tied to this dispatcher. releaseInterceptedContinuation spins until that state is no longer
 * claimed, then detaches any cancellable continuation found in it. Subclasses provide
 * dispatchCore, which dispatchYield also uses. get and minusKey answer only for the interceptor
 * key, or for a polymorphic key that resolves to this dispatcher.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.coroutines.AbstractCoroutineContextKey;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContextImplKt;
import kotlinx.coroutines.Unconfined;

public abstract class CoroutineDispatcherBase extends ContextElement implements ContinuationInterceptor {
    static {
        ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
        if ((Object) interceptorKey instanceof SelectClauseBase) {
            SelectClauseBase selectClause = (SelectClauseBase) (Object) interceptorKey;
        }
    }

    @Override
    public final ContinuationState interceptContinuation(ReleasableSubscription target) {
        // The wrapper keeps a reference to this dispatcher so later dispatches of the continuation
        // come back here.
        return new ContinuationState<>(this, target);
    }

    @Override
    public final void releaseInterceptedContinuation(Continuation2<?> continuation) {
        final ContinuationState cont = (ContinuationState) continuation;

        // The cast assumes every continuation released here was produced by interceptContinuation
        // above.
        AtomicReferenceFieldUpdater updater;
        // wait while the continuation is still claimed
        do {
            updater = ContinuationState.STATE_UPDATER;
        } while (updater.get(cont) == DeviceUtils.REUSABLE_CLAIMED_MARKER);

        // The state is read again after the spin. Only a CancellableContinuation2 is detached from
        // its parent; any other state is left as is.
        final Object state = updater.get(cont);
        final CancellableContinuation2 cancellable;
        if (state instanceof CancellableContinuation2) {
            cancellable = (CancellableContinuation2) state;
        } else {
            cancellable = null;
        }
        if (cancellable != null) {
            cancellable.detachFromParent();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + CoroutineUtils.hexAddress(this);
    }

    /**
     * Yield dispatches go through the same dispatchCore path unless a subclass overrides this.
     */
    public void dispatchYield(CoroutineContext context, Runnable block) {
        this.dispatchCore(context, block);
    }

    /**
     * Every dispatcher except Unconfined asks for a real dispatch.
     */
    public boolean isDispatchNeeded() {
        return !(this instanceof Unconfined);
    }

    @Override
    public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        if (key instanceof AbstractCoroutineContextKey) {
            // A polymorphic key resolves to this dispatcher when the interceptor key is its base
            // and its cast accepts this dispatcher.
            return CoroutineContextImplKt.getPolymorphicElement(this, key);
        } else {
            // A plain key matches only the interceptor key itself, so any other key yields null.
            return ContinuationInterceptor.Key == key ? (E) this : null;
        }
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        if (key instanceof AbstractCoroutineContextKey) {
            // A polymorphic key removes this dispatcher exactly when it finds it.
            return get(key) != null ? EmptyCoroutineContext.INSTANCE : this;
        } else {
            // Removing the interceptor key leaves an empty context, because this dispatcher is a
            // single element. Any other key returns the context unchanged.
            return ContinuationInterceptor.Key == key ? EmptyCoroutineContext.INSTANCE : this;
        }
    }

    public CoroutineDispatcherBase() {
        // Registering under ContinuationInterceptor.Key is what lets the get and minusKey checks
        // above find this element.
        super(ContinuationInterceptor.Key);
    }

    /**
     * Subclasses schedule block to run, in whatever way they choose, for the given context.
     */
    public abstract void dispatchCore(CoroutineContext context, Runnable block);
}
