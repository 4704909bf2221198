/*
 * Completion callback for fence removal started by removeFenceIds. It logs the outcome and
 * releases the watchdog hold taken before the request. Whether the task succeeded or not, it wakes
 * the thread waiting on the shared lock.
 */
package com.lorsaza.gphone.ap.srvc;

import android.content.Context;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collection;

import unnamed.AppLog;

public final class DelFenceListener implements OnCompleteListener<Void> {
	public final Context context;
	public final Collection ids;
	public final Object lock;

	public DelFenceListener(CoreApp app, Collection ids, Object lock) {
		this.context = app;
		this.ids = ids;
		this.lock = lock;
	}

	@Override
	public final void onComplete(Task<Void> task) {
		if (task.isSuccessful()) {
			AppLog.logInfo(context, "del aw-alarm #" + ids);
		} else {
			final Exception e = task.getException();
			// A failed task with no exception is not logged.
			if (null != e) {
				AppLog.logError(context, "del aw-alarm #" + ids + " err", e);
			}
		}
		BgPlaySrvc.stopWatchdog();
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
