/*
 * Delayed retry for a failed fence add: it reruns addFence with the next attempt number, which
 * retryOnApiError never retries, then releases the watchdog.
 */
package com.lorsaza.gphone.ap.srvc;

import unnamed.TaskRunner;

public final class AddFenceRetry extends TaskRunner.SimpleTaskListener {

	public final AddFenceListener listener;

	public AddFenceRetry(AddFenceListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onStart() {
		listener.helper.addFence(listener.context, listener.ids, listener.request, listener.attempt + 1);
	}

	@Override
	public final void onFinish() {
		BgPlaySrvc.stopWatchdog();
	}
}
