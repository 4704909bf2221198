/*
 * Pairs a ContextLifecycleObserver built from the given activity with a mutable changed flag.
 */
package unnamed;

import android.app.Activity;

public final class ActivityHolder {
    public boolean changed;
    public final ContextLifecycleObserver helper;

    public ActivityHolder(Activity activity) {
        this.helper = new ContextLifecycleObserver(activity);
    }
}
