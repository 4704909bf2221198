/*
 * Saves edits with apply on the main thread, avoiding a blocking disk write, and with synchronous
 * commit on any other thread.
 */
package unnamed;

import android.content.SharedPreferences;

public final class PrefsEditorUtil {
    public static void applyEdits(SharedPreferences.Editor editor) {
        if (ProcessUtils.isMainThread()) {
            editor.apply();
            return;
        }
        editor.commit();
    }
}
