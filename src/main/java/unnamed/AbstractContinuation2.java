/*
 * Adapts a bound reference so that it acts as its own context, and forwards refresh to the object
 * returned by getDelegate, which must implement TypedMapper or the cast fails.
 */
package unnamed;

public abstract class AbstractContinuation2 extends PrefField implements TypedMapper {
    @Override
    public final IdProvider getContext() {
        // The object is itself the IdProvider, so callers reading the context get this instance
        // back.
        return this;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ((Refreshable) this).refresh();
        throw null;
    }

    @Override
    public final void refresh() {
        ((TypedMapper) this.getDelegate()).refresh();
    }

    public AbstractContinuation2(Object receiver, Class owner, String name, String signature, int arity) {
        super(receiver, owner, name, signature, arity);
    }
}
