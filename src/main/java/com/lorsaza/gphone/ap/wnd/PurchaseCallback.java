/*
 * Handles the result of a purchase flow for the licence window, reached through a weak reference
 * to its fragment. On success it refreshes the licence state and logs the purchase. It then asks
 * the fragment to schedule a screen refresh whenever the fragment is still reachable.
 */
package com.lorsaza.gphone.ap.wnd;

import com.lorsaza.gphone.playbilling.BillingManager;
import com.android.billingclient.api.BillingResult;

import java.lang.ref.WeakReference;

import unnamed.BillingUtils;
import unnamed.PurchaseRecord;

public final class PurchaseCallback implements BillingManager.PurchaseListener {
    public final WeakReference wndRef;

    public PurchaseCallback(WeakReference wndRef) {
        this.wndRef = wndRef;
    }

    @Override
    public final void onPurchaseResult(BillingResult responseCode,
                                       PurchaseRecord purchase) {
        final LicWnd lic = LicWnd.axk.fromReference(wndRef);
        // Returns early when the window is gone, so no refresh is scheduled either.
        if (null == lic) {
            return;
        }
        if (BillingUtils.isOk(responseCode)) {
            LicWnd.updateLicenseState(lic, null);
            LicWnd.logPurchase(lic, purchase, 2);
        }
        final LicWnd.axk frg = (LicWnd.axk) wndRef.get();
        if (frg != null) {
            frg.scheduleRefresh();
        }
    }
}
