/*
 * Builds one query with one entry per sku, each tagged with the single productType. The client's
 * answer goes to a new ProductDetailsCallback bound to the same manager and listener. A failure
 * reported through fail answers the listener directly instead.
 */
package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProductInfo;

/**
 * Queries the details of the given products, all of one type ("inapp" or "subs").
 */
public final class ProductDetailsQueryTask extends BillingManager.Request {
    public final List<String> skus;
    public final String productType;
    public final BillingManager.ProductDetailsListener listener;

    public ProductDetailsQueryTask(BillingManager manager, List<String> skus, String productType,
                                   BillingManager.ProductDetailsListener listener) {
        super(manager);
        this.skus = skus;
        this.productType = productType;
        this.listener = listener;
    }

    @Override
    public final void execute(BillingClient client) {
        // skus is iterated directly, so it must be non-null. An empty list sends a query with no
        // products.
        final ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                    .setProductType(productType).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsCallback(manager, listener));
    }

    @Override
    public final void fail(BillingResult result) {
        // Skips the cache and the reportResult step of ProductDetailsCallback. The listener gets
        // the failing result with an empty, non-null list, the same shape as a successful answer.
        listener.onProductDetails(result, new ArrayList<ProductInfo>());
    }
}
