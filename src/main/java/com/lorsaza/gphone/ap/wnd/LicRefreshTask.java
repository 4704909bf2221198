/*
 * Rebuilds the licence screen from the shared billing state each time it runs on the activity. It
 * first builds an error message from the last non-zero billing result, then picks one of three
 * layouts: a waiting state while the billing manager is busy, the list of purchased orders when a
 * best purchase exists, or the purchase buttons with prices and savings. Buy buttons are enabled
 * only when billing is connected and the matching current product details are known. Any error
 * text replaces the subscription notice and swaps in the error learn-more button.
 */
package com.lorsaza.gphone.ap.wnd;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.playbilling.CellInfoTypes;
import com.android.billingclient.api.BillingResult;

import java.util.List;

import unnamed.ActivityTask;
import unnamed.BillingUtils;
import unnamed.LicenseState;
import unnamed.ProductInfo;
import unnamed.PurchaseRecord;
import unnamed.StringUtils;

public final class LicRefreshTask extends ActivityTask {
    public LicRefreshTask(Activity activity) {
        super(activity);
    }

    @Override
    public final void runOnActivity(Activity activity) {
        final LicWnd lic = (LicWnd) activity;
        final CellInfoTypes billing = CellInfoTypes.getInstance();

        // Prefers the static last result and falls back to the manager's own one; when both are
        // null no error message is built.
        BillingResult lastResult = CellInfoTypes.lastResult;
        if (lastResult == null) {
            final BillingManager manager = billing.manager;
            lastResult = manager == null ? null : manager.lastResult;
        }
        String badInstMsg = null;
        // Response code 0 counts as success, so only a non-zero code yields a message of the form
        // "description: debug message".
        if (lastResult != null && 0 != lastResult.getResponseCode()) {
            badInstMsg = BillingUtils.describeResponseCode(lastResult.getResponseCode()) + ": " +
                    lastResult.getDebugMessage();
        }

        // Called before any early return, so the busy and purchased layouts also run it.
        LicWnd.updateLicenseState(lic, null);

        // All savings labels start hidden; only the connected branch below can show them again
        // through showSavings.
        lic.yearlyWasSave.setVisibility(View.GONE);
        lic.quarterlyWasSave.setVisibility(View.GONE);
        lic.monthlyWasSave.setVisibility(View.GONE);
        lic.lifetimeWasSave.setVisibility(View.GONE);

        final BillingManager billingManager = billing.manager;
        // While a billing operation is in flight, every buy button is disabled and only the
        // waiting text is shown. Prices and error text are left as they were.
        if (billingManager != null && billingManager.busy) {
            lic.yearlyBuyButton.setEnabled(false);
            lic.quarterlyBuyButton.setEnabled(false);
            lic.monthlyBuyButton.setEnabled(false);
            lic.lifetimeBuyButton.setEnabled(false);
            lic.learnMoreButton.setVisibility(View.GONE);
            lic.errorLearnMoreButton.setVisibility(View.GONE);

            lic.descText1.setVisibility(View.GONE);
            lic.descText2.setVisibility(View.VISIBLE);
            lic.descText2.setText(R.string.bl_waiting);

            return;
        }

        LicenseState.instance.licensed.get();
        // A non-null best purchase means something is already owned, so the buy buttons are hidden
        // and the order history is shown instead.
        final PurchaseRecord bestPurchase = LicWnd.findBestPurchase(LicWnd.getPurchases());
        if (bestPurchase != null) {
            final String bestSku = bestPurchase.getPurchaseData();
            // A SKU that matches none of the known kinds is reported but is still shown as
            // purchased.
            if (!LicWnd.isYearly(bestSku) && !LicWnd.isQuarterly(bestSku) && !LicWnd.isMonthly(bestSku)
                    && !LicWnd.isLifetime(bestSku) && !LicWnd.isPromo(bestSku)) {
                unnamed.BaseApp.reportException("unknown sku: " + bestSku, null);
            }

            // purchased.
            lic.buttonsContainer.setVisibility(View.GONE);
            lic.learnMoreButton.setVisibility(View.VISIBLE);
            lic.errorLearnMoreButton.setVisibility(View.GONE);

            // The list is fetched again here; when it is null, the error text is shown in place of
            // the history.
            final List<PurchaseRecord> purchases = LicWnd.getPurchases();
            if (purchases != null) {
                final StringBuilder sb = new StringBuilder();
                sb.append(lic.getString(R.string.lic_purchased_orders));
                int i = 0;
                for (PurchaseRecord purchase : purchases) {
                    // Entries after the first start on a new line; the first entry is appended
                    // straight after the heading text.
                    if (0 != i) {
                        sb.append("\n");
                    }
                    final String sku = purchase.getPurchaseData();
                    final String skuDesc = LicWnd.describeSku(sku);
                    final String date = DateUtils.formatDateTime(lic,
                            purchase.purchase.getPurchaseTime(), 524309);
                    sb.append(lic.getString(R.string.lic_purchased_order_info, skuDesc, date));

                    // Promo purchases also show their expiry date, unless getExpiryMillis returns
                    // Long.MAX_VALUE, which is treated as no expiry.
                    if (LicWnd.isPromo(sku)) {
                        final long expiry = LicWnd.getExpiryMillis(purchase);
                        if (expiry != Long.MAX_VALUE) {
                            final String expiryDate = DateUtils.formatDateTime(lic,
                                    expiry, 524309);
                            sb.append(" - ");
                            sb.append(expiryDate);
                        }
                    }
                    ++i;
                }

                lic.descText1.setVisibility(View.GONE);
                lic.descText2.setText(sb);
                lic.descText2.setVisibility(View.VISIBLE);
            } else {
                lic.descText1.setVisibility(View.VISIBLE);
                lic.descText1.setText(lic.getString(R.string.bl_error));
                lic.descText2.setVisibility(View.GONE);
            }

            return;
        }

        // Nothing is owned: all four plan views are shown and the order text is hidden.
        lic.buttonsContainer.setVisibility(View.VISIBLE);
        lic.monthlyView.setVisibility(View.VISIBLE);
        lic.quarterlyView.setVisibility(View.VISIBLE);
        lic.yearlyView.setVisibility(View.VISIBLE);
        lic.perpetualView.setVisibility(View.VISIBLE);
        lic.descText2.setVisibility(View.GONE);

        final boolean detailsLoaded;
        // The loaded flag is read under the billing lock. Prices are set only once details have
        // loaded; until then the price views keep their previous text.
        synchronized (billing.lock) {
            detailsLoaded = billing.detailsLoaded;
        }
        if (detailsLoaded) {
            ProductInfo pd = billing.getProductDetails("y1_2024_100_subs");
            if (pd != null) {
                lic.yearlyPrice.setText(BillingUtils.getFormattedPrice(pd));
            }
            pd = billing.getProductDetails("q1_2024_100_subs");
            if (pd != null) {
                lic.quarterlyPrice.setText(BillingUtils.getFormattedPrice(pd));
            }
            pd = billing.getProductDetails("m1_2024_100_subs");
            if (pd != null) {
                lic.monthlyPrice.setText(BillingUtils.getFormattedPrice(pd));
            }
            pd = billing.getProductDetails("level1_2016");
            if (pd != null) {
                lic.lifetimePrice.setText(BillingUtils.getFormattedPrice(pd));
            }
        }

        // When connected, each button is first enabled, then disabled again if the details for its
        // current product are missing.
        if (billing.isConnected()) {
            lic.yearlyBuyButton.setEnabled(true);
            lic.quarterlyBuyButton.setEnabled(true);
            lic.monthlyBuyButton.setEnabled(true);
            lic.lifetimeBuyButton.setEnabled(true);

            {
                // Each block pairs an original-price product with the current one; savings appear
                // only when both are known.
                final ProductInfo yearlyDetails =
                        billing.getProductDetails("y1_2016_original_subs");
                final ProductInfo subsYearDetails =
                        billing.getProductDetails("y1_2024_100_subs");
                if (yearlyDetails != null && subsYearDetails != null) {
                    LicWnd.showSavings(lic, lic.yearlyWasSave, yearlyDetails, subsYearDetails);
                }
                if (subsYearDetails == null) {
                    lic.yearlyBuyButton.setEnabled(false);
                }
            }
            {
                final ProductInfo quarterlyDetails =
                        billing.getProductDetails("q1_2017_original_subs");
                final ProductInfo subsQuarterlyDetails =
                        billing.getProductDetails("q1_2024_100_subs");
                if (quarterlyDetails != null && subsQuarterlyDetails != null) {
                    LicWnd.showSavings(lic, lic.quarterlyWasSave, quarterlyDetails, subsQuarterlyDetails);
                }
                if (subsQuarterlyDetails == null) {
                    lic.quarterlyBuyButton.setEnabled(false);
                }
            }
            {
                final ProductInfo monthlyDetails =
                        billing.getProductDetails("m1_2018_original_subs");
                final ProductInfo subsMonthDetails =
                        billing.getProductDetails("m1_2024_100_subs");
                if (monthlyDetails != null && subsMonthDetails != null) {
                    LicWnd.showSavings(lic, lic.monthlyWasSave, monthlyDetails, subsMonthDetails);
                }
                if (subsMonthDetails == null) {
                    lic.monthlyBuyButton.setEnabled(false);
                }
            }
            {
                final ProductInfo lifetimeDetails =
                        billing.getProductDetails("level1_2016_original");
                final ProductInfo subsLifetimeDetails =
                        billing.getProductDetails("level1_2016");
                if (lifetimeDetails != null && subsLifetimeDetails != null) {
                    LicWnd.showSavings(lic, lic.lifetimeWasSave, lifetimeDetails, subsLifetimeDetails);
                }
                if (subsLifetimeDetails == null) {
                    lic.lifetimeBuyButton.setEnabled(false);
                }
            }
        } else {
            // Not connected: all buttons are disabled. The connection-failure text is put in front
            // of any response error, joined by a newline, or used alone when there is none.
            lic.yearlyBuyButton.setEnabled(false);
            lic.quarterlyBuyButton.setEnabled(false);
            lic.monthlyBuyButton.setEnabled(false);
            lic.lifetimeBuyButton.setEnabled(false);

            if (!billing.isConnected()) {
                final String badConnectMsg = lic.getString(R.string.lic_failed_to_connect);
                if (null != badInstMsg) {
                    badInstMsg = StringUtils.concat(badConnectMsg, "\n", badInstMsg);
                } else {
                    badInstMsg = badConnectMsg;
                }
            }
        }

        // An error hides the subscription notice and shows the error learn-more button; otherwise
        // the notice and the normal button are shown.
        if (badInstMsg != null) {
            lic.descText1.setVisibility(View.VISIBLE);
            lic.descText1.setText(badInstMsg);
            lic.subsNotice.setVisibility(View.GONE);

            lic.learnMoreButton.setVisibility(View.GONE);
            lic.errorLearnMoreButton.setVisibility(View.VISIBLE);
        } else {
            lic.descText1.setVisibility(View.GONE);
            lic.subsNotice.setVisibility(View.VISIBLE);

            lic.learnMoreButton.setVisibility(View.VISIBLE);
            lic.errorLearnMoreButton.setVisibility(View.GONE);
        }
    }
}
