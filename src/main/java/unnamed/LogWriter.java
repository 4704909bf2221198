package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

// ---------------------------
// Abstract logging utility that formats timestamped log lines.
//
// Responsibilities:
// - Holds the log file names and the size limit
// - Formats log entries with the current time and an optional event time
// - Guards state with synchronized blocks
//
// Notes:
// - Concrete subclasses must implement openFile() and rotate()
// ---------------------------
public abstract class LogWriter {

    // ---------------------------
    // yearInDate — whether the current-time stamp includes the year
    // ---------------------------
    public boolean yearInDate;

    // ---------------------------
    // timeZone — TimeZone the formats were built for;
    // formats are rebuilt when the default time zone changes
    // ---------------------------
    public TimeZone timeZone;

    // ---------------------------
    // shortFormat — SimpleDateFormat for current timestamp
    // ---------------------------
    public SimpleDateFormat shortFormat;

    // ---------------------------
    // fullFormat — SimpleDateFormat for cross-year event dates (yy/M/d H:mm:ss)
    // ---------------------------
    public SimpleDateFormat fullFormat;

    // ---------------------------
    // monthDayFormat — SimpleDateFormat for same-year event dates (M/d H:mm:ss)
    // ---------------------------
    public SimpleDateFormat monthDayFormat;

    // ---------------------------
    // timeFormat — SimpleDateFormat for same-day event times (H:mm:ss)
    // ---------------------------
    public SimpleDateFormat timeFormat;

    // ---------------------------
    // limit — log size limit; default 200, overridable via setFileName
    // ---------------------------
    public int limit;

    // ---------------------------
    // fileName — filename of the log file; overridable via setFileName
    // ---------------------------
    public String fileName;

    // ---------------------------
    // textFileName — filename of the text copy of the log;
    // "ext_" + fileName if fileName ends with ".txt", else fileName + ".txt"
    // ---------------------------
    public String textFileName;

    // ---------------------------
    // disabled — when set, logging calls return true without writing
    // ---------------------------
    public boolean disabled;

    // ---------------------------
    // nowCalendar — Calendar instance for current time, lazily allocated
    // ---------------------------
    public Calendar nowCalendar;

    // ---------------------------
    // eventCalendar — Calendar instance for event time, lazily allocated
    // ---------------------------
    public Calendar eventCalendar;

    // ---------------------------
    // lineBuilder — reusable StringBuilder for formatting log entries to avoid repeated allocations
    // ---------------------------
    public final StringBuilder lineBuilder = new StringBuilder(256);

    // ---------------------------
    // open — no-op by default
    // ---------------------------
    public synchronized void open(ContextWrapper ctx) {
    }

    // ---------------------------
    // rotate — abstract method implemented by subclasses
    // ---------------------------
    public abstract void rotate();

    // ---------------------------
    // instance initializer — sets default fields (limit = 200,
    // fileName = "_run.log", textFileName = "_run.log.txt", yearInDate = true)
    // ---------------------------
    {
        // These defaults hold until setFileName is called. With yearInDate true, stamps use
        // "yy/MM/dd HH:mm:ss".
        limit = 200;
        fileName = "_run.log";
        textFileName = "_run.log.txt";
        yearInDate = true;
    }

    // ---------------------------
    // flush — synchronized no-op
    // ---------------------------
    public final synchronized void flush() {
    }

