/*
 * Reads and writes the system's Secure settings for the display daltonizer. It counts as on only
 * when the enabled flag is 1 and the mode is 0.
 */
package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class DaltonizerSettings {
    private static final String KEY_DAL_ENABLED = "accessibility_display_daltonizer_enabled";
    private static final String KEY_DAL_MODE = "accessibility_display_daltonizer";

    public static void setDaltonizerEnabled(CoreApp context, boolean enable) {
        // Skips writes when the reported state already matches the request.
        if (isDaltonizerEnabled(context) == enable) {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        Settings.Secure.putInt(cr, KEY_DAL_ENABLED, (enable ? 1 : 0));
        if (enable) {
            // Forcing mode 0 makes isDaltonizerEnabled read true after enabling; disabling leaves
            // the mode as it was.
            Settings.Secure.putInt(cr, KEY_DAL_MODE, 0);
        }
    }

    public static boolean isDaltonizerEnabled(BaseApp context) {
        ContentResolver cr = context.getContentResolver();
        return (Settings.Secure.getInt(cr, KEY_DAL_ENABLED, 0) == 1)
                && (Settings.Secure.getInt(cr, KEY_DAL_MODE, -1) == 0);
    }
}
