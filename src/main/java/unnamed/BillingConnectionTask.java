/*
 * Starts the Play Billing client connection and reports failures back to the owning
 * BillingManager. onStart calls startConnection with the manager as listener. If that call throws,
 * onStart clears the connecting and ready flags, reports an error result with code 1 and notifies
 * listeners. onSuccess records readiness from isReady() and reports a code 6 result that says the
 * task was cancelled.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;

public final class BillingConnectionTask extends TaskRunner.SimpleTaskListener {
	public final BillingManager manager;

	public BillingConnectionTask(BillingManager mgr) {
		manager = mgr;
	}

	@Override
	public void onStart() {
		final BillingManager mgr = manager;
		try {
			mgr.billingClient.startConnection(mgr);
		} catch (Throwable e) {
			mgr.connecting = false;
			mgr.ready = false;
			final com.android.billingclient.api.BillingResult error = mgr.buildErrorResult(e);
			mgr.reportResult(error, 1);
			if (BaseApp.isCreated()) {
				BaseApp.getInstance().logMessage("IAB: start connection error, " + e);
			}
			mgr.notifyConnectionResult(error);
		} finally {
			// Runs whether startConnection returned or threw, so the timestamp is always reset to
			// 0.
			mgr.connectTimestamp = 0L;
		}
	}

	@Override
	public void onSuccess() {
		final BillingManager mgr = manager;
		mgr.connecting = false;
		mgr.ready = mgr.billingClient.isReady();
		// The result carries code 6 and a cancellation message, which listeners receive through
		// notifyConnectionResult.
		final com.android.billingclient.api.BillingResult error = BillingUtils.buildBillingResult(mgr.context, 6, "call startConnection() task has been cancelled!");
		mgr.reportResult(error, 1);
		if (BaseApp.isCreated()) {
			BaseApp.getInstance().logMessage("IAB: start connection error, " + error.getDebugMessage());
		}
		mgr.notifyConnectionResult(error);
	}
}
