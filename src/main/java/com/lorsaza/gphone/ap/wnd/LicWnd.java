/*
 * Shows the license purchase screen and decides whether the app counts as licensed. Static helpers
 * sort product SKUs into lifetime, yearly, quarterly, monthly and promo tiers, work out when a
 * promo expires, and pick the best owned purchase. updateLicenseState combines that pick with a
 * signature check on the installed package and writes the result into both LaunchFlags flags. The
 * activity builds four offer cards whose buy buttons go through the retained fragment axk, which
 * holds the shared CellInfoTypes billing state and sends purchase, query and consume requests to
 * its BillingManager, scheduling a LicRefreshTask after each one. The launchedMain flag survives
 * recreation and makes onDestroy return to MainWnd.
 */
package com.lorsaza.gphone.ap.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.playbilling.BillingManager;
import com.lorsaza.gphone.playbilling.CellInfoTypes;
import com.lorsaza.gphone.playbilling.ConsumeHelper;
import com.lorsaza.gphone.playbilling.ConsumeTask;
import com.lorsaza.gphone.playbilling.ProductDetailsQueryTask;
import com.lorsaza.gphone.playbilling.PurchaseFlowTask;
import com.lorsaza.gphone.playbilling.PurchaseHistoryCollector;
import com.lorsaza.gphone.playbilling.PurchaseHistoryQueryTask;
import com.lorsaza.gphone.playbilling.PurchaseInProgressTask;
import com.lorsaza.gphone.playbilling.PurchaseLauncher;
import com.lorsaza.gphone.playbilling.QueryPurchasesTask;
import com.android.billingclient.api.Purchase;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.Analytics;
import unnamed.AnalyticsTracker;
import unnamed.AppBaseWnd;
import unnamed.AppHelpers;
import unnamed.AppLocale;
import unnamed.AppLog;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.BaseCondFrg;
import unnamed.BaseDialogFragment3;
import unnamed.BillingUtils;
import unnamed.DialogCallbacks;
import unnamed.DialogHelper;
import unnamed.LaunchFlags;
import unnamed.MessageDialogFragment;
import unnamed.NativeAdHolder;
import unnamed.PackageUtils2;
import unnamed.ProductInfo;
import unnamed.PurchaseOrderComparator;
import unnamed.PurchaseRecord;
import unnamed.SubsNoticeBackHandler;
import unnamed.TaskRunner;
import unnamed.UtmHelper;
import unnamed.ViewFinder;

public final class LicWnd extends AppBaseWnd implements DialogCallbacks.Callback {

	/**
	 * Bundle key under which onSaveInstanceState stores launchedMain and onCreate reads it back.
	 */
	public static final String KEY_PURCHASED = LicWnd.class.getName() + ".np";
	/**
	 * Promo SKUs are one-time ("inapp") products; getExpiryMillis gives each a limited lifetime
	 * based on the tokens in its name.
	 */
	public static final String[] PROMO_SKUS = {
		"promo_2024",
		"promo_y1_2023",
	};
	/**
	 * This array is empty, so isLifetime matches only the literal level1_2016, and
	 * restorePurchases adds no further inapp SKUs from it.
	 */
	public static final String[] LIFETIME_SKUS = {
	};
	/**
	 * The yearly, quarterly and monthly arrays list SKUs from earlier years; the current 2024 SKU
	 * of each tier is hard-coded in the matching is* method and in restorePurchases.
	 */
	public static final String[] YEARLY_SKUS = {
		"y1_2023_100_subs",
		"y1_2022_100_subs",
		"y1_2021_100_subs",
		"y1_2020_100_subs",
		"y1_2019_100_subs",
		"y1_2018_100_subs",
		"y1_2017_100_subs",
		"y1_2016_subs",
	};
	public static final String[] QUARTERLY_SKUS = {
		"q1_2023_100_subs",
		"q1_2022_100_subs",
		"q1_2021_100_subs",
		"q1_2020_100_subs",
		"q1_2019_100_subs",
		"q1_2018_100_subs",
		"q1_2017_100_subs",
	};
	public static final String[] MONTHLY_SKUS = {
		"m1_2023_100_subs",
		"m1_2022_100_subs",
		"m1_2021_100_subs",
		"m1_2020_100_subs",
		"m1_2019_100_subs",
		"m1_2018_100_subs",
	};

	/**
	 * Compared with hashCode() of the installed package signature in updateLicenseState; when they
	 * differ, both license flags are cleared.
	 */
	private static final int APP_SIGNATURE_HASH = -1105923880;

	/**
	 * Each is* classifier first checks one hard-coded SKU and then its array, using exact string
	 * equality. The sku must be non-null because equals is called on it.
	 */
	public static boolean isLifetime(final String sku) {
		if (sku.equals("level1_2016")) {
			return (true);
		}
		for (String liftimeSku : LIFETIME_SKUS) {
			if (sku.equals(liftimeSku)) {
				return (true);
			}
		}
		return (false);
	}

	public static boolean isYearly(final String sku) {
		if (sku.equals("y1_2024_100_subs")) {
			return (true);
		}
		for (String yearlySku : YEARLY_SKUS) {
			if (sku.equals(yearlySku)) {
				return (true);
			}
		}
		return (false);
	}

