package unnamed;

/**
 * Base of the property references that the DelegateProperty arrays hold: bit 0 of flags marks a
 * top-level owner, and the referenced property is resolved once and kept in delegate.
 */
public abstract class AbstractContinuation extends NamedTypedKey {
    public AbstractContinuation(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    public IdProvider getDelegate() {
        if (delegate == null) {
            delegate = resolveDelegate();
        }
        return delegate;
    }
}
