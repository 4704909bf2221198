/*
 * Writes log lines and formatted exceptions through one AsyncLogStore instance, and can copy the
 * stored log into a text file. The writers and saveLogFile lock the handler, except logMessage,
 * which takes no lock; flushLogs instead locks the reporter itself. When a throwable is logged,
 * the handler's disabled flag is cleared for that single write and then put back. The handler's
 * rotate hook calls the reporter's onFlush, which does nothing here.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class CrashReporter {
    public interface Listener {
        void onMessage(final String msg);
        void onComplete();
    }

    public final class ExceptionHandler extends AsyncLogStore {
        @Override
        public final void rotate() {
            onFlush();
        }
    }

    /**
     * Returns an empty string for null, and for any throwable with an UnknownHostException
     * anywhere in its cause chain. Otherwise it returns the full printed stack trace of the
     * outermost throwable.
     */
    public static String stackTraceToString(final Throwable exp) {
        if (exp == null) return "";
        for (Throwable t = exp; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException)
                return "";
        }
        final StringWriter writer = new StringWriter();
        exp.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public CrashReporter() {
    }

    public final ExceptionHandler handler = new ExceptionHandler();

    public final boolean logError(final Context context, final String msg,
                                  final Throwable e, final boolean fatal) {
        synchronized (handler) {
            // Without a throwable, the message is logged with the flag left as it is, and
            // logLine's own result is returned.
            if (e == null)
                return handler.logLine(context, msg, 0L);
            // lift the restriction while writing the exception
            final boolean restricted = handler.disabled;
            handler.disabled = false;
            handler.logLine(context, handler.formatMessage(msg, e, fatal), 0L);
            handler.disabled = restricted;
            // Once the exception has been written, the result is true whatever logLine returned.
            return true;
        }
    }

    public final boolean logMessage(final Context context, final String msg) {
        return handler.logLine(context, msg, 0L);
    }

    /**
     * Works like logError, but writes through logIfEnabled with the app instance instead of
     * logLine with a context.
     */
    public final boolean logException(final BaseApp app, final String msg,
                                      final Throwable exp, final boolean fatal) {
        synchronized (handler) {
            if (exp == null)
                return handler.logIfEnabled(app, msg);
            // lift the restriction while writing the exception
            final boolean restricted = handler.disabled;
            handler.disabled = false;
            handler.logIfEnabled(app, handler.formatMessage(msg, exp, fatal));
            handler.disabled = restricted;
            return true;
        }
    }

    public void onFlush() {

    }

    /**
     * Locks this reporter, not the handler, so it is not serialized against writers that hold the
     * handler's lock.
     */
    public final void flushLogs() {
        synchronized (this) {
            handler.flush();
        }
    }

    /**
     * Writes the handler's log text plus a separator line to the file named by textFileName and
     * returns that file. It returns null if no file is obtained or the write fails. The
     * do/while(false) block is a breakable scope, so each failure exits with dest still null.
     */
    public final File saveLogFile(final BaseApp app) {
        File dest = null;
        synchronized (handler) {
            do {
                final File f = handler.getLogFile(app, handler.textFileName);
                if (f == null) break;
                BufferedOutputStream fos = null;
                try {
                    fos = new BufferedOutputStream(new FileOutputStream(f), 2 * 1024);
                    final String s = handler.readLog(app);
                    fos.write(s.getBytes());
                    fos.write("==============================".getBytes());
                } catch (Throwable ex) {
                    if (fos != null) {
                        FileUtils.closeQuietly(fos);
                    }
                    break;
                }
                // A flush failure is ignored, and the file is still closed and returned.
                try {
                    fos.flush();
                } catch (Throwable ex) {
                    // ignore any error
                }
                FileUtils.closeQuietly(fos);
                dest = f;
            } while (false);
        }
        return dest;
    }
}
