/*
 * Installs itself once as the process-wide default uncaught-exception handler. It keeps whichever
 * handler was the default when it was constructed and hands each exception on to it.
 * isActivityCrash separately classifies a throwable by the framework frames in its stack trace.
 */
package unnamed;

/**
 * Default handler. Every uncaught exception reaches the previous handler.
 */
public final class ActivityCrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured in the constructor, so it is the default handler that was in place just before
     * install() replaced it. It may be null.
     */
    public volatile Thread.UncaughtExceptionHandler previousHandler;
    public static volatile boolean installed = false;

    public ActivityCrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Frames are scanned from the innermost outward, and the first decisive frame wins. An
     * ActivityThread method whose name contains Activity, handleNewIntent, or
     * Choreographer.doFrame gives true; reaching ActivityThread's handleMessage or main first
     * gives false. For example, performLaunchActivity sitting below handleMessage yields true. The
     * prefix test also matches nested classes of ActivityThread. Null frames or names are skipped,
     * and no match gives false.
     */
    public static boolean isActivityCrash(Throwable throwable) {
        final StackTraceElement[] stackTraces = throwable.getStackTrace();
        for (StackTraceElement element : stackTraces) {
            if (element == null) {
                continue;
            }
            final String className = element.getClassName();
            if (className == null) {
                continue;
            }
            if (className.startsWith("android.app.ActivityThread")) {
                final String methodName = element.getMethodName();
                if (methodName == null) {
                    continue;
                }
                if (methodName.contains("Activity")
                        || methodName.equals("handleNewIntent")) {
                    return true;
                } else if (methodName.equals("handleMessage")
                        || methodName.equals("main")) {
                    return false;
                }
            } else if (className.equals("android.view.Choreographer")) {
                final String methodName = element.getMethodName();
                if (methodName == null) {
                    continue;
                }
                if (methodName.equals("doFrame")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Synchronized on the class together with the installed flag, so repeated or concurrent calls
     * create and install at most one handler. Every later call does nothing.
     */
    public synchronized static void install() {
        if (!installed) {
            Thread.setDefaultUncaughtExceptionHandler(new ActivityCrashHandler());
            installed = true;
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // Takes the same class lock as install(), so two threads crashing at once reach the
            // previous handler one after the other. Any Throwable the previous handler raises is
            // swallowed.
            synchronized (ActivityCrashHandler.class) {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        } catch (Throwable th) {
        }
    }
}
