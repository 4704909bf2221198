/*
 * Small system helpers that share the "sys_util" preferences file. They record boot and data-sync
 * timestamps and write a system setting through one of three routes. They also provide a sleep
 * that never blocks the main thread. markBootCompleted sets a boot flag that consumeBootFlag hands
 * to exactly one caller.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;

public final class SysUtil {
    private static final String PREF_NAME = "sys_util";
    private static final String PREF_KEY_LAST_DATA_SYNC_TIME = "ds";
    private static final String PREF_KEY_LAST_BOOT_COMPLETED_TIME = "bc";
    /**
     * Set by markBootCompleted and cleared by consumeBootFlag. It is volatile so the unlocked
     * first read sees writes from other threads.
     */
    public static volatile boolean bootCompletePending = false;

    public static void markBootCompleted(final Context context) {
        synchronized (SysUtil.class) {
            bootCompletePending = true;
        }
        // Stores the boot time under "bc". The flag was already set, so it is visible before the
        // preference is written.
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_KEY_LAST_BOOT_COMPLETED_TIME, System.currentTimeMillis());
        PrefsEditorUtil.applyEdits(editor);
    }

    @SuppressLint("ApplySharedPref")
    public static void recordDataSync(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putLong(PREF_KEY_LAST_DATA_SYNC_TIME, System.currentTimeMillis());
        // commit writes the timestamp before returning.
        editor.commit();
    }

    public static boolean putSystemSetting(final int value, final CoreApp app, final String settingName, final String errorMessagePrefix) {
        boolean putOK;
        // With root enabled, a shell command such as "settings put system NAME 5" is queued as a
        // task, and true is returned without waiting for its result.
        if (PrefWnd.isRootAccessEnabled(app) && PrefWnd.getCachedFlag()) {
            new DeviceTasks.SetSystemSettingTask(app, settingName).execute(new String[]{"settings put system " + settingName + " " + value});
            putOK = true;
        } else if (AddonSettings.isSysAddonInstalled()) {
            putOK = AddonSettings.setSysSetting(value, settingName);
        } else {
            // Falls back to Settings.System and returns false on failure. The error is reported as
            // errorMessagePrefix followed by the setting name in parentheses.
            putOK = false;
            try {
                Settings.System.putInt(app.getContentResolver(), settingName, value);
                putOK = true;
            } catch (Exception e) {
                BaseApp.reportException(errorMessagePrefix + '(' + settingName + ')', e);
            }
        }
        return putOK;
    }

    /**
     * Consume the boot completed pending flag.
     *
     * @return true, if the boot is just completed, and no one else has consumed the
     * flag.
     */
    public static boolean consumeBootFlag() {
        // The unlocked check avoids locking when the flag is clear. The second check under the
        // lock ensures only one of several racing callers gets true.
        if (bootCompletePending) {
            synchronized (SysUtil.class) {
                if (bootCompletePending) {
                    bootCompletePending = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sleep for some time. Will not sleep if on the main thread.
     *
     * @param ms Sleep time.
     */
    public static void sleepIfNotMain(final long ms) {
        // A thread without a Looper also differs from the main looper, so it sleeps. An
        // interrupted sleep ends early without notice.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(ms);
            } catch (Exception ignored) {
            }
        }
    }
}
