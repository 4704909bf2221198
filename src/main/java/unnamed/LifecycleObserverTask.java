/*
 * Deferred task that, when run against an activity, adds an ActivityGuard.LifecycleCallbacks
 * observer for the stored key to the owner's lifecycle. Owner and guard are held weakly, so
 * nothing is registered if either has been collected by then.
 */
package unnamed;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

public final class LifecycleObserverTask extends ActivityTask {
    public final WeakReference<LifecycleOwner> ownerRef;
    public final WeakReference<ActivityGuard> guardRef;
    public final String key;

    public LifecycleObserverTask(LifecycleOwner owner, AnalyticsTracker guard, String key) {
        // The owner must also be an Activity, or this cast throws ClassCastException.
        super((Activity) owner);
        this.ownerRef = new WeakReference<>(owner);
        this.guardRef = new WeakReference<>(guard);
        this.key = key;
    }

    @Override
    public final void runOnActivity(Activity activity) {
        LifecycleOwner owner = ownerRef.get();
        ActivityGuard guard = guardRef.get();
        if (owner == null || guard == null) {
            return;
        }

        ActivityGuard.LifecycleCallbacks callbacks =
                new ActivityGuard.LifecycleCallbacks(guard, key);
        owner.getLifecycle().addObserver(callbacks);
    }
}
