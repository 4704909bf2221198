/*
 * Holds one shared handler wrapper bound to the main thread's looper.
 */
package unnamed;

import android.os.Looper;

public final class MainHandlerHolder {
    public static final MainHandlerWrapper mainHandler = new MainHandlerWrapper(
            Looper.getMainLooper());
}
