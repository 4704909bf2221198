package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

/**
 * Takes the answer to a purchase acknowledgement and keeps it as the manager's last result.
 */
public final class ResultCallback implements AcknowledgePurchaseResponseListener {
    public final BillingManager manager;

    public ResultCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult result) {
        manager.reportResult(result, 3);
    }
}
