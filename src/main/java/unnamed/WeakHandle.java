/*
 * Base holding only a weak reference to its ViewPopulator owner. It starts with kind 0 and
 * inactive.
 */
package unnamed;

import java.lang.ref.WeakReference;

public abstract class WeakHandle {
    public final int kind;
    public WeakReference<ViewPopulator> owner;
    public boolean active;

    public WeakHandle(ViewPopulator owner) {
        this.owner = new WeakReference<>(owner);
        this.kind = 0;
        this.active = false;
    }
}
