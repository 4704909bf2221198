package unnamed;

import java.io.Serializable;

/**
 * Computes its value on the first getValue call, caches it and drops the initializer. The
 * UNINITIALIZED sentinel lets a null result still count as computed; there is no locking, so
 * concurrent first calls may each run the initializer.
 */
public final class UnsafeLazy<T> implements ValueProvider<T>, Serializable {
    public Supplier<? extends T> initializer;
    public Object value = CoroutineUtils.UNINITIALIZED;

    @SuppressWarnings("unchecked")
    @Override
    public final T getValue() {
        if (this.value == CoroutineUtils.UNINITIALIZED) {
            this.value = this.initializer.getValue();
            this.initializer = null;
        }
        return (T) this.value;
    }

    @Override
    public final String toString() {
        // Checks the sentinel directly, so printing never triggers initialization.
        return this.value != CoroutineUtils.UNINITIALIZED ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
