/*
 * Wraps another purchase listener so that a successful consume updates the shared purchase records
 * before that listener hears of it. It takes the same result and purchase pair that a ConsumeTask
 * passes to its listener.
 */
package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingResult;

import unnamed.BillingUtils;
import unnamed.PurchaseRecord;

/**
 * Drops a consumed purchase from the billing singleton's records, then passes the result on.
 */
public final class ConsumeHelper implements BillingManager.PurchaseListener {
    public final CellInfoTypes billing;
    public final BillingManager.PurchaseListener listener;

    public ConsumeHelper(CellInfoTypes billing, BillingManager.PurchaseListener listener) {
        this.billing = billing;
        this.listener = listener;
    }

    @Override
    public final void onPurchaseResult(BillingResult result, PurchaseRecord purchase) {
        if (BillingUtils.isOk(result)) {
            billing.removePurchase(purchase);
        }
        // The wrapped listener hears every result with the same purchase, failed ones included. On
        // a failure the records are left as they were.
        listener.onPurchaseResult(result, purchase);
    }
}
