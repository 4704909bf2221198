/*
 * Holds one process-wide boolean flag that starts false and can be changed atomically from any
 * thread.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicFlag {
    public static final AtomicBoolean flag;

    static {
        flag = new AtomicBoolean(false);
    }
}
