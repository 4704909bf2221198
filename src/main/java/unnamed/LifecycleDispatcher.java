/*
 * Lifecycle observer that forwards each state change to one of two static handlers on
 * ComponentActivity. The kind given at construction picks the handler, and the stored activity is
 * passed along with the owner and event.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleDispatcher implements LifecycleEventObserver {
    public final int kind;
    public final ComponentActivity activity;

    public LifecycleDispatcher(ComponentActivity componentActivity, int kind) {
        this.kind = kind;
        this.activity = componentActivity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        // Only 0 selects handleLifecycleEvent; every other value goes to onStateChangedDefault.
        switch (kind) {
            case 0:
                ComponentActivity.handleLifecycleEvent(activity, lifecycleOwner, event);
                return;
            default:
                ComponentActivity.onStateChangedDefault(activity, lifecycleOwner, event);
                return;
        }
    }
}
