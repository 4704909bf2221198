/*
 * Live set view over an OrderedMap's keys: size, lookup, clearing and iteration go straight to the
 * map, so changes show in both. Adding always throws UnsupportedOperationException, while remove,
 * removeAll and retainAll call the map's checkMutable before changing anything.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapKeySet<E> extends AbstractCountedSet<E> {

    public final OrderedMap<E, ?> map;

    public MapKeySet(OrderedMap<E, ?> map) {
        super();
        this.map = map;
    }

    @Override
    public final int count() {
        return map.size;
    }

    @Override
    public final boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection<? extends E> elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        map.clear();
    }

    @Override
    public final boolean contains(Object e) {
        return map.containsKey(e);
    }

    @Override
    public final boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public final Iterator<E> iterator() {
        return new OrderedMap.KeyIterator<>(map);
    }

    @Override
    public final boolean remove(Object e) {
        OrderedMap<E, ?> map = this.map;
        map.checkMutable();
        // Removal works by slot index: a negative index means the key is absent, so nothing
        // changes and false is returned.
        int index = map.mutableOrderedMapIndexOf((E) e);
        if (index >= 0) {
            map.mutableOrderedMapRemoveAt(index);
            return index >= 0;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection<?> elements) {
        // The mutability check runs before the inherited bulk logic, so it happens even when no
        // element matches.
        map.checkMutable();
        return super.removeAll(elements);
    }

    @Override
    public final boolean retainAll(Collection<?> elements) {
        map.checkMutable();
        return super.retainAll(elements);
    }
}
