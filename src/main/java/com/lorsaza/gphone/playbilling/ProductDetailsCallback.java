/*
 * Response side of ProductDetailsQueryTask. Each returned ProductDetails is wrapped once in a
 * ProductInfo, and that ProductInfo goes both into manager.productCache and into the list passed
 * on. A later lookup by sku, such as the one in PurchaseLauncher, therefore finds the same object.
 */
package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingUtils;
import unnamed.ProductInfo;

/**
 * Copies queried product details into the manager's cache, then hands them on.
 */
public final class ProductDetailsCallback implements ProductDetailsResponseListener {
    public final BillingManager manager;
    public final BillingManager.ProductDetailsListener listener;

    public ProductDetailsCallback(BillingManager manager, BillingManager.ProductDetailsListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
        // Starts empty, so the listener always gets a non-null list, even on a failed result or
        // null details.
        final ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
        if (BillingUtils.isOk(result) && details != null) {
            for (ProductDetails detail : details) {
                final ProductInfo product = new ProductInfo(detail);
                manager.productCache.put(product);
                products.add(product);
            }
        }
        // Reports only after the cache is filled, and before the listener is told.
        manager.reportResult(result, 7);
        listener.onProductDetails(result, products);
    }
}
