/*
 * Live view of an OrderedMap's values. Reads and clear go straight to the map, and adds are
 * refused. Removals pass the map's mutability check before any slot is deleted.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapValuesCollection<V> extends ProxyCollection<V> {
    public final OrderedMap<?, V> map;

    public MapValuesCollection(OrderedMap<?, V> map) {
        this.map = map;
    }

    @Override
    public final boolean add(V v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection<? extends V> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        map.clear();
    }

    @Override
    public final boolean contains(Object v) {
        return map.containsValue(v);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator<V> iterator() {
        return new OrderedMap.ValueIterator<>(this.map);
    }

    @Override
    public final boolean remove(Object o) {
        final OrderedMap<?, V> map = this.map;
        map.checkMutable();
        // Scans slots from last to first and skips slots whose state is negative. With duplicate
        // values, the live match at the highest index is removed, and a call never removes more
        // than one entry.
        int i = map.slotCount;
        do {
            i--;
            if (i < 0) {
                i = -1;
                break;
            }
        } while (map.states[i] < 0 || !ObjectUtils.areEqual(map.valueArray[i], o));
        if (i < 0) {
            return false;
        }
        map.removeAt(i);
        return true;
    }

    @Override
    public final boolean removeAll(Collection<?> c) {
        // The mutability check runs before the inherited bulk removal looks at any element.
        this.map.checkMutable();
        return super.removeAll(c);
    }

    @Override
    public final boolean retainAll(Collection<?> c) {
        this.map.checkMutable();
        return super.retainAll(c);
    }
}
