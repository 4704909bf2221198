/*
 * Serializes each static logging call on the AppLogHelper class lock and forwards it to
 * RunLogHelper. The read methods, the shutdown entry and the log-file export choose a
 * CrashReporter from RunLogHelper. For the shutdown entry and the log file, secondaryLogger is
 * chosen when it exists and isSecondaryActive() is false, and primaryLogger otherwise. The nested
 * classes give their CrashReporter handler its own file name.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

final public class AppLogHelper {
	public static void logError(Context ctx, String errLog, Throwable e) {
		synchronized (AppLogHelper.class) {
			RunLogHelper.logError(ctx, errLog, e, false);
		}
	}

	public static void logWarning(Context ctx, String warnLog) {
		synchronized (AppLogHelper.class) {
			RunLogHelper.logWarning(ctx, warnLog);
		}
	}

	public static void logInfo(Context ctx, String infoLog) {
		synchronized (AppLogHelper.class) {
			RunLogHelper.logEvent(ctx, infoLog);
		}
	}

	public static void logTimed(Context ctx, String info, long timeMs) {
		synchronized (AppLogHelper.class) {
			RunLogHelper.logEventDuration(ctx, info, timeMs);
		}
	}

	public static String readLog(ContextWrapper ctx) {
		synchronized (AppLogHelper.class) {
			if (RunLogHelper.secondaryLogger != null) {
				// Reads from the secondary logger; the empty string returned after the lock means
				// no secondary logger exists.
				return (RunLogHelper.secondaryLogger.handler.readLog(ctx));
			}
		}
		return ("");
	}

	public static String readLogDefault(ContextWrapper ctx) {
		synchronized (AppLogHelper.class) {
			if (RunLogHelper.primaryLogger != null) {
				// Reads from the primary logger; when it is null the caller gets the empty string,
				// never null.
				return (RunLogHelper.primaryLogger.handler.readLog(ctx));
			}
		}
		return ("");
	}

	public static void logShutdown(Context ctx) {
		synchronized (AppLogHelper.class) {
			if (null != ctx) {
				if (RunLogHelper.isLoggingEnabled()) {
					// The secondary logger gets the entry only when it exists and is not active;
					// every other case writes to the primary logger.
					if (RunLogHelper.secondaryLogger != null && !RunLogHelper.isSecondaryActive()) {
						RunLogHelper.secondaryLogger.handler.logIfEnabled(ctx, "device shutdown");
					} else {
						RunLogHelper.primaryLogger.handler.logIfEnabled(ctx, "device shutdown");
					}
				}
			}
		}
	}

	public static File getLogFile(BaseApp /* nullable */ctx) {
		synchronized (AppLogHelper.class) {
			// Returns null when logging is disabled, so callers must handle a null file.
			if (!RunLogHelper.isLoggingEnabled()) {
				return (null);
			}

			if (RunLogHelper.secondaryLogger != null && !RunLogHelper.isSecondaryActive()) {
				return (RunLogHelper.secondaryLogger.saveLogFile(ctx));
			} else {
				return (RunLogHelper.primaryLogger.saveLogFile(ctx));
			}
		}
	}

	public static final class BackgroundLogger extends CrashReporter {
		public BackgroundLogger() {
			super();
			// Names this logger's file bg.log, which keeps its entries out of main.log.
			handler.setFileName(256, "bg.log");
		}
	}

	public static final class MainLogger extends CrashReporter {
		public MainLogger() {
			super();
			handler.setFileName(2048, "main.log");
		}
	}
}
