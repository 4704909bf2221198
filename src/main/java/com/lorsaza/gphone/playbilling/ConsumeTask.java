/*
 * A consume request. execute sends the token to the client with this task as the callback. Both
 * the client's answer and fail end in onConsumeResponse, so either way the pending token is
 * dropped, the result is reported and the listener hears with the stored purchase.
 */
package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;

import unnamed.PurchaseRecord;

/**
 * Consumes one purchase by its token. Once answered, the token leaves the manager's pending set.
 */
public final class ConsumeTask extends BillingManager.Request implements ConsumeResponseListener {
    public final String token;
    public final BillingManager.PurchaseListener listener;
    public final PurchaseRecord purchase;

    public ConsumeTask(BillingManager manager, String token, BillingManager.PurchaseListener listener,
                       PurchaseRecord purchase) {
        super(manager);
        this.token = token;
        this.listener = listener;
        this.purchase = purchase;
    }

    @Override
    public final void execute(BillingClient client) {
        // consumeAsync answers later, through onConsumeResponse on this same object.
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), this);
    }

    @Override
    public final void fail(BillingResult result) {
        // Sends a failure down the normal response path with the task's own token, so the pending
        // entry is still cleared and the listener still hears.
        onConsumeResponse(result, token);
    }

    @Override
    public final void onConsumeResponse(BillingResult result, String purchaseToken) {
        // consumeTokens may be null, and then removal is skipped. The stored token is removed
        // rather than the purchaseToken argument, which covers the fail path the same way.
        if (manager.consumeTokens != null) {
            manager.consumeTokens.remove(token);
        }
        manager.reportResult(result, 4);
        listener.onPurchaseResult(result, purchase);
    }
}
