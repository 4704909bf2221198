/*
 * execute assembles BillingFlowParams from the product's details, plus an optional offer token,
 * optional update params and an optional account id. It then launches the flow on the activity if
 * that activity is still alive. Every failure path goes through fail: a collected activity or a
 * launch result that is not OK. fail reports the result with code 2 and answers the owner's
 * pending purchase with a null purchase.
 */
package com.lorsaza.gphone.playbilling;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;

import java.lang.ref.WeakReference;
import java.util.Collections;

import unnamed.BillingUtils;
import unnamed.ProductInfo;

/**
 * Launches the store's purchase flow for one product, a subscription on its default offer. The
 * flow's result reaches BillingManager.onPurchasesUpdated; a flow that does not start answers the
 * waiting purchase listener at once.
 */
public final class PurchaseFlowTask extends BillingManager.Request {
    public final WeakReference<? extends Activity> activityRef;
    public final BillingFlowParams.SubscriptionUpdateParams updateParams;
    public final String sku;
    public final ProductInfo product;
    public final String accountId;

    public PurchaseFlowTask(BillingManager manager, WeakReference<? extends Activity> activityRef,
                            BillingFlowParams.SubscriptionUpdateParams updateParams, String sku,
                            ProductInfo product, String accountId) {
        super(manager);
        this.activityRef = activityRef;
        this.updateParams = updateParams;
        this.sku = sku;
        this.product = product;
        this.accountId = accountId;
    }

    @Override
    public final void execute(BillingClient client) {
        // The activity is held weakly, so it may be gone by the time the request runs. A null here
        // is answered as USER_CANCELED.
        final Activity activity = activityRef.get();
        if (activity == null) {
            fail(BillingUtils.buildBillingResult(manager.context, BillingClient.BillingResponseCode.USER_CANCELED,
                    "window closed"));
            return;
        }
        final BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product.details);
        // Only products with subscription offers get an offer token. Products without offers, such
        // as in-app ones, leave it unset.
        if (product.subscriptionOffers != null && !product.subscriptionOffers.isEmpty()) {
            // The flow launches with the token of whichever offer findDefaultOffer returns.
            productParams.setOfferToken(BillingUtils.findDefaultOffer(product.subscriptionOffers).offerToken);
        }
        final BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()));
        // updateParams and accountId are both optional. When either is null, the builder keeps its
        // default.
        if (updateParams != null) {
            params.setSubscriptionUpdateParams(updateParams);
        }
        if (accountId != null) {
            params.setObfuscatedAccountId(accountId);
        }
        // Records the sku's product type before launching, so the entry is already in skuStore
        // when the flow's result arrives. A launch that fails leaves the entry in place.
        manager.skuStore.put(sku, product.productType);
        final BillingResult result = client.launchBillingFlow(activity, params.build());
        // launchBillingFlow reports only whether the flow started. The purchase itself arrives
        // later, so only a failed start is handled here.
        if (!BillingUtils.isOk(result)) {
            fail(result);
        }
    }

    @Override
    public final void fail(BillingResult result) {
        manager.reportResult(result, 2);
        manager.owner.answerPurchase(result, null);
    }
}
