/*
 * Tethering start callback whose success and failure handlers are both empty, so the outcome is
 * ignored.
 */
package unnamed;

import android.net.ConnectivityManager;

public final class TetheringStartCallback extends ConnectivityManager.OnStartTetheringCallback {
    @Override
    public final void onTetheringFailed() {
    }

    @Override
    public final void onTetheringStarted() {
    }
}