	public static boolean isQuarterly(final String sku) {
		if (sku.equals("q1_2024_100_subs")) {
			return (true);
		}
		for (String quarterlySku : QUARTERLY_SKUS) {
			if (sku.equals(quarterlySku)) {
				return (true);
			}
		}
		return (false);
	}

	public static boolean isMonthly(final String sku) {
		if (sku.equals("m1_2024_100_subs")) {
			return (true);
		}
		for (String monthlySku : MONTHLY_SKUS) {
			if (sku.equals(monthlySku)) {
				return (true);
			}
		}
		return (false);
	}

	public static boolean isPromo(final String sku) {
		for (String promoSku : PROMO_SKUS) {
			if (sku.equals(promoSku)) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * Works out when a purchase stops counting. Any SKU that isPromo rejects gets the purchase
	 * time plus one day (86400000 ms); promo SKUs are parsed by their underscore-separated tokens.
	 */
	public static long getExpiryMillis(final PurchaseRecord rec) {
		final String sku = rec.getPurchaseData();
		final long purchaseTime = rec.purchase.getPurchaseTime();
		if (!isPromo(sku)) {
			// non-promo or unparsable sku: expire after one day
			return (purchaseTime + 86400000L);
		}
		// For example, "promo_2024" splits into ["promo","2024"] (2 parts) and "promo_y1_2023"
		// into ["promo","y1","2023"] (3 parts). Any other part count falls back to one day.
		final String[] parts = TextUtils.split(sku, "_");
		final int partCount = parts.length;
		if (partCount > 3 || partCount < 2) {
			return (purchaseTime + 86400000L);
		}
		// The middle token picks the term: "level1" never expires, "y1" adds 366 days and "q1"
		// adds 92 days. So "promo_y1_2023" bought at time T expires at T + 366 × 86400000 ms.
		if (partCount == 3 && parts[1].equals("level1")) {
			// lifetime sku, never expired
			return Long.MAX_VALUE;
		}
		if (partCount == 3 && parts[1].equals("y1")) {
			return (purchaseTime + 366 * 86400000L);
		}
		if (partCount == 3 && parts[1].equals("q1")) {
			return (purchaseTime + 92 * 86400000L);
		}
		// A two-part SKU counts as yearly only when its second token parses as a year from 2014 to
		// 2100. "promo_2024" therefore gets 366 days, while a non-numeric token throws, is
		// swallowed, and falls through to one day.
		if (partCount == 2) {
			try {
				final int year = Integer.parseInt(parts[1]);
				if (year >= 2014 && year <= 2100) {
					return (purchaseTime + 366 * 86400000L);
				}
			} catch (Throwable ex) {
			}
		}
		return (purchaseTime + 86400000L);
	}

	/**
	 * Any SKU that is not a promo is reported as expired. For a promo, the check is whether the
	 * current time has passed getExpiryMillis, so a Long.MAX_VALUE expiry never expires.
	 */
	public static boolean isExpired(final PurchaseRecord rec) {
		if (isPromo(rec.getPurchaseData())) {
			final long expiryMillis = getExpiryMillis(rec);
			if (expiryMillis <= 0) {
				return (true);
			}
			if (System.currentTimeMillis() > expiryMillis) {
				return (true);
			}
			return (false);
		}
		return (true);
	}

	/**
	 * List all purchase records, sorted.
	 */
	public static List<PurchaseRecord> getPurchases() {
		// Collections.sort reorders the list that getPurchaseRecords returned, in place, before it
		// is wrapped read-only. An empty result comes back as null rather than an empty list, so
		// callers pass it straight to findBestPurchase, which accepts null.
		final CellInfoTypes billing = CellInfoTypes.getInstance();
		ArrayList<PurchaseRecord> purchases = billing.getPurchaseRecords();
		Collections.sort(purchases, new PurchaseOrderComparator());
		final List<PurchaseRecord> ret = Collections.unmodifiableList(purchases);
		return ((ret.size() > 0) ? ret : null);
	}

	/**
	 * Find the best purchase.
	 */
	public static PurchaseRecord findBestPurchase(final List<PurchaseRecord> purchases) {
		// Tiers are scanned in priority order: lifetime, yearly, quarterly, monthly, then
		// unexpired promo. Within a tier the first match in list order wins. Only the SKU is
		// checked here, so callers such as updateLicenseState test purchase state themselves.
		if (purchases == null || purchases.size() <= 0) {
			return (null);
		}
		// try find a lifetime purchase first
		for (PurchaseRecord purchase : purchases) {
			final String sku = purchase.getPurchaseData();
			if (isLifetime(sku)) {
				return (purchase);
			}
		}
		// then yearly
		for (PurchaseRecord purchase : purchases) {
			final String sku = purchase.getPurchaseData();
			if (isYearly(sku)) {
				return (purchase);
			}
		}
		// then quarterly
		for (PurchaseRecord purchase : purchases) {
			final String sku = purchase.getPurchaseData();
			if (isQuarterly(sku)) {
				return (purchase);
			}
		}
		// then monthly
		for (PurchaseRecord purchase : purchases) {
			final String sku = purchase.getPurchaseData();
			if (isMonthly(sku)) {
				return (purchase);
			}
		}
		// then a promo that has not expired
		for (PurchaseRecord purchase : purchases) {
			final String sku = purchase.getPurchaseData();
			if (isPromo(sku) && !isExpired(purchase)) {
				return (purchase);
			}
		}
		// we didn't find any
		return (null);
	}

	/**
	 * Collects every SKU the app has ever sold, split into subscription ("subs") and one-time
	 * ("inapp") lists, including the "original" variants that the is* classifiers do not
	 * recognize. It then either replays the purchase history or queries the current purchases.
	 */
	public static void restorePurchases(final axk frg, final boolean runOnUI) {
		ArrayList<String> inappSkus = new ArrayList<String>();
		ArrayList<String> subsSkus = new ArrayList<String>();
		subsSkus.add("y1_2024_100_subs");
		Collections.addAll(subsSkus, YEARLY_SKUS);
		subsSkus.add("y1_2016_original_subs");
		subsSkus.add("q1_2024_100_subs");
		Collections.addAll(subsSkus, QUARTERLY_SKUS);
		subsSkus.add("q1_2017_original_subs");
		subsSkus.add("m1_2024_100_subs");
		Collections.addAll(subsSkus, MONTHLY_SKUS);
		subsSkus.add("m1_2018_original_subs");

		inappSkus.add("level1_2016");
		Collections.addAll(inappSkus, LIFETIME_SKUS);
		inappSkus.add("level1_2016_original");
		Collections.addAll(inappSkus, PROMO_SKUS);
		// The history path needs the fragment attached to a LicWnd and billing ready; otherwise it
		// does nothing. The fragment is held only through a WeakReference, so the callback does
		// not keep it alive.
		if (runOnUI) {
			if (frg.getWnd() != null && frg.isBillingReady()) {
				final WeakReference<axk> ref = new WeakReference<axk>(frg);
				final CellInfoTypes billing = frg.billing;
				final PurchaseHistoryCallback callback = new PurchaseHistoryCallback(ref, inappSkus, subsSkus);
				final BillingManager manager = billing.manager;
				if (manager != null) {
					// query the purchase history of each product type in turn
					final LinkedList<String> types = new LinkedList<String>();
					types.add("inapp");
					types.add("subs");
					// The first product type ("inapp") is queried directly, and the collector gets
					// the remaining list (["subs"]) to go through after each result.
					final String firstType = types.remove(0);
					final PurchaseHistoryCollector collector =
							new PurchaseHistoryCollector(manager, new ArrayList<>(), types, callback);
					manager.executeRequest(new PurchaseHistoryQueryTask(manager, firstType, collector));
				}
			}
		} else {
			// The non-history path is used from axk.onCreate2 once billing is ready; it runs
			// QueryPurchasesTask with both SKU lists.
			frg.queryPurchases(inappSkus, subsSkus);
		}
	}

	/**
	 * Return full description of the given SKU.
	 */
	public static String describeSku(final String sku) {
		// Returns the English tier label in the same priority order as findBestPurchase, or the
		// raw SKU when no tier matches.
		if (isLifetime(sku)) {
			return ("Lifetime PRO license");
		}
		if (isYearly(sku)) {
			return ("Yearly subscription");
		}
		if (isQuarterly(sku)) {
			return ("Quarterly subscription");
		}
		if (isMonthly(sku)) {
			return ("Monthly subscription");
		}
		if (isPromo(sku)) {
			return ("Promo PRO license");
		}
		return (sku);
	}

	public static void launch(final Activity activity) {
		activity.startActivity(new Intent(activity, LicWnd.class));
	}

	/**
	 * mode selects the log prefix: 0 gives "p", 1 gives "q", 2 gives "c", and anything else gives
	 * "?". For example, mode 1 logs "q #<orderId>(<sku>): <state>" with the purchase time. The raw
	 * purchase JSON is logged only when BillingManager.isValid rejects the record.
	 */
	public static void logPurchase(final ContextWrapper ctx, final PurchaseRecord purchaseRecord, final int mode) {
		if (purchaseRecord == null) {
			return;
		}
		final String txtMode = mode == 0 ? "p" : (mode == 1 ? "q" : (mode == 2 ? "c" : "?"));
		final String orderId = purchaseRecord.getOrderId();
		Purchase purchase = purchaseRecord.purchase;
		AppLog.logTimed(ctx, txtMode + " #" + orderId + "(" + purchaseRecord.getPurchaseData() + "): " +
				PurchaseRecord.purchaseStateName(purchase.getPurchaseState()), purchase.getPurchaseTime());
		if (!BillingManager.isValid(purchaseRecord)) {
			String rawJson = purchase.getOriginalJson();
			AppLog.logInfo(ctx, "? " + (rawJson == null ? "{}" : rawJson));
		}
		// Any mode other than 0 or 2 stops here for a purchased record, so the analytics steps
		// below run only for modes 0 and 2 or for records that are not purchased.
		if (mode != 0 && mode != 2 && purchaseRecord.isPurchased()) {
			return;
		}
		{
			final Map<String, String> extras = UtmHelper.fromContext(ctx);
			if (extras != null) {
				final String utmSrc = extras.get("utm_source");
				if (utmSrc != null) {
					utmSrc.length();
				}
			}
		}
		final boolean started = purchaseRecord.isPurchased();
		final String sku = purchaseRecord.getPurchaseData();
		final boolean isLifetime = isLifetime(sku);
		final boolean isYearly = isYearly(sku);
		final boolean isQuarterly = isQuarterly(sku);
		final boolean isMonthly = isMonthly(sku);
		final boolean isPromo = isPromo(sku);
		// A purchase is reported to the tracker only when it is both purchased and valid.
		if (started && BillingManager.isValid(purchaseRecord)) {
			final AnalyticsTracker tracker = AnalyticsTracker.Holder.INSTANCE;
			purchaseRecord.getOrderId();
			describeSku(sku);
			tracker.trackPurchase();
		}
		// closeIfActive is called for the four regular tiers only; a promo purchase does not
		// trigger it.
		if (started) {
			if (isLifetime) {
				AnalyticsTracker.Holder.INSTANCE.closeIfActive(ctx);
			} else if (isYearly) {
				AnalyticsTracker.Holder.INSTANCE.closeIfActive(ctx);
			} else if (isQuarterly) {
				AnalyticsTracker.Holder.INSTANCE.closeIfActive(ctx);
			} else if (isMonthly) {
				AnalyticsTracker.Holder.INSTANCE.closeIfActive(ctx);
			}
		}
	}

	/**
	 * Every path through this method writes both LaunchFlags flags under the LaunchFlags.class
	 * lock. A missing signature, or one whose hash differs from APP_SIGNATURE_HASH, sets both to
	 * false and returns before any purchase is looked at.
	 */
	public static void updateLicenseState(final Context ctx, final ArrayList<PurchaseRecord> allRecords) {
		final int hasData = AppSession.getInstance().data != null ? 1 : 0;
		// the first branch never runs; only the installed package signature is checked
		if (hasData != hasData) {
			final AppSession session = AppSession.getInstance();
			new Signature(session.getSignatureBytes(ctx)).hashCode();
			if (APP_SIGNATURE_HASH != APP_SIGNATURE_HASH) {
				synchronized (LaunchFlags.class) {
					final LaunchFlags ag = LaunchFlags.instance;
					ag.finished.set(false);
					ag.started.set(false);
				}
				return;
			}
		} else {
			final Signature apSig = PackageUtils2.getSignature(ctx);
			if (apSig == null || apSig.hashCode() != APP_SIGNATURE_HASH) {
				synchronized (LaunchFlags.class) {
					final LaunchFlags ag = LaunchFlags.instance;
					ag.finished.set(false);
					ag.started.set(false);
				}
				return;
			}
		}
		// allRecords, when supplied, replaces the billing cache as the source for the
		// best-purchase pick.
		final PurchaseRecord purchase =
				allRecords == null ? findBestPurchase(getPurchases()) : findBestPurchase(allRecords);
		// The flags are set to true only for a best purchase that is in the purchased state and
		// has a positive purchase time.
		final boolean bv = (purchase != null) && purchase.isPurchased() && (purchase.purchase.getPurchaseTime() > 0);
		// Both flags are written under the LaunchFlags.class lock, so readers holding that lock
		// never see one updated without the other.
		synchronized (LaunchFlags.class) {
			final LaunchFlags ag = LaunchFlags.instance;
			ag.finished.set(bv);
			ag.started.set(bv);
		}
	}

	/**
	 * Set when a purchase launch or a restore is accepted. It is kept through recreation under
	 * KEY_PURCHASED, and makes onDestroy start MainWnd.
	 */
	public boolean launchedMain;
	public axk billingFragment;
	public Button yearlyBuyButton;
	public TextView yearlyPrice;
	public TextView yearlyWasSave;
	public Button quarterlyBuyButton;
	public TextView quarterlyPrice;
	public TextView quarterlyWasSave;
	public Button monthlyBuyButton;
	public TextView monthlyPrice;
	public TextView monthlyWasSave;
	public Button lifetimeBuyButton;
	public TextView lifetimePrice;
	public TextView lifetimeWasSave;
	public Button learnMoreButton;
	public Button errorLearnMoreButton;
	public TextView descText1;
	public TextView descText2;
	public View buttonsContainer;
	public View yearlyView;
	public View quarterlyView;
	public View monthlyView;
	public View perpetualView;
	public SubsNoticeWebView subsNotice;

	@Override
	public final NativeAdHolder CreateAdManager() {
		return (null);
	}

	@Override
	public final String getAdUnitId() {
		return ("/Lic");
	}

	/**
	 * Fills savingsView with a struck-through "was" price and a savings percentage, or leaves it
	 * untouched. The percentage is (first − second) / first × 100, rounded half up: first =
	 * 120,000,000 micros and second = 60,000,000 gives 50.5, truncated to 50.
	 */
	@SuppressLint("SetTextI18n")
	public static void showSavings(final Context ctx, final TextView savingsView,
								   final ProductInfo annualSku,
								   final ProductInfo monthlySku) {
		final long annualMicros = BillingUtils.getPriceMicros(annualSku);
		final long monthlyMicros = BillingUtils.getPriceMicros(monthlySku);
		if (annualMicros == 0) {
			return;
		}
		// The added 0.5 followed by the int cast rounds to the nearest whole percent for
		// non-negative values.
		final int savePercent = (int) (((double) (annualMicros - monthlyMicros) / (double) annualMicros) * 100 + 0.5);
		// Savings under 5% are not shown, and neither is a negative result when the second price
		// is higher.
		if (savePercent < 5) {
			return;
		}
		final String text = ctx.getString(R.string.lic_save, savePercent + "%");
		try {
			final Locale curLocale = AppLocale.getCurrentLocale();
			String currencyCode = null;
			// The currency comes from the second product: its one-time offer for "inapp",
			// otherwise the first pricing phase of its default subscription offer. If no code is
			// found, Currency.getInstance fails and the catch below leaves the view as it was.
			if ("inapp".equals(monthlySku.productType)) {
				ProductInfo.OneTimeOffer oneTimeOffer = monthlySku.getOneTimeOffer();
				if (oneTimeOffer != null) {
					currencyCode = oneTimeOffer.currencyCode;
				}
			} else {
				ArrayList<ProductInfo.SubscriptionOffer> subscriptionOffers = monthlySku.subscriptionOffers;
				if (subscriptionOffers != null) {
					ProductInfo.SubscriptionOffer defaultOffer = BillingUtils.findDefaultOffer(subscriptionOffers);
					currencyCode = ((ProductInfo.PricingPhase) defaultOffer.pricingPhases.phases.get(0)).currencyCode;
				}
			}
			Currency currency = Currency.getInstance(currencyCode);
			String symbol = currency.getSymbol();
			if (TextUtils.isEmpty(symbol)) {
				symbol = "$";
			}
			final NumberFormat fmt = NumberFormat.getNumberInstance();
			fmt.setMaximumFractionDigits(2);
			// Converts micros to currency units with at most two decimals; for example, 12,990,000
			// micros gives 12.99 after the symbol.
			final String was = ctx.getString(R.string.lic_was, symbol + fmt.format((float) annualMicros / 1000000));
			final SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(was.toUpperCase(curLocale));
			// The strikethrough covers only the "was" part; the " | " separator and the savings
			// text appended after it stay plain.
			ssb.setSpan(new StrikethroughSpan(), 0, was.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(" | ").append(text.toUpperCase(curLocale));
			savingsView.setText(ssb);
			savingsView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		GetActivityMenuInflater().inflate(R.menu.lic_wnd, menu);
		return (true);
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		// Adjusts items only after the menu has been inflated and is not empty.
		if (IsOnCreateOptionsMenuCalled() && menu.size() > 0) {
			final MenuItem restoreTransItem = menu.findItem(R.id.menu_restore_transactions);
			if (restoreTransItem != null) {
				// Restore is enabled only while billing is ready, so restoreTransactions is not
				// offered before the billing connection can serve it.
				restoreTransItem.setEnabled(billingFragment.isBillingReady());
			}
			boolean enableCancelOrder = false;
			// The consume item is updated only when this system setting equals 1; a missing
			// setting or a read error keeps it off.
			try {
				enableCancelOrder = 1 == Settings.System.getInt(getContentResolver(),
						"azsoft_enable_cancel_order", 0);
			} catch (Exception ex) {
			}
			if (enableCancelOrder) {
				MenuItem item = menu.findItem(R.id.menu_consume_transactions);
				if (item != null) {
					boolean valid = false;
					// The consume item is shown only when the best purchase exists,
					// BillingManager.canConsume allows it, and the purchase is in the purchased
					// state.
					final PurchaseRecord record = findBestPurchase(getPurchases());
					if (record != null) {
						valid = BillingManager.canConsume(record);
						valid = valid && record.isPurchased();
					}
					item.setVisible(valid);
				}
			}
		}
		return (super.onPrepareOptionsMenu(menu));
	}

	/**
	 * Does nothing unless billing is ready. It first recomputes the license flags from the cached
	 * records, then starts the history-based restore, which reports later through
	 * PurchaseHistoryCallback.
	 */
	public final void restoreTransactions() {
		if (billingFragment.isBillingReady()) {
			launchedMain = true;
			updateLicenseState(LicWnd.this, null);
			AppLog.logInfo(LicWnd.this, "restore transaction");
			restorePurchases(billingFragment, true);
			AppUtils.showToastFromResource(LicWnd.this, R.string.lic_restore_trans, 0);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_purchase_log) {
			if (!IsWndInvalid()) {
				final FragmentManager fragMgr = getSupportFragmentManager();
				// The tag check stops a second log dialog from opening when one is already
				// showing, for example after repeated taps.
				if (fragMgr.findFragmentByTag("com.lorsaza.gphone.ap.wnd.LicWnd$iax") == null) {
					DialogHelper.DialogShower.show(LicWnd.this, new iax(), fragMgr,
							"com.lorsaza.gphone.ap.wnd.LicWnd$iax");
				}
			}
			return (true);
		}
		if (itemId == R.id.menu_restore_transactions) {
			restoreTransactions();
			return (true);
		}
		if (itemId == R.id.menu_consume_transactions) {
			// The dialog key "cancel_order_dlg" is what onDialogResult matches to consume the best
			// purchase once the user confirms.
			MessageDialogFragment.showSimpleDialog(LicWnd.this, "cancel_order_dlg",
					null, getString(R.string.lic_consume_transactions_dlg),
					getString(R.string.bl_yes), getString(android.R.string.cancel));
			return (true);
		}
		return (super.onOptionsItemSelected(item));
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lic_wnd);
		SetSupportActionBar(R.id.toolbar_top);
		{
			final FragmentManager fragMgr = getSupportFragmentManager();
			// The billing fragment is found by tag first, so a recreated activity keeps the
			// existing axk and its billing state instead of adding a duplicate.
			Fragment frg = fragMgr.findFragmentByTag("com.lorsaza.gphone.ap.wnd.LicWnd$axk");
			if (frg == null) {
				frg = new axk();
				final FragmentTransaction transaction = fragMgr.beginTransaction();
				transaction.add(frg, "com.lorsaza.gphone.ap.wnd.LicWnd$axk");
				AppHelpers.commitSafely(LicWnd.this, transaction);
			}
			billingFragment = (axk) frg;
		}
		buttonsContainer = getView(R.id.btns_container);
		{
			yearlyView = requireView(R.id.yearly);
			final TextView title = (TextView) ViewFinder.findView(yearlyView, R.id.name);
			final TextView type = (TextView) ViewFinder.findView(yearlyView, R.id.type);
			yearlyPrice = (TextView) ViewFinder.findView(yearlyView, R.id.price);
			final TextView per = (TextView) ViewFinder.findView(yearlyView, R.id.period);
			yearlyWasSave = (TextView) ViewFinder.findView(yearlyView, R.id.was_save);
			yearlyBuyButton = (Button) ViewFinder.findView(yearlyView, R.id.buy);
			title.setText(R.string.lic_yearly);
			type.setText(R.string.lic_subscription);
			per.setText(R.string.lic_per_year);
		}
		{
			quarterlyView = requireView(R.id.quarterly);
			final TextView title = (TextView) ViewFinder.findView(quarterlyView, R.id.name);
			final TextView type = (TextView) ViewFinder.findView(quarterlyView, R.id.type);
			quarterlyPrice = (TextView) ViewFinder.findView(quarterlyView, R.id.price);
			final TextView per = (TextView) ViewFinder.findView(quarterlyView, R.id.period);
			quarterlyWasSave = (TextView) ViewFinder.findView(quarterlyView, R.id.was_save);
			quarterlyBuyButton = (Button) ViewFinder.findView(quarterlyView, R.id.buy);
			title.setText(R.string.lic_quarterly);
			type.setText(R.string.lic_subscription);
			per.setText(R.string.lic_per_quarter);
		}
		{
			monthlyView = requireView(R.id.monthly);
			final TextView title = (TextView) ViewFinder.findView(monthlyView, R.id.name);
			final TextView type = (TextView) ViewFinder.findView(monthlyView, R.id.type);
			monthlyPrice = (TextView) ViewFinder.findView(monthlyView, R.id.price);
			final TextView per = (TextView) ViewFinder.findView(monthlyView, R.id.period);
			monthlyWasSave = (TextView) ViewFinder.findView(monthlyView, R.id.was_save);
			monthlyBuyButton = (Button) ViewFinder.findView(monthlyView, R.id.buy);
			title.setText(R.string.lic_monthly);
			type.setText(R.string.lic_subscription);
			per.setText(R.string.lic_per_month);
		}
		{
			perpetualView = requireView(R.id.perpetual);
			final TextView title = (TextView) ViewFinder.findView(perpetualView, R.id.name);
			final TextView type = (TextView) ViewFinder.findView(perpetualView, R.id.type);
			lifetimePrice = (TextView) ViewFinder.findView(perpetualView, R.id.price);
			final TextView per = (TextView) ViewFinder.findView(perpetualView, R.id.period);
			lifetimeWasSave = (TextView) ViewFinder.findView(perpetualView, R.id.was_save);
			lifetimeBuyButton = (Button) ViewFinder.findView(perpetualView, R.id.buy);
			title.setText(R.string.lic_lifetime);
			type.setText(R.string.lic_no_subscription);
			per.setText(R.string.lic_one_time_payment);
		}
		learnMoreButton = (Button) requireView(R.id.learn_more);
		errorLearnMoreButton = (Button) requireView(R.id.error_learn_more);
		subsNotice = (SubsNoticeWebView) requireView(R.id.subs_notice_content);
		// The back-press callback is registered with SubsNoticeBackHandler for the subscription
		// notice view.
		subsNotice.backCallback = AppHelpers.addBackPressedCallback(this, true,
				new SubsNoticeBackHandler(subsNotice));
		// setup event handlers
		yearlyBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Each buy button requests that tier's current SKU with its product type.
				// launchedMain is set only when purchase() accepts the request, that is, when the
				// window is attached and billing is ready.
				if (billingFragment.purchase("y1_2024_100_subs", "subs")) {
					launchedMain = true;
					AnalyticsTracker.Holder.INSTANCE.closeIfActive(LicWnd.this);
				}
			}
		});
		quarterlyBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (billingFragment.purchase("q1_2024_100_subs", "subs")) {
					launchedMain = true;
					AnalyticsTracker.Holder.INSTANCE.closeIfActive(LicWnd.this);
				}
			}
		});
		monthlyBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (billingFragment.purchase("m1_2024_100_subs", "subs")) {
					launchedMain = true;
					AnalyticsTracker.Holder.INSTANCE.closeIfActive(LicWnd.this);
				}
			}
		});
		lifetimeBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (billingFragment.purchase("level1_2016", "inapp")) {
					launchedMain = true;
					AnalyticsTracker.Holder.INSTANCE.closeIfActive(LicWnd.this);
				}
			}
		});
		learnMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				AboutWnd.launchForResult(3, -1, LicWnd.this);
			}
		});
		errorLearnMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				try {
					String url = getString(R.string.lic_iab_availability_url);
					// Placeholders are filled from the current locale in lower case; for a locale
					// with language "de" and country "AT", "%lang%" becomes "de" and "%region%"
					// becomes "at".
					if (url.contains("%lang%") || url.contains("%region%")) {
						final Locale locale = AppLocale.getCurrentLocale();
						url = url.replace("%lang%", locale.getLanguage().toLowerCase())
								.replace("%region%", locale.getCountry().toLowerCase());
					}
					final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} catch (Exception ex) {
					// Any failure to build or open the link, such as no app able to view it, ends
					// in a toast instead of a crash.
					AppUtils.showToastFromResource(LicWnd.this, R.string.bl_no_app_found, 1);
				}
			}
		});
		descText1 = (TextView) requireView(R.id.desc1);
		descText2 = (TextView) requireView(R.id.desc2);
		// The license flags are recomputed from the cached purchases each time the screen is
		// created.
		updateLicenseState(LicWnd.this, null);
		launchedMain = false;
		// On recreation launchedMain is restored from the saved bundle; on a fresh start it stays
		// false.
		if (savedInstanceState != null) {
			launchedMain = savedInstanceState.getBoolean(KEY_PURCHASED, false);
		}
		if (savedInstanceState == null) {
			AnalyticsTracker.Holder.INSTANCE.closeIfActive(LicWnd.this);
		}
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_PURCHASED, launchedMain);
	}

	@Override
	public final void onDestroy() {
		// Skipped during configuration changes, so rotating the screen does not open MainWnd;
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainWnd instead of stacking another one.
		if (!IsChangingConfigurations() && launchedMain) {
			final Intent launchIntent = new Intent(LicWnd.this, MainWnd.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchIntent);
		}
		super.onDestroy();
	}

	@Override
	public final void onDialogResult(String key) {
		// Only the consume confirmation is acted on; the consumed record is found again at this
		// point instead of being carried by the dialog.
		if ("cancel_order_dlg".equals(key)) {
			PurchaseRecord record = findBestPurchase(getPurchases());
			if (record != null) {
				billingFragment.consume(record);
			}
		}
	}

	@Override
	public final void onDialogCancel(String key) {
	}

	/**
	 * Dialog that lists every cached purchase record, sorted with PurchaseOrderComparator, as
	 * numbered entries with state, tier label, purchase time and, for promos, expiry time.
	 */
	public static final class iax extends BaseDialogFragment3 {

		public static final int LOG_ID = 0;

		@Override
		public final Dialog onCreateDialog(Bundle savedInstanceState) {
			final CharSequence lic2;
			final Context ctx = getHostContext();
			{
				int i = 0;
				StringBuilder sb = new StringBuilder();
				final CellInfoTypes billing = CellInfoTypes.getInstance();
				final ArrayList<PurchaseRecord> purchaseRecords = billing.getPurchaseRecords();
				Collections.sort(purchaseRecords, new PurchaseOrderComparator());
				final List<PurchaseRecord> allRecords = Collections.unmodifiableList(purchaseRecords);
				for (PurchaseRecord r : allRecords) {
					final String sku = r.getPurchaseData();
					// i counts the entries, so each one after the first is preceded by a blank
					// line; two records give "1. …\n\n2. …".
					if (i++ != 0) {
						sb.append("\n\n");
					}
					sb.append(i).append(". ");
					boolean expired = false;
					if (isPromo(r.getPurchaseData()) && isExpired(r)) {
						expired = true;
					}
					// A promo past its expiry shows "EXPIRED" in place of its billing state.
					sb.append(expired ? "EXPIRED" : PurchaseRecord.purchaseStateName(r.purchase.getPurchaseState())).append(" ");
					sb.append(describeSku(sku)).append(", ");
					sb.append(DateUtils.formatDateTime(ctx, r.purchase.getPurchaseTime(),
							DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
					if (isPromo(sku)) {
						long expiryMillis = getExpiryMillis(r);
						// An expiry of Long.MAX_VALUE means the promo never expires, so no end
						// date is printed.
						if (expiryMillis != Long.MAX_VALUE) {
							sb.append(" - ");
							sb.append(DateUtils.formatDateTime(ctx, expiryMillis,
								DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
						}
					}
				}
				// i stays 0 only when there are no records, and then the no-log text is shown
				// instead.
				if (i == 0) {
					sb.append(getString(R.string.lic_no_log));
				}
				lic2 = sb.toString();
			}
			final AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			b.setTitle(R.string.lic_log_title);
			b.setMessage(lic2);
			b.setPositiveButton(R.string.bl_close, null);
			return b.create();
		}
	}

	/**
	 * Fragment that owns the billing interaction for LicWnd. Every request goes through the shared
	 * CellInfoTypes singleton and its BillingManager, and each one is followed by scheduleRefresh
	 * so the window can update.
	 */
	public static final class axk extends BaseCondFrg {
		public static final int FRAGMENT_ID = 0;
		/**
		 * Stays null until onCreate2 runs while attached to a LicWnd; isBillingReady treats null
		 * as not ready.
		 */
		public CellInfoTypes billing;

		/**
		 * Returns null when the fragment has been garbage-collected or is no longer hosted by a
		 * LicWnd.
		 */
		public static LicWnd fromReference(final WeakReference<axk> ref) {
			final axk obj = ref.get();
			return (obj != null ? obj.getWnd() : null);
		}

		@Override
		public final void onCreate2(Bundle savedInstanceState) {
			// initialize() runs before the superclass onCreate2.
			initialize();
			super.onCreate2(savedInstanceState);
			if (getWnd() == null) {
				return;
			}
			billing = CellInfoTypes.getInstance();
			// If billing is already connected, current purchases are queried right away without
			// the purchase-history pass.
			if (billing.isReady()) {
				LicWnd.restorePurchases(this, false);
			}
			scheduleRefresh();
		}

		@Override
		public final void onResume() {
			super.onResume();
			scheduleRefresh();
		}

		@Override
		public final void onStopped() {
			stopped = true;
		}

		public final LicWnd getWnd() {
			final FragmentActivity act = getHostActivity();
			return (act instanceof LicWnd ? ((LicWnd) act) : null);
		}

		/**
		 * Ready means the billing singleton reports ready and either has no manager or its manager
		 * has not been disposed.
		 */
		public final boolean isBillingReady() {
			return (billing != null && billing.isReady()) && (
					billing.manager == null || !billing.manager.disposed
			);
		}

		/**
		 * Returns false only when the window is gone or billing is not ready. Otherwise it returns
		 * true even when another purchase is pending or there is no manager, so true means the
		 * request was accepted here, not that a purchase flow started.
		 */
		public final boolean purchase(final String sku, final String type) {
			final LicWnd wnd;
			if ((wnd = getWnd()) == null) {
				return (false);
			}
			if (!isBillingReady()) {
				return (false);
			}
			final WeakReference<axk> fragment = new WeakReference<axk>(this);
			final PurchasesQueryCallback callback = new PurchasesQueryCallback(fragment);
			final BillingManager manager = billing.manager;
			if (manager != null) {
				// pendingPurchaseListener allows one purchase at a time: while it is set, a new
				// request only posts PurchaseInProgressTask with the new callback.
				if (billing.pendingPurchaseListener != null) {
					// another purchase is still in progress
					TaskRunner.post(new PurchaseInProgressTask(billing, callback));
				} else {
					billing.pendingPurchaseListener = callback;
					final ProductInfo product = manager.productCache.find(sku);
					// An uncached product has its details fetched first, and PurchaseLauncher
					// starts the purchase once they arrive; a cached product goes straight to
					// PurchaseFlowTask.
					if (product == null) {
						// product details not cached yet: query them before launching the purchase
						final ArrayList<String> skus = new ArrayList<String>();
						skus.add(sku);
						final PurchaseLauncher launcher = new PurchaseLauncher(manager, sku, wnd);
						manager.executeRequest(new ProductDetailsQueryTask(manager, skus, type, launcher));
					} else {
						final WeakReference<LicWnd> wndRef = new WeakReference<LicWnd>(wnd);
						manager.executeRequest(new PurchaseFlowTask(manager, wndRef, null, sku, product, null));
					}
				}
			}
			scheduleRefresh();
			return (true);
		}

		/**
		 * Returns silently when detached or not ready; results arrive in PurchaseLogCallback,
		 * which also receives the billing instance.
		 */
		public final void queryPurchases(final List<String> inappSkus, final List<String> subsSkus) {
			if (getWnd() == null) {
				return;
			}
			if (!isBillingReady()) {
				return;
			}
			final WeakReference<axk> fragment = new WeakReference<axk>(this);
			final PurchaseLogCallback callback = new PurchaseLogCallback(fragment, billing);
			if (billing.manager != null) {
				billing.runTask(new QueryPurchasesTask(billing, inappSkus, subsSkus, callback));
			}
			scheduleRefresh();
		}

		/**
		 * Consumes one purchase through ConsumeTask and reports through PurchaseCallback. Calls
		 * for a purchase token that is already in manager.consumeTokens only schedule a refresh.
		 */
		public final void consume(final PurchaseRecord purchaseRecord) {
			if (getWnd() == null) {
				return;
			}
			if (!isBillingReady()) {
				return;
			}
			final WeakReference<axk> fragment =
					new WeakReference<axk>(this);
			final PurchaseCallback callback = new PurchaseCallback(fragment);
			final BillingManager manager = billing.manager;
			if (manager != null) {
				final ConsumeHelper helper = new ConsumeHelper(billing, callback);
				// A null token is replaced by "nil", so it still has a key in the duplicate set.
				String token = purchaseRecord.purchase.getPurchaseToken();
				if (token == null) {
					token = "nil";
				}
				// skip a purchase whose consumption is already pending
				final ScatterSet<String> tokens = manager.consumeTokens;
				// The token set is created on first use; the token is added before the request is
				// sent, so a second tap during the request is caught by contains.
				if (tokens == null) {
					manager.consumeTokens = new MutableScatterSet<>();
				} else if (tokens.contains(token)) {
					scheduleRefresh();
					return;
				}
				manager.consumeTokens.add(token);
				manager.executeRequest(new ConsumeTask(manager, token, helper, purchaseRecord));
			}
			scheduleRefresh();
		}

		/**
		 * Posts LicRefreshTask to run after 150 ms while a LicWnd hosts the fragment. Any
		 * exception from posting is swallowed so callers never fail because of a refresh.
		 */
		public final void scheduleRefresh() {
			try {
				final blBaseGgFrgWnd wnd;
				if ((wnd = getWnd()) != null) {
					wnd.PostDelayed(new LicRefreshTask(wnd), 150L);
				}
			} catch (Throwable ex) {
			}
		}
	}
}
