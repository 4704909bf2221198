/*
 * Computes a value once, on the first getValue, using double-checked locking on the instance
 * itself.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy<T> implements ValueProvider<T>, Serializable {
    public Supplier<? extends T> initializer;
    public volatile Object value = CoroutineUtils.UNINITIALIZED;
    public final Object lock = this;

    public SynchronizedLazy(Supplier supplier) {
        this.initializer = supplier;
    }

    @Override
    public final T getValue() {
        T t = (T) this.value;
        Object obj = CoroutineUtils.UNINITIALIZED;
        // Fast path: a value already set is returned without locking; the volatile field makes it
        // visible across threads.
        if (t != obj) {
            return t;
        }
        synchronized (this.lock) {
            t = (T) this.value;
            if (t == obj) {
                t = (T) this.initializer.getValue();
                this.value = t;
                // The initializer is dropped once used so it can be garbage collected. If it
                // throws, the value stays unset and a later call tries again.
                this.initializer = null;
            }
        }
        return t;
    }

    @Override
    public final String toString() {
        return this.value != CoroutineUtils.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
