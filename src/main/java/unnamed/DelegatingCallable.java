/*
 * An abstract callable reference that forwards invokeDelegate to the object returned by
 * getDelegate, which must be a KCallable2, and returns itself from asKFunction. The constructor
 * hands receiver, owner, name, signature and version to AbstractContinuation.
 */
package unnamed;

import androidx.annotation.NonNull;

public abstract class DelegatingCallable extends AbstractContinuation implements KCallable2 {
    @NonNull
    @Override
    public final Object invoke(Object obj1, Object obj2) {
        this.invokeDelegate();
        throw null;
    }

    @NonNull
    @Override
    public final IdProvider asKFunction() {
        return this;
    }

    @Override
    public final void invokeDelegate() {
        ((KCallable2) this.getDelegate()).invokeDelegate();
    }

    public DelegatingCallable(Object receiver, @NonNull Class owner, @NonNull String name, @NonNull String signature, int version) {
        super(receiver, owner, name, signature, version);
    }
}
