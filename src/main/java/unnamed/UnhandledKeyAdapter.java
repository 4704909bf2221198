/*
 * Adapts a ViewCompat unhandled-key listener to the platform View.OnUnhandledKeyEventListener
 * interface.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

public final class UnhandledKeyAdapter implements View.OnUnhandledKeyEventListener {
    public final ViewCompat.OnUnhandledKeyEventListenerCompat compat;

    public UnhandledKeyAdapter(ViewCompat.OnUnhandledKeyEventListenerCompat compat) {
        this.compat = compat;
    }

    @Override
    public final boolean onUnhandledKeyEvent(View v, KeyEvent event) {
        // Neither v nor event is forwarded. The wrapped listener's result tells the platform
        // whether the key was consumed.
        return compat.蘠();
    }
}
