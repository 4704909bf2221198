/*
 * Set view over the keys of an OrderedMap. add, contains, remove and iteration go straight to the
 * map's key index, so iteration follows the map's key order. The bulk mutators and remove call
 * map.ensureMutable before changing anything, and then hand off to the base class's generic logic.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class OrderedSetWrapper<E> extends WorkManagerHelper<E> implements Serializable {

  // EMPTY wraps the shared OrderedMap.EMPTY, so every wrapper made from it uses that same map.
  public static final OrderedSetWrapper EMPTY = new OrderedSetWrapper(OrderedMap.EMPTY);

  public final OrderedMap<E, ?> map;

  public OrderedSetWrapper() {
    this(new OrderedMap<E, Object>());
  }

  public OrderedSetWrapper(OrderedMap<E, ?> map) {
    this.map = map;
  }

  @Override
  public final boolean add(E e) {
    // The result is true only when addKey reports a non-negative index.
    return map.addKey(e) >= 0;
  }

  @Override
  public final boolean addAll(Collection<? extends E> es) {
    map.ensureMutable();
    return super.addAll(es);
  }

  @Override
  public final void clear() {
    map.clear();
  }

  @Override
  public final boolean contains(Object o) {
    return map.containsKey(o);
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
  public final boolean remove(Object o) {
    map.ensureMutable();
    // Removal finds the key's index first, then removes by index. An absent key returns false and
    // leaves the map unchanged.
    int index = map.indexOfKey((E) o);
    if (index >= 0) {
      map.removeKeyAt(index);
      return true;
    }
    return false;
  }

  @Override
  public final boolean removeAll(Collection<? extends Object> objects) {
    map.ensureMutable();
    return super.removeAll(objects);
  }

  @Override
  public final boolean retainAll(Collection<? extends Object> objects) {
    map.ensureMutable();
    return super.retainAll(objects);
  }

  @Override
  public final int count() {
    // The size comes straight from the map's size field.
    return map.size;
  }
}
