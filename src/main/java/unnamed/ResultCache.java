/*
 * Keeps one shared LRU cache of up to 20 Lottie compositions keyed by string.
 */
package unnamed;

import androidx.collection.LruCache;

public final class ResultCache {
    public static final ResultCache instance = new ResultCache();

    public final LruCache<String, LottieComposition> cache = new LruCache<>(20);
}
