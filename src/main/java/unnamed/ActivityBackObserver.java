/*
 * Lifecycle observer that holds one activity and its back-press dispatcher, and on every lifecycle
 * event hands both on with the event's source and the event.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

// Passes lifecycle events, together with the activity and its back dispatcher, to ComponentActivity
public final class ActivityBackObserver implements LifecycleEventObserver {
    public final OnBackPressedDispatcher backPressedDispatcher;
    public final ComponentActivity activity;

    /**
     * The constructor takes the activity first, but the forwarded call takes the dispatcher first.
     */
    public ActivityBackObserver(ComponentActivity activity, OnBackPressedDispatcher backPressedDispatcher) {
        this.backPressedDispatcher = backPressedDispatcher;
        this.activity = activity;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // The argument order is dispatcher, activity, source, event; keep it if either signature
        // changes.
        ComponentActivity.奲(backPressedDispatcher, activity, source, event);
    }
}
