package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * 未捕获异常回调：记录异常，并在开启时上报到 Crashlytics。
 */
public final class CrashReportHandler extends BaseApplication.AppCallbacks {
    @Override
    public final void onCrash(Thread t, Throwable e) {
        CrashLog.logUncaught(t, e);
    }

    @Override
    public final void onUncaught(Thread thread, Throwable e) {
        CrashLog.logUncaught(thread, e);
        if (CrashLog.debugFlag == '\u0001') {
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Throwable ignored) {
            }
        }

    }
}
