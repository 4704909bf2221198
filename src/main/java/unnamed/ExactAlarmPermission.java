package unnamed;

import android.app.AlarmManager;
import android.content.Context;

/**
 * Whether the app may set exact alarms: always below Android 12; from 12 on, as the system's
 * "Alarms & reminders" access says (AlarmManager.canScheduleExactAlarms).
 */
public final class ExactAlarmPermission {
    public static boolean isGranted() {
        if (!DeviceInfoUtils.isAndroid12OrNewer()) {
            return true;
        }
        final AlarmManager am = (AlarmManager) BaseApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        return am != null && am.canScheduleExactAlarms();
    }

    public static boolean canScheduleExact() {
        return isGranted();
    }
}
