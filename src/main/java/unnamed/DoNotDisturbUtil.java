/*
 * Reads and changes the system Do Not Disturb interruption filter through the app's
 * NotificationManager, and converts filter values to names and to an app mode code. The reading
 * and setting methods that need policy access check hasPolicyAccess first. setInterruptionFilter2
 * falls back to asking the given notification listener service when that access is missing.
 * Failures from the platform are reported through BaseApp.reportException and replaced by 0, null
 * or a plain return, rather than thrown on to the caller.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;

import java.util.Random;

public final class DoNotDisturbUtil {
    public static int getInterruptionFilter() {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        try {
            return app.getNotificationManager().getCurrentInterruptionFilter();
        } catch (Throwable e) {
            // 0 is NotificationManager.INTERRUPTION_FILTER_UNKNOWN, so a failed read looks like an
            // unknown filter to callers.
            BaseApp.reportException("getCurrentInterruptionFilter()", e);
            return 0;
        }
    }

    public static NotificationManager.Policy getNotificationPolicy2() {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // Below API 24, or without policy access, null is returned and the manager is never asked.
        if (hasPolicyAccess(app)) {
            try {
                return app.getNotificationManager().getNotificationPolicy();
            } catch (Throwable e) {
                BaseApp.reportException("getNotificationPolicy()", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Names the platform filters 1 to 4 (ALL, PRIORITY, NONE, ALARMS) plus 5. Any other value,
     * such as 0, becomes UNKNOWN( followed by the value and ).
     */
    public static String filterToString(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i != 5) {
                            return StringUtils.concat("UNKNOWN(", i, ")");
                        }
                        return "XIAOMI_MUTE";
                    }
                    return "ALARMS";
                }
                return "NONE";
            }
            return "PRIORITY";
        }
        return "ALL";
    }

    /**
     * Maps a filter value to an app mode code. 0 gives 2, 1 gives 3, 2 gives 0, 3 gives 4, and 4
     * gives 1 if vibrate-in-silent is reported, else 0. Any other value gives its negation, e.g. 7
     * gives -7.
     */
    public static int mapInterruptionFilter(int i) {
        int isVibrateInSilent = 0;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            return -i;
                        }
                        Random random = CoreApp.random;
                        isVibrateInSilent = SilentVibrateCheck.isVibrateInSilent((CoreApp) BaseApp.getInstance()) ? 1 : 0;
                        return isVibrateInSilent;
                    }
                    return 4;
                }
                return isVibrateInSilent;
            }
            return 3;
        }
        return 2;
    }

    public static boolean hasPolicyAccess(Context context) {
        if (!isSupported()) {
            return false;
        }
        // getSystemService can return null, and that case counts as no access.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        return notificationManager != null ? notificationManager.isNotificationPolicyAccessGranted() : false;
    }

    public static void setInterruptionFilter2(NotyListenerSrvc notyListenerSrvc, int i) {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        // With access, the filter is set directly; if that call throws, the failure is only
        // reported and the listener path is not tried.
        if (hasPolicyAccess(app)) {
            try {
                app.getNotificationManager().setInterruptionFilter(i);
                return;
            } catch (Throwable e) {
                BaseApp.reportException("setInterruptionFilter()", e);
                return;
            }
        }
        // Without access, the request goes through the listener service, and an exception from it
        // is reported, not rethrown.
        try {
            notyListenerSrvc.requestInterruptionFilter(i);
        } catch (Exception e) {
            BaseApp.reportException("requestInterruptionFilter()", e);
        }
    }

    public static boolean isSupported() {
        // API 24 is the floor for all policy access checks in this class, so it gates both the
        // policy read and the direct set.
        return Build.VERSION.SDK_INT >= 24;
    }
}
