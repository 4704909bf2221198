/*
 * Array of references that can be read without locks; setting an index past the end replaces the
 * backing array with a larger copy. Reads past the end return null rather than throwing.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableArray<T> {
    private volatile AtomicReferenceArray<T> array;

    public GrowableArray(int i) {
        this.array = new AtomicReferenceArray<>(i);
    }

    public final T getElement(int i) {
        AtomicReferenceArray<T> atomicReferenceArray = this.array;
        if (i < atomicReferenceArray.length()) {
            return atomicReferenceArray.get(i);
        }
        return null;
    }

    public final void setElement(int i, ElementRegistry.Entry entry) {
        int i2 = i;
        T t = (T) entry;
        AtomicReferenceArray<T> atomicReferenceArray = this.array;
        int length = atomicReferenceArray.length();
        if (i2 < length) {
            atomicReferenceArray.set(i2, t);
            return;
        }
        // Grow to at least twice the current size
        int newSize = i2 + 1 < length * 2 ? length * 2 : i2 + 1;
        AtomicReferenceArray<T> atomicReferenceArray2 = new AtomicReferenceArray<>(newSize);
        for (int i3 = 0; i3 < length; i3++) {
            atomicReferenceArray2.set(i3, atomicReferenceArray.get(i3));
        }
        atomicReferenceArray2.set(i2, t);
        this.array = atomicReferenceArray2;
    }

    public final int getSize(){
        return array.length();
    }
}
