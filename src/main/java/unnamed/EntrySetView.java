/*
 * Entry-set view backed by an OrderedMap. Reads, size and clear pass straight through to the map.
 * Adding entries is rejected. Bulk removal first asks the map to confirm that it is mutable, then
 * uses the base set's own removeAll or retainAll logic.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class EntrySetView<K, V> extends BaseMutableSet {
    public final OrderedMap<K, V> map;

    public EntrySetView(OrderedMap<K, V> map) {
        this.map = map;
    }

    @Override
    public boolean add(Object element) {
        // Entries can only enter through the map, so the view rejects add and addAll.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean containsAll(Collection elements) {
        return map.containsAllEntries(elements);
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return new OrderedMap.EntryIterator<>(map);
    }

    @Override
    public boolean removeAll(Collection elements) {
        // checkMutable runs before the base class touches any element, so a failure happens before
        // anything is removed.
        map.checkMutable();
        return super.removeAll(elements);
    }

    @Override
    public boolean retainAll(Collection elements) {
        map.checkMutable();
        return super.retainAll(elements);
    }

    @Override
    public int getSize() {
        // Reads the map's size field directly, so it always matches the map.
        return map.size;
    }
}
