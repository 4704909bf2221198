/*
 * The task is its own details listener across two ProductDetailsQueryTask rounds. The first call
 * to onProductDetails sets subsQueried and queues the subscription round. The second call stores
 * in billing.detailsLoaded whether either round succeeded, then starts the purchase query. That
 * query's PurchaseQueryCallback ends the run by telling the log listener.
 */
package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingUtils;
import unnamed.ProductInfo;
import unnamed.PurchaseResponseListener;

/**
 * Loads the details of the in-app products, then of the subscriptions, then the owned purchases
 * of both types; the log listener hears once, at the end.
 */
public final class QueryPurchasesTask extends BillingManager.Request implements BillingManager.ProductDetailsListener {
    public final CellInfoTypes billing;
    public final List<String> inappSkus;
    public final List<String> subsSkus;
    public final CellInfoTypes.LogListener listener;
    /**
     * False until the in-app round has answered. It tells the first onProductDetails call from the
     * second.
     */
    private boolean subsQueried;
    /**
     * True once at least one of the two rounds answered OK.
     */
    private boolean anyDetails;

    public QueryPurchasesTask(CellInfoTypes billing, List<String> inappSkus, List<String> subsSkus,
                              CellInfoTypes.LogListener listener) {
        super(billing.manager);
        this.billing = billing;
        this.inappSkus = inappSkus;
        this.subsSkus = subsSkus;
        this.listener = listener;
    }

    @Override
    public final void execute(BillingClient client) {
        manager.executeRequest(new ProductDetailsQueryTask(manager, inappSkus, "inapp", this));
    }

    @Override
    public final void onProductDetails(BillingResult result, List<ProductInfo> products) {
        // A failed in-app round does not stop the chain; the subscription round still runs.
        anyDetails |= BillingUtils.isOk(result);
        if (!subsQueried) {
            subsQueried = true;
            manager.executeRequest(new ProductDetailsQueryTask(manager, subsSkus, "subs", this));
            return;
        }
        // Written under billing.lock.
        synchronized (billing.lock) {
            billing.detailsLoaded = anyDetails;
        }
        // PurchaseResponseListener starts from an empty list and ends in a PurchaseQueryCallback,
        // which sets the records and tells the log listener.
        manager.queryPurchases(manager.billingClient, "inapp", new PurchaseResponseListener(manager,
                new ArrayList(), new PurchaseQueryCallback(billing, listener)));
    }

    @Override
    public final void fail(BillingResult result) {
        // Ends the same way PurchaseQueryCallback does: lastResult is set first, then the log
        // listener hears the result.
        CellInfoTypes.lastResult = result;
        listener.onLogLoaded(result);
    }
}
