/*
 * Reports whether the system setting "vibrate_in_silent" is nonzero. A missing setting counts as
 * 0, and any exception while reading it yields false.
 */
package unnamed;

import android.provider.Settings;

import androidx.annotation.NonNull;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class SilentVibrateCheck {
    public static boolean isVibrateInSilent(@NonNull CoreApp app) {
        try {
            return Settings.System.getInt(app.getContentResolver(), "vibrate_in_silent", 0) != 0;
        } catch (Exception ignored) {
        }
        return false;
    }
}
