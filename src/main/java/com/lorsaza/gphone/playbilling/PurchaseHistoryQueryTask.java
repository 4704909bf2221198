/*
 * One step in a collector's chain. execute passes the collector itself as the client's callback.
 * fail feeds the failure to that same callback with null history, so the collector handles both
 * paths alike.
 */
package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchaseHistoryParams;

/**
 * Queries the purchase history of one product type for the collector.
 */
public final class PurchaseHistoryQueryTask extends BillingManager.Request {
    public final String productType;
    public final PurchaseHistoryCollector collector;

    public PurchaseHistoryQueryTask(BillingManager manager, String productType, PurchaseHistoryCollector collector) {
        super(manager);
        this.productType = productType;
        this.collector = collector;
    }

    @Override
    public final void execute(BillingClient client) {
        client.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(productType).build(),
                collector);
    }

    @Override
    public final void fail(BillingResult result) {
        // The collector accepts null history. On a non-OK result it stops the chain and answers
        // its listener.
        collector.onPurchaseHistoryResponse(result, null);
    }
}
