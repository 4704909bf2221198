/*
 * Receives the purchase-history result for the licence window and logs either each record's first
 * product with its purchase time or the failure reason. It then passes the subscription and
 * one-time lists it was built with to the fragment's purchase query. Holding the two lists as
 * fields lets the history step chain straight into that query.
 */
package com.lorsaza.gphone.ap.wnd;

import com.lorsaza.gphone.playbilling.BillingManager;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.BillingUtils;

public final class PurchaseHistoryCallback implements BillingManager.PurchaseHistoryListener {
    public final WeakReference wndRef;
    public final List subsList;
    public final List oneTimeList;

    public PurchaseHistoryCallback(WeakReference wndRef, ArrayList subsList, ArrayList oneTimeList) {
        this.wndRef = wndRef;
        this.subsList = subsList;
        this.oneTimeList = oneTimeList;
    }

    @Override
    public final void onPurchaseHistory(BillingResult responseCode,
                                        List<PurchaseHistoryRecord> purchases) {
        // If the window has been released, nothing is logged and the follow-up query is not run.
        final LicWnd lic = LicWnd.axk.fromReference(wndRef);
        if (null == lic) {
            return;
        }
        if (BillingUtils.isOk(responseCode) && null != purchases) {
            AppLog.logInfo(lic, "purchase history num: " + purchases.size());
            for (PurchaseHistoryRecord rec : purchases) {
                // Only the first product of each record is logged; an empty product list logs null
                // along with the time.
                final List<String> skuList = rec.getProducts();
                AppLog.logTimed(lic, skuList.size() >= 1 ? skuList.get(0) : null,
                        rec.getPurchaseTime());
            }
        } else {
            // This branch also covers a successful result whose list is null. The follow-up query
            // still runs afterwards.
            AppLog.logInfo(lic, "failed to get purchase history - " +
                    BillingUtils.describeResponseCode(responseCode.getResponseCode()));
        }

        final LicWnd.axk frg = (LicWnd.axk) wndRef.get();
        if (frg != null) {
            frg.queryPurchases(subsList, oneTimeList);
        }
    }
}
