package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The user action log shown by UserLogFragment. Each line is stored with its time stamp in the
 * crash reporter's log store: a line without a prefix starts a group (a run or stop of a rule or
 * profile, a changed option), "- " adds a message to the current group and "x " adds an error
 * to it, which marks the whole group as failed.
 */
public final class ActionLog {
	public static final class Holder {
		public static final ActionLog INSTANCE = new ActionLog();
	}

	/** The log store with the read-back used by the log window. */
	public static final class Store extends CrashReporter {
		public Store() {
			handler.setFileName(1000, "user.log");
		}

		/** Hands every line, oldest first, to the listener and then completes it. */
		public final boolean collect(ContextWrapper context, CrashReporter.Listener listener) {
			final boolean read = handler.readLogTo(context, listener);
			final ActionLog log = Holder.INSTANCE;
			// "enabled" is the flag the log window reads for the same state.
			log.enabled = log.singleOnly;
			return read;
		}

		/** Each flush of a written or cleared log tells the log window to load it again. */
		@Override
		public void onFlush() {
			if (null == InstanceHolder.instance) {
				InstanceHolder.instance = new InstanceHolder();
			}
			EventBusHolder.BusHolder.INSTANCE.post(InstanceHolder.instance);
		}
	}

	/** One stored line: its text without the prefix, its time and date, and the error mark. */
	public static final class LogEntry {
		public String title;
		public String date;
		public String time;
		public boolean error;

		/** Splits "[yy/]MM/dd HH:mm:ss text" into date, time and text. */
		public LogEntry(String line) {
			final int dateEnd = line.indexOf(' ');
			final int timeEnd = dateEnd < 0 ? -1 : line.indexOf(' ', dateEnd + 1);
			if (timeEnd < 0) {
				title = line;
				return;
			}
			date = line.substring(0, dateEnd);
			time = line.substring(dateEnd + 1, timeEnd);
			title = line.substring(timeEnd + 1);
		}
	}

	/** True while no group of the last read log has more than its header. */
	public boolean enabled;
	public boolean singleOnly;
	public final Store crashReporter = new Store();

	public static void clear(ContextWrapper context) {
		Holder.INSTANCE.crashReporter.handler.open(context);
	}

	public static boolean write(Context context, String line) {
		return Holder.INSTANCE.crashReporter.logMessage(context, line);
	}

	public static boolean log(Context context, int resId, Object... args) {
		return write(context, context.getString(resId, args));
	}

	public static boolean logAction(Context context, int resId, Object... args) {
		return log(context, resId, args);
	}

	public static boolean logActionPair(Context context, int resId, Object first, Object second) {
		return log(context, resId, first, second);
	}

	public static boolean logActionByRule(Context context, int resId, Object profile, Object rule) {
		return log(context, resId, profile, rule);
	}

	public static boolean logWithResId(Context context, int resId, Object arg) {
		return log(context, resId, arg);
	}

	public static boolean logMessage(Context context, int resId, Object... args) {
		return write(context, "- " + context.getString(resId, args));
	}

	public static boolean logError(Context context, int resId, Object... args) {
		return write(context, "x " + context.getString(resId, args));
	}
}
