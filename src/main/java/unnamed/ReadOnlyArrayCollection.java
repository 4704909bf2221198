/*
 * Read-only Collection view over an array. Every mutator throws UnsupportedOperationException.
 * Queries scan the array linearly. toArray hands back the backing array itself only when direct
 * access is allowed and the array's runtime class is exactly Object[]; in every other case it
 * returns a copy.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class ReadOnlyArrayCollection<T> implements Collection<T>, kotlin.jvm.internal.markers.KMappedMarker {
    public final T[] items;
    /**
     * Permits toArray() to return the backing array without copying, but only when its runtime
     * class is Object[].
     */
    public final boolean allowDirect;

    public ReadOnlyArrayCollection(T[] items, boolean directCopy) {
        this.items = items;
        this.allowDirect = directCopy;
    }

    @Override
    public boolean add(T element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean addAll(Collection<? extends T> elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean remove(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean removeAll(Collection<? extends Object> elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean retainAll(Collection<? extends Object> elements) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public boolean contains(Object element) {
        T[] tArray = items;
        boolean result = false;
        // A null element is matched by identity in its own loop, so ObjectUtils.areEqual is only
        // reached with a non-null first argument.
        if (element == null) {
            for (T tVal : tArray) {
                if (tVal == null) {
                    // found null element
                    result = true;
                    break;
                }
            }
        } else {
            for (T tVal : tArray) {
                if (ObjectUtils.areEqual(element, tVal)) {
                    // found matched element
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean containsAll(Collection<? extends Object> elements) {
        boolean result = true;
        // An empty argument collection is contained trivially and gives true, even when this array
        // is empty.
        if (!elements.isEmpty()) {
            Iterator<? extends Object> iterator = elements.iterator();
            while (iterator.hasNext()) {
                // This stops at the first missing element, so it costs up to the argument's size
                // times the array's length comparisons.
                if (!this.contains(iterator.next())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return items.length == 0;
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public Iterator<T> iterator() {
        return kotlin.jvm.internal.ArrayIteratorKt.iterator(items);
    }

    @Override
    public Object[] toArray() {
        T[] array = items;
        // For example, a String[] backing array is copied even with allowDirect set, so the caller
        // receives a true Object[] that can hold any object.
        if (allowDirect && ObjectUtils.areEqual(array.getClass(), Object[].class)) {
            return array;
        }
        return Arrays.copyOf(array, array.length, Object[].class);
    }

    @Override
    public <T> T[] toArray(T[] array) {
        // The typed variant delegates entirely to Base64Utils.collectionToArray, passing this
        // collection and the caller's array.
        return (T[]) Base64Utils.collectionToArray(this, array);
    }
}
