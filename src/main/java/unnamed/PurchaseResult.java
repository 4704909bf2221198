/*
 * Holds a Play Billing BillingResult together with the purchase list passed with it; the
 * constructor stores both in final fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseResult {
   public final List purchases;
   public final com.android.billingclient.api.BillingResult billingResult;

   public PurchaseResult(com.android.billingclient.api.BillingResult billingResult, ArrayList purchases, int code) {
      this.purchases = purchases;
      this.billingResult = billingResult;
   }
}
