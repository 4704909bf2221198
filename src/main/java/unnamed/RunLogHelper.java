/*
 * Static gateway to two CrashReporter instances. Every public call first asks isLoggingEnabled,
 * which needs a primary reporter, a live BaseApp and a process accepted by ProcessUtils. It also
 * needs either BaseApp.configChanged to be true or a secondary reporter to be present. While
 * disabled, or with a null context or wrapper, calls return false or do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

// Sends run-log calls to the secondary reporter when it is set and not overridden, else to the primary one.
public final class RunLogHelper {
    public static CrashReporter secondaryLogger;
    public static CrashReporter primaryLogger;

    public static final class RunLogSilentException extends Exception {
        /**
         * logWarning passes this one shared instance as the throwable, so every warning reaches
         * logError with the same exception object and fixed text.
         */
        public static final RunLogSilentException INSTANCE = new RunLogSilentException();

        @Override // java.lang.Throwable
        public final String toString() {
            return "RunLogWOut";
        }
    }

    public static boolean logEvent(Context context, String message) {
        if (context == null || !isLoggingEnabled()) return false;
        
        if (secondaryLogger != null && !isSecondaryActive()) {
            return secondaryLogger.logMessage(context, message);
        } else {
            return primaryLogger.logMessage(context, message);
        }
    }

    public static boolean logEventDuration(Context context, String key, long startTime) {
        if (context == null || !isLoggingEnabled()) return false;
        
        if (secondaryLogger != null && !isSecondaryActive()) {
            return secondaryLogger.handler.logLine(context, key, startTime);
        } else {
            return primaryLogger.handler.logLine(context, key, startTime);
        }
    }

    public static boolean logError(Context context, String message, Throwable t, boolean z) {
        if (context == null || !isLoggingEnabled()) return false;
        
        if (secondaryLogger != null && !isSecondaryActive()) {
            return secondaryLogger.logError(context, message, t, z);
        } else {
            return primaryLogger.logError(context, message, t, z);
        }
    }

    public static void attachWrapper(ContextWrapper wrapper) {
        if (wrapper == null || !isLoggingEnabled()) return;
        
        if (secondaryLogger != null && !isSecondaryActive()) {
            secondaryLogger.handler.open(wrapper);
        } else {
            primaryLogger.handler.open(wrapper);
        }
    }

    public static boolean isLoggingEnabled() {
        synchronized (RunLogHelper.class) {
            // Both flag methods lock on RunLogHelper.class; the nested call to isSecondaryActive
            // reacquires the same lock, which Java monitors allow.
            if (primaryLogger == null) return false;
            
            BaseApp app = BaseApp.getInstance();
            if (app == null) return false;
            
            if (!ProcessUtils.isBackgroundOrMainProcess(app)) return false;
            
            // Example: with primary and secondary set and configChanged false, logging is on and
            // routes to the secondary. With configChanged true it routes to the primary. With only
            // a primary and configChanged false, logging stays off and logEvent returns false.
            if (isSecondaryActive()) return true;
            
            return secondaryLogger != null;
        }
    }

    /**
     * Returns BaseApp.configChanged; when it is true, routing ignores the secondary reporter even
     * if one is set.
     */
    public static boolean isSecondaryActive() {
        synchronized (RunLogHelper.class) {
            return BaseApp.getInstance().configChanged;
        }
    }

    public static boolean logWarning(Context context, String message) {
        if (context == null || !isLoggingEnabled()) return false;
        
        if (secondaryLogger == null || isSecondaryActive()) {
            return primaryLogger.logError(context, message, RunLogSilentException.INSTANCE, false);
        } else {
            return secondaryLogger.logError(context, message, RunLogSilentException.INSTANCE, false);
        }
    }
}
