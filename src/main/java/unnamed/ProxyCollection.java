package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * size() throws ClassCastException for any subclass that is not a MapBackedCollection.
 */
public abstract class ProxyCollection<E> extends AbstractCollection<E> implements Collection<E>, CollectionMarker {
    // Every instance is a MapBackedCollection; the size is read from its backing map.
    @Override
    public final int size() {
        return ((MapBackedCollection) this).map.size;
    }
}
