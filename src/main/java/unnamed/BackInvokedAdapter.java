/*
 * Forwards each platform back-invoked event to the wrapped Supplier by calling getValue and
 * discarding its result.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokedAdapter implements OnBackInvokedCallback {
    public final Supplier action;

    public BackInvokedAdapter(Supplier action) {
        this.action = action;
    }

    @Override
    public void onBackInvoked() {
        action.getValue();
    }
}
