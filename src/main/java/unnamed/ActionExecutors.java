/*
 * Runs queued actions in the background: runQueued takes a counted wake lock before work starts,
 * creating it on first use under the ActionWorkers class lock. getExecutor lazily builds one
 * shared single-thread executor. ForwardingCallback passes every task event on to a wrapped
 * listener, and its onFinish releases the lock through clearWorker.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ActionExecutors {

	public static final class ActionWorkers {
		public static CountedWakeLock worker;
		public static ExecutorService executor;

		public static void runQueued() {
			synchronized (ActionWorkers.class) {
				if (worker == null) {
					// Created on first use, and again after clearWorker has dropped the previous
					// lock.
					worker = new CountedWakeLock(10000L, "RunActionsWorker");
				}
				worker.acquire();
			}
		}

		public static ExecutorService getExecutor() {
			if (executor == null) {
				// Double-checked creation: once the executor exists, the outer null test skips
				// locking, and the inner test stops two racing callers from each building an
				// executor.
				synchronized (ActionExecutors.class) {
					if (executor == null) {
						executor = Executors.newSingleThreadExecutor((new ThreadFactory() {
							public final AtomicInteger counter = new AtomicInteger();

							@Override
							public final Thread newThread(final Runnable r) {
								final Thread thread = Executors.defaultThreadFactory().newThread(r);
								if (thread != null) {
									// The counter starts at zero, so the first thread is named
									// RunActionsThread-1.
									thread.setName("RunActionsThread-" + counter.incrementAndGet());
								} else {
									final String msg = "failed to create a RunActionsThread-N thread";
									// A null thread is reported and still returned to the
									// executor.
									BaseApp.reportException(msg, new IllegalArgumentException(msg));
								}
								return thread;
							}
						}));
					}
				}
			}
			return executor;

		}

		public static void clearWorker() {
			synchronized (ActionWorkers.class) {
				// The field is cleared only when release() returns true, so the next runQueued
				// builds a fresh lock; otherwise the existing lock is kept.
				if ((worker != null) && worker.release()) {
					worker = null;
				}
			}
		}

		public static final class ForwardingCallback implements TaskRunner.TaskListener {
			public final TaskRunner.TaskListener callback;

			public ForwardingCallback(final TaskRunner.TaskListener cb) {
				callback = cb;
			}

			@Override
			public final void onStart() {
				callback.onStart();
			}

			@Override
			public final void onError(final Task3 task, final Exception error) {
				callback.onError(task, error);
			}

			@Override
			public final void onCancel() {
				callback.onCancel();
			}

			@Override
			public final void onSuccess() {
				callback.onSuccess();
			}

			@Override
			public final void onFinish() {
				callback.onFinish();
				// Runs after the wrapped onFinish, releasing the lock that runQueued acquired.
				clearWorker();
			}
		}
	}
}
