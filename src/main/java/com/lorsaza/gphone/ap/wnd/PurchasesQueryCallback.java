/*
 * Handles a purchases-query result for the licence window. Success refreshes the licence state, an
 * item-already-owned response triggers restoring transactions, and other failures change nothing.
 * A refresh is then scheduled if the fragment is still reachable.
 */
package com.lorsaza.gphone.ap.wnd;

import com.lorsaza.gphone.playbilling.BillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.BillingUtils;
import unnamed.PurchaseRecord;

public final class PurchasesQueryCallback implements BillingManager.PurchasesListener {
    public final WeakReference wndRef;

    public PurchasesQueryCallback(WeakReference wndRef) {
        this.wndRef = wndRef;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result,
                                         List<PurchaseRecord> purchases) {
        final LicWnd lic = LicWnd.axk.fromReference(wndRef);
        if (null == lic) {
            return;
        }
        if (BillingUtils.isOk(result)) {
            LicWnd.updateLicenseState(lic, null);
        } else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == result.getResponseCode()) {
            lic.restoreTransactions();
        }
        final LicWnd.axk frg = (LicWnd.axk) wndRef.get();
        if (frg != null) {
            frg.scheduleRefresh();
        }
    }
}
