/*
 * Serves as the one callback for a chain of PurchaseHistoryQueryTask requests. Each OK response
 * appends to records. While remainingTypes is not empty, it removes the next type and queues a new
 * task that answers back to this same collector. records and remainingTypes change across calls,
 * so one collector carries one chain.
 */
package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.LinkedList;
import java.util.List;

import unnamed.BillingUtils;

/**
 * Gathers the purchase history of each product type in turn. The listener gets everything
 * gathered once, after the last type or at the first failure.
 */
public final class PurchaseHistoryCollector implements PurchaseHistoryResponseListener {
    public final BillingManager manager;
    public final List<PurchaseHistoryRecord> records;
    /**
     * Emptied from the front, one type per OK response.
     */
    public final LinkedList<String> remainingTypes;
    public final BillingManager.PurchaseHistoryListener listener;

    public PurchaseHistoryCollector(BillingManager manager, List<PurchaseHistoryRecord> records,
                                    LinkedList<String> remainingTypes, BillingManager.PurchaseHistoryListener listener) {
        this.manager = manager;
        this.records = records;
        this.remainingTypes = remainingTypes;
        this.listener = listener;
    }

    @Override
    public final void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> history) {
        // Every response is reported with code 5, failures included, before anything else happens.
        manager.reportResult(result, 5);
        if (BillingUtils.isOk(result)) {
            // An OK response with null history adds nothing but still moves on to the next type.
            if (history != null) {
                records.addAll(history);
            }
            if (!remainingTypes.isEmpty()) {
                manager.executeRequest(new PurchaseHistoryQueryTask(manager, remainingTypes.remove(0), this));
                return;
            }
        }
        // Reached after the last type, or at the first failure. On a failure the listener gets the
        // failing result together with whatever the earlier types added.
        listener.onPurchaseHistory(result, records);
    }
}
