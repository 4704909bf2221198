/*
 * Sits between a product-details query and PurchaseFlowTask. It looks the sku up in productCache
 * rather than in the list it is handed. It queues the flow only when the result is OK, the product
 * is cached and the activity is alive, with no update params or account id.
 */
package com.lorsaza.gphone.playbilling;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.BillingUtils;
import unnamed.ProductInfo;

/**
 * Starts the purchase of a product once its details have arrived. Without them the waiting
 * purchase listener is answered with the failure.
 */
public final class PurchaseLauncher implements BillingManager.ProductDetailsListener {
    public final BillingManager manager;
    public final String sku;
    public final WeakReference<Activity> activityRef;

    public PurchaseLauncher(BillingManager manager, String sku, Activity activity) {
        this.manager = manager;
        this.sku = sku;
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public final void onProductDetails(BillingResult result, List<ProductInfo> products) {
        // Reads the cache, so a product cached by an earlier query is found even when products
        // lacks it.
        final ProductInfo product = manager.productCache.find(sku);
        // The activity is checked here and again in PurchaseFlowTask.execute, since it can be
        // collected in between.
        if (BillingUtils.isOk(result) && product != null && activityRef.get() != null) {
            manager.executeRequest(new PurchaseFlowTask(manager, activityRef, null, sku, product, null));
            return;
        }
        // An OK result is replaced by ITEM_UNAVAILABLE naming the sku. That covers both a missing
        // product and an activity that is already gone. A non-OK result is passed on unchanged.
        manager.owner.answerPurchase(BillingUtils.isOk(result) ? BillingUtils.buildBillingResult(manager.context,
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "no details of " + sku) : result, null);
    }
}
