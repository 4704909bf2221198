/*
 * When run, answers the listener with an ERROR result and the purchase records read from the
 * billing object at that moment, not when the task was built. It never calls the billing client.
 */
package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingClient;

import unnamed.BillingUtils;

/**
 * Answers a purchase request that came while another purchase flow is still pending.
 */
public final class PurchaseInProgressTask implements Runnable {
    public final CellInfoTypes billing;
    public final BillingManager.PurchasesListener listener;

    public PurchaseInProgressTask(CellInfoTypes billing, BillingManager.PurchasesListener listener) {
        this.billing = billing;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onPurchasesUpdated(BillingUtils.buildBillingResult(billing.manager.context,
                BillingClient.BillingResponseCode.ERROR, "another purchase is in progress"),
                billing.getPurchaseRecords());
    }
}
