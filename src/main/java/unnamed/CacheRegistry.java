/*
 * Process-wide cache that hands out one JsonPrefs per key and creates it on first request. The
 * singleton is built with double-checked locking on the volatile instance field. Map reads and
 * writes are serialised on the instance's lock, because MutableScatterMap does no locking of its
 * own.
 */
package unnamed;

import android.content.Context;

import androidx.collection.MutableScatterMap;

public final class CacheRegistry {

    public static volatile CacheRegistry instance;
    public final Object lock = new Object();
    public final MutableScatterMap<String, JsonPrefs> cache;

    public CacheRegistry() {
        cache = new MutableScatterMap<>();
    }

    public static CacheRegistry getInstance() {
        if (instance == null) {
            synchronized (CacheRegistry.class) {
                if (instance == null) {
                    instance = new CacheRegistry();
                }
            }
        }
        return instance;
    }

    public static JsonPrefs getOrCreate(Context context, String prefId, String prefix) {
        CacheRegistry registry = getInstance();
        // The key is plain concatenation, so prefix "a" with id "bc" and prefix "ab" with id "c"
        // map to the same entry.
        String key = prefix + prefId;

        synchronized (registry.lock) {
            JsonPrefs prefs = registry.cache.get(key);
            if (prefs == null) {
                prefs = new JsonPrefs(context, prefId, prefix);
                registry.cache.set(key, prefs);
            }
            return prefs;
        }
    }

}
