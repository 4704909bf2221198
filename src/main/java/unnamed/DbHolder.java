/*
 * Holds one process-wide ClosedMarker, created on first request with double-checked locking, and a
 * plain counter that release lowers.
 */
package unnamed;

import android.content.Context;

public final class DbHolder {
    public static volatile ClosedMarker instance;
    public static int refCount;
    public static volatile Object n_database;

    /**
     * Every caller gets the same instance, whichever context it passes.
     */
    public static ClosedMarker getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();

        ClosedMarker instance = DbHolder.instance;
        if (instance == null) {
            synchronized (ClosedMarker.class) {
                instance = DbHolder.instance;
                if (instance == null) {
                    instance = new ClosedMarker(0, new Object());
                    DbHolder.instance = instance;
                }
            }
        }
        return instance;
    }

    public static void release() {
        // The count is decremented only while positive, so extra release calls leave it at zero.
        if (refCount > 0) {
            refCount--;
        }
    }
}
