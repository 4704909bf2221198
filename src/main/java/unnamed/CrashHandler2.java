/*
 * Installs at most one crash handler per process and routes what it receives. Uncaught exceptions
 * go to the application instance once it has been created. Errors go to the default
 * uncaught-exception handler captured when the object was built. Closing the handler schedules a
 * CrashToastTask.
 */
package unnamed;

import android.os.Looper;

public final class CrashHandler2 extends InstallReferrerClient {
	public static volatile boolean installed;
	/**
	 * This is captured at construction, before register runs, so it holds whatever default handler
	 * was current at install time.
	 */
	public volatile Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	public CrashHandler2() {
		super(0);
	}

	public static void install() {
		// The class lock and the flag together make repeated or concurrent install calls register
		// only once.
		synchronized (CrashHandler2.class) {
			if (!installed) {
				CrashReporter2.register(new CrashHandler2());
				installed = true;
			}
		}
	}

	@Override
	public final void handleUncaught(Thread thread, Throwable throwable) {
		if (BaseApp.isCreated()) {
			BaseApp.getInstance().reportUncaught(thread, throwable);
		}
	}

	@Override
	public final void handleError(Throwable error) {
		synchronized (CrashHandler2.class) {
			if (this.defaultHandler != null) {
				// The error is reported against the main looper's thread, not the thread that
				// failed.
				this.defaultHandler.uncaughtException(Looper.getMainLooper().getThread(), error);
			}
		}
	}

	@Override
	public final void close() {
		// Posts the toast task through TaskRunner.runDelayed with a delay argument of 1000.
		TaskRunner.runDelayed(new CrashToastTask(), 1000);
	}
}
