/*
 * Caches the result of a one-shot initializer using double-checked locking. The volatile read
 * skips the lock once a value exists, and the initializer is dropped after its single run.
 */
package unnamed;

public class LazyValue<T, A> {
    public volatile T cachedValue;
    public Transform<? super A, ? extends T> initializer;

    public final Object getValue() {
        T t = cachedValue;
        if (t != null) {
            return t;
        }
        Object value;
        synchronized (this) {
            value = cachedValue;
            if (value == null) {
                value = initializer.apply("GlobalBlockWorkerHandlerThread");
                this.cachedValue = (T) value;
                initializer = null;
            }
        }
        return value;
    }
}
