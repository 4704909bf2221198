package unnamed;

import android.app.ActivityManager;

/**
 * How far in front this app's process is, as the system ranks it (an ActivityManager
 * RunningAppProcessInfo importance: 100 foreground, higher values further back). Logged by the
 * services.
 */
public final class ForegroundState {
    public static int getMode() {
        final ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance;
    }
}
