/*
 * Reacts to the billing purchase log finishing loading for the licence window. On success it
 * refreshes the licence state and logs every purchase. It shows a toast when the window was
 * launched from main and the log is empty. Whenever the fragment is still reachable, it consumes
 * expired promo purchases (only if the fragment still has a window) and then schedules a screen
 * refresh.
 */
package com.lorsaza.gphone.ap.wnd;

import android.widget.Toast;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.playbilling.CellInfoTypes;
import com.android.billingclient.api.BillingResult;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BillingUtils;
import unnamed.PurchaseRecord;

public final class PurchaseLogCallback implements CellInfoTypes.LogListener {
    public final WeakReference wndRef;
    public final CellInfoTypes billing;

    public PurchaseLogCallback(WeakReference wndRef, CellInfoTypes billing) {
        this.wndRef = wndRef;
        this.billing = billing;
    }

    @Override
    public final void onLogLoaded(BillingResult result) {
        final LicWnd lic = LicWnd.axk.fromReference(wndRef);
        if (null == lic) {
            return;
        }
        if (BillingUtils.isOk(result)) {
            LicWnd.updateLicenseState(lic, null);
            final List<PurchaseRecord> purchases = Collections.unmodifiableList(billing.getPurchaseLog());
            // log all purchases.
            if (purchases != null) {
                for (PurchaseRecord purchase : purchases) {
                    LicWnd.logPurchase(lic, purchase, 1);
                }
            }
            // This check sits inside the success branch, so a failed load never shows the
            // empty-log toast.
            if (lic.launchedMain && purchases.size() == 0) {
                AppUtils.showToastFromResource(lic, R.string.lic_no_log, Toast.LENGTH_SHORT);
            }
        }
        final LicWnd.axk frg = (LicWnd.axk) wndRef.get();
        if (frg != null) {
            if (frg.getWnd() != null) {
                // consume expired promo purchases.
                final List<PurchaseRecord> purchases = LicWnd.getPurchases();
                if (purchases != null && purchases.size() > 0) {
                    for (PurchaseRecord purchase : purchases) {
                        final String sku = purchase.getPurchaseData();
                        if (LicWnd.isPromo(sku)) {
                            if (LicWnd.isExpired(purchase)) {
                                frg.consume(purchase);
                            }
                        }
                    }
                }
            }
            // The refresh is scheduled even when the fragment has no window, as long as the
            // fragment itself is reachable.
            frg.scheduleRefresh();
        }
    }
}
