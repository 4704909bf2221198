/*
 * Array-backed binary min-heap ordered by each element's compareTo, with the smallest element at
 * index 0. Elements learn their current slot through select, which swap calls after every exchange
 * and removeAt resets to -1 on removal. The size lives in a volatile field that is changed through
 * an AtomicIntegerFieldUpdater; peek and removeItem lock the heap, while insert and removeAt take
 * no lock of their own.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class PriorityHeap<T extends ListAdapterSource & Comparable<? super T>> {
    public T[] items;

    private volatile int _size$volatile;
    public static final AtomicIntegerFieldUpdater
            SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(PriorityHeap.class, "_size$volatile");

    public final T peek() {
        T item = null;
        synchronized (this) {
            T[] localItems = items;
            if (localItems != null) {
                // Slot 0 holds the minimum; removing the last element clears that slot, so an
                // emptied heap also returns null.
                item = localItems[0];
            }
        }
        return item;
    }

    public final void removeItem(ListAdapterSource item) {
        synchronized (this) {
            // Only elements whose getItems is non-null are removed, at the index that getCount
            // supplies.
            if (item.getItems() != null)
                removeAt(item.getCount());
        }
    }

    public final T removeAt(int index) {
        T[] localItems = items;
        // The size shrinks first, so the new size is the index of the last element, which is then
        // swapped into the vacated slot.
        SIZE_UPDATER.set(this, SIZE_UPDATER.get(this) - 1);

        if (index < SIZE_UPDATER.get(this)) {
            swap(index, SIZE_UPDATER.get(this));

            int i = index;
            int j = (i - 1) / 2;
           //noinspection unchecked
           if (i > 0 && ((Comparable<T>)localItems[i]).compareTo(localItems[j]) < 0) {
                swap(i, j);
                i = j;
                while (i > 0) {
                    j = (i - 1) / 2;
                    //noinspection unchecked
                    if (((Comparable<T>)localItems[j]).compareTo(localItems[i]) <= 0) break;
                    swap(i, j);
                    i = j;
                }
            } else {
                while (true) {
                    j = 2 * i + 1;
                    if (j >= SIZE_UPDATER.get(this)) break;
                    // pick the smaller of the two children
                    int child = j + 1;
                    //noinspection unchecked
                    if (child >= SIZE_UPDATER.get(this) || ((Comparable<T>)localItems[child]).compareTo(localItems[j]) >= 0) {
                        child = j;
                    }
                    //noinspection unchecked
                    if (((Comparable<T>)localItems[i]).compareTo(localItems[child]) <= 0) break;
                    swap(i, child);
                    i = child;
                }
            }
        }

        // The removed element now sits in the old last slot; it is detached with setListener(null)
        // and select(-1), and that slot is cleared.
        T item = localItems[SIZE_UPDATER.get(this)];
        item.setListener(null);
        item.select(-1);
        localItems[SIZE_UPDATER.get(this)] = null;
        return item;
    }

    public final void insert(Heap.HeapElement item) {
        // The element is cast to the container type here and is also stored into the T array, so
        // it must be both.
        item.setContainer((Heap.HeapContainer) this);

        ListAdapterSource[] localItems = (ListAdapterSource[]) items;
        // Storage starts with 4 slots and doubles whenever it is full, so capacity grows 4, 8, 16.
        if (localItems == null) {
            localItems = new ListAdapterSource[4];
            items = (T[]) localItems;
        } else if (SIZE_UPDATER.get(this) >= localItems.length) {
            localItems = Arrays.copyOf(localItems, SIZE_UPDATER.get(this) * 2);
            items = (T[]) localItems;
        }

        int i = SIZE_UPDATER.get(this);
        SIZE_UPDATER.set(this, i + 1);
        localItems[i] = (T) item;
        // index is set directly here; later moves update it through select in swap.
        item.index = i;

        // Sift up: the new element swaps with its parent while the parent compares greater; an
        // equal key stops the climb.
        for (int j = i; j > 0; j = i) {
            i = (j - 1) / 2;
            //noinspection unchecked
            if (((Comparable)localItems[i]).compareTo(localItems[j]) <= 0) break;
            swap(j, i);
        }

    }

    public final void swap(int index1, int index2) {
        T[] items = this.items;

        T item2 = items[index2];
        T item1 = items[index1];
        items[index1] = item2;
        items[index2] = item1;
        // Both elements are told their new slots, which keeps each element's index in step with
        // the array.
        item2.select(index1);
        item1.select(index2);
    }
}
