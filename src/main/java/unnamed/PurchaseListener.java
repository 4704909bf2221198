/*
 * A single-method callback that receives a billing result with its list of purchases.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

@FunctionalInterface
public interface PurchaseListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> entry);
}
