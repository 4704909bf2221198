/*
 * Scheduled task that holds its target only weakly. When run, it passes the target to the
 * callback, or skips the call if the target has been garbage-collected.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakCallback extends GenericCallbackBase {
    public final DelayedTask<Object> callback;
    public final WeakReference<Object> targetRef;

    public WeakCallback(Object target, DelayedTask<Object> callback) {
        this.callback = callback;
        this.targetRef = new WeakReference<>(target);
    }

    @Override
    public final void run() {
        Object obj = this.targetRef.get();
        if (obj != null) {
            this.callback.execute(obj);
        }
    }
}
