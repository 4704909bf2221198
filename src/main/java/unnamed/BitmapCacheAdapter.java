/*
 * Supplies AppIconHolder with one process-wide BitmapSizeCache whose limit is derived from the
 * heap limit at class load.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwner;

public final class BitmapCacheAdapter extends AppIconHolder {

    public static final BitmapSizeCache memoryCache;

    static {
        // Cache size is 5% of the maximum heap, in kilobytes
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        // Example: a 256 MB max heap is 262144 KB, giving a limit of 13107.
        memoryCache = new BitmapSizeCache((int) (maxMemory * 0.05f));
    }

    public BitmapCacheAdapter(LifecycleOwner owner, BitmapSizeCache cache) {
        super(owner, cache);
    }
}
