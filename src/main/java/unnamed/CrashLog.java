package unnamed;

import android.content.ComponentName;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashLog {
    public static char debugFlag;

    public static void logUncaught(Thread thread, Throwable ex) {
        if (debugFlag == '\u0001') {
            String threadName;
            if (thread == null) {
                threadName = "null";
            } else {
                threadName = thread.getName();
            }

            log2("thread=" + (threadName == null ? "none" : threadName) + ", ex=" + ex.toString());
            BaseApp app = BaseApp.getInstance();
            if (app != null) {
                try {
                    ComponentName cn = app.activityTracker != null && app.activityTracker.resumedActivity != null ? app.activityTracker.resumedActivity.getComponentName() : null;
                    log2("top activity=" + (cn != null ? cn.toShortString() : "null"));
                } catch (Throwable ignored) {
                }
            }

        }
    }

    public static void log2(String msg) {
        if (debugFlag == '\u0001') {
            try {
                FirebaseCrashlytics.getInstance().log(msg);
            } catch (Throwable ignored) {
            }
        }
    }
}
