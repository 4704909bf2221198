/*
 * Adapts a Runnable to OnBackInvokedCallback, running it each time the system invokes back on this
 * callback.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class RunnableBackCallback implements OnBackInvokedCallback {
    public final Runnable action;

    public RunnableBackCallback(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    public final void onBackInvoked() {
        this.action.run();
    }
}
