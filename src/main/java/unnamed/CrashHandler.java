/*
 * Uncaught-exception handler that runs the optional CrashReporter callback first, ignoring
 * anything it throws, then reports and finishes only when the crashing thread is the main looper's
 * thread.
 */
package unnamed;

import android.os.Looper;

/**
 * global exception handler to deal with Throwable
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final CrashCallback cr = CrashReporter.callback;
        if (null != cr) {
            try {
                cr.handleUncaught(t, e);
            } catch (Throwable ignored) {
            }
        }
        if (t == Looper.getMainLooper().getThread()) {
            CrashReporter.report(e);
            CrashReporter.finish();
        }
    }
}
