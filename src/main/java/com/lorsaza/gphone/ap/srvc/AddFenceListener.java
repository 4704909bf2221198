/*
 * Completion callback for an awareness fence update started by AwarenessHelper.addFence. It logs
 * success or failure and may hand a failed first attempt to a delayed retry. Whatever the outcome,
 * it wakes the thread that waits on the shared lock.
 */
package com.lorsaza.gphone.ap.srvc;

import android.content.Context;

import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

import unnamed.ActionLog;
import unnamed.AppLog;
import unnamed.LocationUtil;

public final class AddFenceListener implements OnCompleteListener<Void> {
	public final BgPlaySrvc.AwarenessHelper helper;
	public final ArrayList ids;
	public final Context context;
	public final int attempt;
	public final FenceUpdateRequest request;
	public final Object lock;

	public AddFenceListener(BgPlaySrvc.AwarenessHelper helper, ArrayList ids, Context context, int attempt,
			FenceUpdateRequest request, Object lock) {
		this.helper = helper;
		this.ids = ids;
		this.context = context;
		this.attempt = attempt;
		this.request = request;
		this.lock = lock;
	}

	@Override
	public final void onComplete(Task<Void> task) {
		final String id = "add aw-alarm #" + ids;
		if (task.isSuccessful()) {
			AppLog.logInfo(context, id);
		} else {
			final Exception e = task.getException();
			if (null != e) {
				// On a retry, the waiting addFence call is woken but the watchdog hold is kept.
				// AddFenceRetry.onFinish releases that hold instead.
				if (BgPlaySrvc.AwarenessHelper.retryOnApiError(attempt, e, new AddFenceRetry(this))) {
					synchronized (lock) {
						lock.notifyAll();
					}
					return;
				}

				// Transient errors are logged with both flags off, others with both on.
				if (LocationUtil.isTransientError(e)) {
					LocationUtil.logError(e, id, false, false);
				} else {
					LocationUtil.logError(e, id, true, true);
				}
			}
			// Reached for a non-retried failure, and also for a failed task that carries no
			// exception.
			ActionLog.log(context, R.string.log_add_place_err, ids);
			AppLog.logError(context, id + " err", e);
		}
		BgPlaySrvc.stopWatchdog();
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
