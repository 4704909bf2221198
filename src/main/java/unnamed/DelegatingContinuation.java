/*
 * Reads a property reflectively by calling a getter whose name comes from the tag string, and
 * forwards refresh to the delegate.
 */
package unnamed;

public abstract class DelegatingContinuation extends AbstractContinuation implements Refreshable {

    @Override
    public final IdProvider resolveDelegate() {
        // The getClass call only forces a null check on the factory. The method then returns this
        // object.
        ReflectionHelper.reflectionFactory.getClass();
        return this;
    }

    @Override
    public final Object apply(Object receiver) {
        // Reads the property through the getter that the signature names, e.g. "getM_tvTitle()...".
        try {
            // The method name is the tag up to its first '('. A tag without '(' makes indexOf
            // return -1, and substring then throws.
            java.lang.reflect.Method getter = type.getDeclaredMethod(tag.substring(0, tag.indexOf('(')));
            // This allows a private getter to be called.
            getter.setAccessible(true);
            return getter.invoke(receiver);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including a missing getter, is rethrown unchecked with the
            // cause kept.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final void refresh() {
        ((Refreshable) getDelegate()).refresh();
    }

    public DelegatingContinuation(Object receiver, Class ownerClass, String name, String signature, int flags) {
        super(receiver, ownerClass, name, signature, flags);
    }
}