    // ---------------------------
    // formatMessage — formats a log message with optional exception details
    // and optional stack trace
    //
    // Args:
    // - prefix: the log message prefix
    // - e: optional exception to include in the message
    // - includeStackTrace: whether to append the exception stack trace
    // Returns:
    // - String: formatted message text
    // ---------------------------
    public final synchronized String formatMessage(String prefix, Throwable e,
            boolean includeStackTrace) {
        final StringBuilder sb = this.lineBuilder;
        // The shared buffer is cleared before each use. toString copies the text out, so reusing
        // the buffer later cannot change the returned string.
        sb.setLength(0);
        sb.append(prefix);
        // Silent exceptions are marked only with " *WARN*". No exception text, trace or cause is
        // added.
        if (e instanceof RunLogHelper.RunLogSilentException) {
            sb.append(" *WARN*");
        } else {
            sb.append(", e=");
            sb.append(e);
            // For InvocationTargetException, the trace and cause below come from the wrapped
            // target exception when one exists.
            if (e instanceof InvocationTargetException) {
                final Throwable cause =
                        ((InvocationTargetException) e).getTargetException();
                if (cause != null) {
                    e = cause;
                    sb.append("\n---\n");
                    sb.append("target e=");
                    sb.append(e);
                }
            }
            if (includeStackTrace) {
                sb.append("\n---\n");
                sb.append(CrashReporter.stackTraceToString(e));
            }
            // This is the cause of the unwrapped target if there was one, otherwise the cause of
            // e.
            final Throwable cause = e != null ? e.getCause() : null;
            if (cause != null) {
                sb.append("\n---\n");
                sb.append("cause e=");
                if (includeStackTrace) {
                    sb.append(CrashReporter.stackTraceToString(cause));
                } else {
                    sb.append(cause);
                }
            }
        }
        return sb.toString();
    }

    // ---------------------------
    // setFileName — configures the log file names and limit,
    // clears the year-in-date flag and rebuilds the formats
    //
    // Args:
    // - limit: log size limit
    // - fileName: the new log file name
    // ---------------------------
    public void setFileName(int limit, String fileName) {
        synchronized (this) {
            this.fileName = fileName;
            // Example: "a.txt" gives "ext_a.txt" and "a.log" gives "a.log.txt". Either way the
            // text copy name always differs from fileName.
            if (fileName.endsWith(".txt")) {
                this.textFileName = "ext_" + fileName;
            } else {
                this.textFileName = fileName + ".txt";
            }
            this.limit = limit;
            // A custom file also drops the year, so stamps become "MM/dd HH:mm:ss". This must be
            // set before updateFormats runs.
            this.yearInDate = false;
            this.updateFormats();
        }
        return;
    }

