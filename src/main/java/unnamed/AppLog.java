package unnamed;

import android.content.Context;

/**
 * The app log under the name most callers use; each call goes to AppLogHelper, which writes
 * through RunLogHelper.
 */
public final class AppLog {
	private AppLog() {
	}

	public static void logInfo(Context ctx, String msg) {
		AppLogHelper.logInfo(ctx, msg);
	}

	public static void info(Context ctx, String msg) {
		AppLogHelper.logInfo(ctx, msg);
	}

	public static void log(Context ctx, String msg) {
		AppLogHelper.logInfo(ctx, msg);
	}

	public static void write(Context ctx, String msg) {
		AppLogHelper.logInfo(ctx, msg);
	}

	public static void writeLog(Context ctx, String msg) {
		AppLogHelper.logInfo(ctx, msg);
	}

	/** Adds the result suffix to sb and logs the whole line. */
	public static void appendAndLog(StringBuilder sb, String suffix, Context ctx) {
		AppLogHelper.logInfo(ctx, sb.append(suffix).toString());
	}

	public static void logTimed(Context ctx, String msg, long timeMs) {
		AppLogHelper.logTimed(ctx, msg, timeMs);
	}

	public static void logShutdown(Context ctx) {
		AppLogHelper.logShutdown(ctx);
	}

	public static void logError(Context ctx, String msg, Throwable e) {
		AppLogHelper.logError(ctx, msg, e);
	}

	public static void error(Context ctx, String msg, Throwable e) {
		AppLogHelper.logError(ctx, msg, e);
	}

	/** Without a throwable the message is written as it is. */
	public static void error(Context ctx, String msg) {
		AppLogHelper.logError(ctx, msg, null);
	}
}
