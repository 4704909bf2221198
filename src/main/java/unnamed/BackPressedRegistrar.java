/*
 * Wraps one call as a Runnable: run() asks the stored activity to add its back-invoker observer
 * for the stored dispatcher, so the call can be passed to anything that runs Runnables.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;

public final class BackPressedRegistrar implements Runnable {
    public final ComponentActivity activity;
    public final OnBackPressedDispatcher dispatcher;

    public BackPressedRegistrar(ComponentActivity activity, OnBackPressedDispatcher dispatcher) {
        this.activity = activity;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        this.activity.addObserverForBackInvoker(this.dispatcher);
    }
}
