/*
 * Bridges location-client callbacks to a TopWnd window. When the client connects, it asks the
 * window's presenter, if any, to check location settings. A pending result with code 1 then
 * launches its intent sender so the user can resolve the settings, and a failed launch shows an
 * error dialog.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.IntentSender;

import androidx.activity.ComponentActivity;

import com.lorsaza.gphone.ap.wnd.TopWnd;
import com.lorsaza.gphone.aprofile.R;

public final class IntentSenderLauncher implements PlayLocationClient.PlayClientCallbacks {
    public final TopWnd window;

    public IntentSenderLauncher(TopWnd wnd) {
        window = wnd;
    }

    @Override
    public final void onConnected() {
        TopWnd wnd = window;
        PlayLocationClient presenter = wnd.presenter;
        if (presenter != null) {
            presenter.checkLocationSettings(wnd);
        }
    }

    @Override
    public final void onPendingResult(int resultCode, PendingIntent pendingIntent) {
        // Result codes other than 1, and a null pending intent, are silently ignored.
        if (resultCode == 1) {
            if (pendingIntent != null) {
                try {
                    ComponentActivity activity = window;
                    IntentSender intentSender = pendingIntent.getIntentSender();
                    // Request code 100 identifies this resolution in the window's result handling.
                    activity.startIntentSenderForResult(intentSender, 100, null, 0, 0, 0);
                } catch (Exception ignored) {
                    DialogHostFragment.show(window,
                            window.getString(R.string.bl_error),
                            window.getString(R.string.bl_no_app_found));
                }
            }
        }
    }
}
