/*
 * Continuation subclass that forwards a receiver, class, name, extension string and flag value to
 * DelegatingContinuation. The three-argument form uses NamedTypedKey.EmptyValue.instance as
 * receiver and flags of zero.
 */
package unnamed;

public final class ReflectiveHandle extends DelegatingContinuation {

    public ReflectiveHandle(Class clazz, String name, String extension) {
        super(NamedTypedKey.EmptyValue.instance, clazz, name, extension, 0);
    }

    public ReflectiveHandle(Object receiver, Class clazz, String name, String extension, int flags) {
        super(receiver, clazz, name, extension, flags);
    }
}
