package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import unnamed.BillingUtils;
import unnamed.PurchaseListener;

/**
 * Takes the owned purchases of all types: they become the billing singleton's records, and the
 * query's result is kept as the shared last result before the log listener is told.
 */
public final class PurchaseQueryCallback implements PurchaseListener {
    public final CellInfoTypes billing;
    public final CellInfoTypes.LogListener listener;

    public PurchaseQueryCallback(CellInfoTypes billing, CellInfoTypes.LogListener listener) {
        this.billing = billing;
        this.listener = listener;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (BillingUtils.isOk(result)) {
            billing.setPurchases(billing.manager.toRecords(purchases));
        }
        CellInfoTypes.lastResult = result;
        listener.onLogLoaded(result);
    }
}
