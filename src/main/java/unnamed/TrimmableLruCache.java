/*
 * LruCache that empties itself when the app reports memory trim level 10 or 15. It registers a
 * listener with the app callbacks that holds the cache only through a WeakReference, so the
 * registration does not keep the cache alive. Once the cache has been collected, the listener
 * removes itself on its next idle or trim callback.
 */
package unnamed;

import androidx.collection.LruCache;

import java.lang.ref.WeakReference;

public class TrimmableLruCache<K, V> extends LruCache<K, V> {

    public static final class WeakCacheTrimListener extends BaseApp.AppCallbacks {
        public final WeakReference<TrimmableLruCache> cacheRef;

        public WeakCacheTrimListener(TrimmableLruCache trimmableLruCache) {
            this.cacheRef = new WeakReference<>(trimmableLruCache);
        }

        @Override
        public final void onIdle() {
            unregister();
        }

        /**
         * Unregisters only after the cache is gone, under the lock of the callbacks collection, so
         * a live cache keeps receiving trims.
         */
        public final void unregister() {
            if (this.cacheRef.get() == null) {
                BaseApp instance = BaseApp.getInstance();
                if (instance != null) {
                    synchronized (instance.callbacks) {
                        instance.callbacks.remove(this);
                    }
                }
            }
        }

        @Override
        public final void onTrimMemory2(int i) {
            TrimmableLruCache trimmableLruCache = this.cacheRef.get();
            if (trimmableLruCache != null) {
                // Trim levels other than 10 and 15 are ignored for a live cache.
                if (i != 10 && i != 15) {
                    return;
                }
                try {
                    // A max size of -1 makes LruCache evict every entry. Any failure during
                    // eviction is swallowed so the callback cannot throw.
                    trimmableLruCache.trimToSize(-1);
                } catch (Throwable unused) {
                }
                System.gc();
            }
            unregister();
        }
    }

    public TrimmableLruCache(int i) {
        super(i);
        // Without an app instance no listener is registered, and the cache is never trimmed
        // automatically.
        if (BaseApp.getInstance() != null) {
            BaseApp instance = BaseApp.getInstance();
            if (instance != null) {
                instance.addCallback(new WeakCacheTrimListener(this));
            }
        }
    }
}
