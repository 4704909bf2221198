/*
 * Size-bounded LRU cache of drawables keyed by string, where each entry's weight is its
 * approximate memory in kilobytes, so the constructor's limit is a KB budget; removals need no
 * cleanup.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapSizeCache extends TrimmableLruCache<String, Drawable> {
    public BitmapSizeCache(int maxSizeInKB) {
        super(maxSizeInKB);
    }

    @Override
    public final void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
    }

    // size in KB
    @Override
    public final int sizeOf(String key, Drawable value) {
        float biSize;
        Bitmap bi = null;
        if (value instanceof BitmapDrawable)
            bi = ((BitmapDrawable) value).getBitmap();
        if (bi != null) {
            // Cost is row bytes times height, e.g. a 100x100 ARGB_8888 bitmap gives 400 * 100 =
            // 40000 bytes.
            biSize = (float) bi.getRowBytes() * bi.getHeight();
        } else {
            // assume 48dp icon
            float bmpSize = DisplayUtils.dpToPxInt(48);
            // Non-bitmap drawables are charged as a square of that side at 4 bytes per pixel.
            biSize = 4.0f * bmpSize * bmpSize;
        }
        // Rounds to the nearest KB: 40000 / 1024 = 39.06, plus 0.5, truncates to 39.
        return (int) (biSize / 1024.0f + 0.5f);
    }
}