    // ---------------------------
    // updateFormats — rebuilds all SimpleDateFormat instances and any allocated Calendars
    // ---------------------------
    public final void updateFormats() {
        synchronized (this) {
            // The zone is recorded so that logLine can detect a later change of the default zone.
            this.timeZone = TimeZone.getDefault();
            if (this.yearInDate) {
                // Locale.US keeps digits and separators fixed whatever the device locale is.
                this.shortFormat =
                        new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.US);
            } else {
                this.shortFormat =
                        new SimpleDateFormat("MM/dd HH:mm:ss", Locale.US);
            }
            this.fullFormat =
                    new SimpleDateFormat("yy/M/d H:mm:ss", Locale.US);
            this.monthDayFormat =
                    new SimpleDateFormat("M/d H:mm:ss", Locale.US);
            this.timeFormat =
                    new SimpleDateFormat("H:mm:ss", Locale.US);
            // Only calendars that already exist are replaced, so they pick up the current default
            // zone. Those still null stay null until logLine needs them.
            if (this.nowCalendar != null) {
                this.nowCalendar = Calendar.getInstance();
            }
            if (this.eventCalendar != null) {
                this.eventCalendar = Calendar.getInstance();
            }
        }
        return;
    }

    // ---------------------------
    // logLine — formats a single log line stamped with the current time
    // and hands it to canLog()
    //
    // Args:
    // - ctxWrapper: the context used for file operations
    // - message: the log message content
    // - eventTime: the event timestamp; 0 means no event time is appended
    // Returns:
    // - boolean: result of canLog(), or true when disabled
    // ---------------------------
    public final boolean logLine(Context ctxWrapper, String message, long eventTime) {
        synchronized (this) {
            if (this.disabled) {
                return true;
            }

            final TimeZone currentTz = TimeZone.getDefault();
            // Each format keeps the zone it was built with, so a changed default zone forces a
            // rebuild. A null zone triggers the first build.
            if (this.timeZone == null || !currentTz.equals(this.timeZone)) {
                this.updateFormats();
            }

            final long now = System.currentTimeMillis();
            final String timestamp = this.shortFormat.format(now);
            final String eventTimestamp;
            // An event time of 0 means none is given, and nothing is appended.
            if (eventTime != 0) {
                if (this.nowCalendar == null) {
                    this.nowCalendar = Calendar.getInstance();
                }
                if (this.eventCalendar == null) {
                    this.eventCalendar = Calendar.getInstance();
                }
                this.nowCalendar.setTimeInMillis(now);
                this.eventCalendar.setTimeInMillis(eventTime);
                // The event stamp shrinks with closeness. A different year uses "yy/M/d H:mm:ss",
                // another day in the same year uses "M/d H:mm:ss", and the same day uses
                // "H:mm:ss". Example: an event earlier today at 9:05:03 appends "-9:05:03".
                if (this.nowCalendar.get(Calendar.YEAR) !=
                        this.eventCalendar.get(Calendar.YEAR)) {
                    eventTimestamp =
                            this.fullFormat.format(eventTime);
                } else if (this.nowCalendar.get(Calendar.DAY_OF_YEAR) !=
                        this.eventCalendar.get(Calendar.DAY_OF_YEAR)) {
                    eventTimestamp =
                            this.monthDayFormat.format(eventTime);
                } else {
                    eventTimestamp =
                            this.timeFormat.format(eventTime);
                }
            } else {
                eventTimestamp = null;
            }

            // Line layout: "<now> <message>" plus "-<event>" when an event time was given.
            final StringBuilder sb = this.lineBuilder;
            sb.setLength(0);
            sb.append(timestamp);
            sb.append(" ");
            sb.append(message);
            if (eventTimestamp != null) {
                sb.append("-");
                sb.append(eventTimestamp);
            }
            // The base canLog only reports whether a context was given.
            return this.canLog(ctxWrapper, sb.toString());
        }
    }

    // ---------------------------
    // logIfEnabled — logs a message without event time unless logging is disabled
    //
    // Args:
    // - context: the context for file access
    // - message: the log message text
    // Returns:
    // - boolean: true if disabled, else the result of logLine()
    // ---------------------------
    public synchronized boolean logIfEnabled(Context context, String message) {
        // logLine checks disabled again. Re-entering the same monitor is allowed because Java
        // locks are reentrant.
        if (this.disabled) {
            return true;
        }
        return this.logLine(context, message, 0);
    }

    // ---------------------------
    // canLog — returns true if the given context is valid for logging
    // ---------------------------
    public synchronized boolean canLog(Context ctxWrapper, String message) {
        return ctxWrapper != null;
    }

    // ---------------------------
    // readLog — reads the log contents into a String
    //
    // Args:
    // - context: the context for file access
    // Returns:
    // - String: log contents, or empty string on failure
    // ---------------------------
    public final String readLog(ContextWrapper context) {
        synchronized (this) {
            final StringBuilder sb = new StringBuilder();
            final CrashReporter.Listener writer = new StringBuilderLogger(sb);
            // With the base readLogTo the logger is not passed on, so sb stays empty even when
            // openFile returns true.
            if (this.readLogTo(context, writer)) {
                return sb.toString();
            }
            return "";
        }
    }

    // ---------------------------
    // readLogTo — delegates to openFile(); the logger is not used here
    //
    // Args:
    // - context: the context for file access
    // - logger: the destination for log contents
    // Returns:
    // - boolean: result of openFile()
    // ---------------------------
    public boolean readLogTo(ContextWrapper context, CrashReporter.Listener logger) {
        synchronized (this) {
            return this.openFile(context);
        }
    }

    // ---------------------------
    // openFile — abstract method implemented by subclasses
    // ---------------------------
    public abstract boolean openFile(ContextWrapper context);

    // ---------------------------
    // getLogFile — returns the File handle for the log directory and file name
    //
    // Args:
    // - ctxWrapper: the context wrapper for directory access
    // - fileName: the filename inside the log directory
    // Returns:
    // - File: the constructed log file, or null if directory is unavailable or not writable
    // ---------------------------
    public final File getLogFile(ContextWrapper ctxWrapper, String fileName) {
        synchronized (this) {
            // getDir creates the private directory when it does not yet exist.
            final File logDir = ctxWrapper.getDir("log", Context.MODE_PRIVATE);
            if (logDir == null) {
                return null;
            }
            // An unwritable directory gives null, the same as a missing one.
            if (!logDir.canWrite()) {
                logDir.getAbsolutePath();
                return null;
            }
            return new File(logDir, fileName);
        }
    }
}
