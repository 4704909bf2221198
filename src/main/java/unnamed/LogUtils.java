package unnamed;

import android.content.Context;

/**
 * The name some callers use for the app log (AppLog).
 */
public final class LogUtils {
    private LogUtils() {
    }

    public static void logInfo(Context ctx, String msg) {
        AppLog.logInfo(ctx, msg);
    }

    public static void writeLog(Context ctx, String msg) {
        AppLog.logInfo(ctx, msg);
    }

    /** Adds the result suffix to sb and logs the whole line. */
    public static void log(StringBuilder sb, String suffix, Context ctx) {
        AppLog.appendAndLog(sb, suffix, ctx);
    }
}
