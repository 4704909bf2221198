/*
 * Implements both client callbacks with empty bodies, so connection and pending-result events are
 * ignored.
 */
package unnamed;

import android.app.PendingIntent;

/**
 * 空实现的回调
 */
public final class NoOpCallback implements PlayLocationClient.PlayClientCallbacks {
    @Override
    public final void onConnected() {
    }

    @Override
    public final void onPendingResult(int result, PendingIntent pendingIntent) {
    }
}
