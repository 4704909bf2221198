/*
 * Abstract object transform whose toString prints its simple class name and identity hex id.
 */
package unnamed;

public abstract class ObjectTransform {
    @Override
    public final String toString() {
        return getClass().getSimpleName() + "@" + IdentityUtils.toHexId(this);
    }

    public abstract Object apply(final Object obj);
}
