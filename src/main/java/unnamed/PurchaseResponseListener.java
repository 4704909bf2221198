/*
 * Collects owned purchases in two queries: in-app items first, then subscriptions when the billing
 * client supports them. Both are appended to the shared purchases list, and each purchase's first
 * SKU is recorded in skuStore with its type. callback is invoked once, after the subscription
 * query if one runs and otherwise directly. A failed query reports its own result and passes on
 * whatever was gathered so far.
 */
package unnamed;

import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.playbilling.PurchaseQueryCallback;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseResponseListener implements PurchaseListener {
    public final BillingManager billing;
    public final List purchases;
    public final PurchaseListener callback;

    public PurchaseResponseListener(BillingManager billing, ArrayList purchases, PurchaseQueryCallback callback) {
        this.billing = billing;
        this.purchases = purchases;
        this.callback = callback;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        BillingManager billingManager = billing;
        boolean isOk = BillingUtils.isOk(result);
        PurchaseListener purchaseListener = callback;
        List list2 = purchases;
        if (isOk) {
            if (list.size() > 0) {
                list2.addAll(list);
                for (Purchase purchase : list) {
                    String firstSku = BillingUtils.getFirstSku(purchase);
                    // A SKU seen in both queries ends up tagged "subs", since the subscription
                    // pass writes later.
                    billingManager.skuStore.put(firstSku, "inapp");
                }
            }
            BillingClient client = billingManager.billingClient;
            if (client != null) {
                boolean subsSupported = false;
                try {
                    // Response code 0 is the billing OK code; a throw leaves subsSupported false,
                    // and the flow reports without subscriptions.
                    subsSupported = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == 0;
                } catch (Throwable th) {
                    if (BillingManager.shouldLogErrors(BaseApp.getInstance())) {
                        BaseApp.reportException("IAB: err, " + th, th);
                    }
                }
                if (subsSupported) {
                    System.currentTimeMillis();
                    billingManager.queryPurchases(billingManager.billingClient, "subs", new PurchaseListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult subsResult, List<Purchase> list3) {
                            onSubsPurchasesUpdated(subsResult, list3);
                        }
                    });
                    // Returning here keeps callback from firing twice; onSubsPurchasesUpdated
                    // delivers the final result.
                    return;
                }
            }
            // On success, the result handed on is billingManager.currentResult() rather than the
            // query's own result.
            BillingResult finalResult = billingManager.currentResult();
            billingManager.reportResult(finalResult, 6);
            purchaseListener.onPurchasesUpdated(finalResult, list2);
            return;
        }
        billingManager.reportResult(result, 6);
        purchaseListener.onPurchasesUpdated(result, list2);
    }

    /**
     * Second step, reached only from the subscription query; it mirrors the in-app step but tags
     * SKUs as "subs" and always finishes by calling callback.
     */
    private void onSubsPurchasesUpdated(BillingResult result, List<Purchase> list) {
        BillingManager billingManager = billing;
        boolean isOk = BillingUtils.isOk(result);
        PurchaseListener purchaseListener = callback;
        List list2 = purchases;
        if (isOk) {
            if (list.size() > 0) {
                list2.addAll(list);
                for (Purchase purchase : list) {
                    String firstSku = BillingUtils.getFirstSku(purchase);
                    billingManager.skuStore.put(firstSku, "subs");
                }
            }
            result = billingManager.currentResult();
            billingManager.reportResult(result, 6);
            purchaseListener.onPurchasesUpdated(result, list2);
            return;
        }
        billingManager.reportResult(result, 6);
        purchaseListener.onPurchasesUpdated(result, list2);
    }
}
