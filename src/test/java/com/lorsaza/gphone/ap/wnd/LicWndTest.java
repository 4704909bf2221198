/*
 * Tests LicWnd end to end and through its static ranking and expiry helpers. The end-to-end test
 * opens it from PrefWnd's licence preference, sees it handle the billing client's failed
 * connection, and then feeds it a purchase directly. The helper tests need no window and check
 * which purchase wins and when promos and other SKUs expire. State passes through the shared
 * CellInfoTypes instance, whose result, manager and purchase list the tests read or set.
 * PurchaseRecord values come from purchase JSON that varies only by product id and purchase time.
 */
package com.lorsaza.gphone.ap.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.playbilling.CellInfoTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import unnamed.LaunchFlags;
import unnamed.PurchaseRecord;

/** The licence screen over the real billing client, and LicWnd's purchase ranking and expiry rules. */
@RunWith(RobolectricTestRunner.class)
public class LicWndTest {
	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000), the unit the expiry assertions count in.
	 */
	private static final long DAY = 86400000L;

	private static PurchaseRecord rec(String sku, long time) throws Exception {
		// Order id and token embed the SKU and time, so every record is distinct. A purchaseState
		// of 0 and acknowledged true describe a completed, acknowledged purchase in Play Billing's
		// JSON.
		return new PurchaseRecord("subs", new Purchase("{\"orderId\":\"GPA." + sku + time + "\",\"productId\":\"" + sku
				+ "\",\"purchaseTime\":" + time + ",\"purchaseState\":0,\"purchaseToken\":\"t" + sku + time
				+ "\",\"acknowledged\":true}", "sig"));
	}

	private static void idle() {
		// Runs main-looper tasks due within the next 200 ms of simulated time, moving the clock by
		// that much.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void licenceEntryOpensLicWndWhichFindsNoStore() throws Exception {
		PrefWnd pref = Robolectric.buildActivity(PrefWnd.class).setup().get();
		idle();
		PreferenceFragmentCompat frg = null;
		// The last PreferenceFragmentCompat among the activity's fragments is taken as the
		// settings screen.
		for (Fragment f : pref.getSupportFragmentManager().getFragments()) {
			if (f instanceof PreferenceFragmentCompat) frg = (PreferenceFragmentCompat) f;
		}
		frg.findPreference("purchased_lic").performClick();
		// Clicking the preference only records the intent it starts; LicWnd is then built from
		// that same intent.
		Intent next = Shadows.shadowOf(pref).getNextStartedActivity();
		assertEquals(LicWnd.class.getName(), next.getComponent().getClassName());

		LicWnd wnd = Robolectric.buildActivity(LicWnd.class, next).setup().get();
		// The billing client answers from its own thread: wait for it, then for the window's refresh.
		for (int i = 0; i < 50 && CellInfoTypes.lastResult == null; i++) {
			Thread.sleep(100);
			idle();
		}
		idle();
		String msg = wnd.descText1.getText().toString();
		// No store is reachable here, so the message starts with the connection-failure text and
		// names the BILLING_UNAVAILABLE response.
		assertTrue(msg, msg.startsWith(wnd.getString(R.string.lic_failed_to_connect)) && msg.contains("BILLING_UNAVAILABLE"));
		assertEquals(View.VISIBLE, wnd.errorLearnMoreButton.getVisibility());
		assertEquals(View.VISIBLE, wnd.buttonsContainer.getVisibility());
		// Neither buy button is usable while the store is unavailable.
		assertFalse(wnd.yearlyBuyButton.isEnabled() || wnd.lifetimeBuyButton.isEnabled());
		// Unlicensed: the package signature check and CoreApp's licence check both refuse.
		assertFalse(LaunchFlags.instance.started.get() || LaunchFlags.instance.finished.get() || LaunchFlags.instance.pro.get());

		// The test's own purchase answer shows the purchased view; the signature check still keeps the flags off.
		BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
		// Response code 0 is OK in Play Billing. The update goes straight to the manager's
		// listener with a yearly subscription bought now, without any store.
		CellInfoTypes.getInstance().manager.onPurchasesUpdated(ok, Collections.singletonList(rec("y1_2024_100_subs", System.currentTimeMillis()).purchase));
		// scheduleRefresh queues the refresh, and idle runs it so the views show the purchase.
		wnd.billingFragment.scheduleRefresh();
		idle();
		assertEquals(View.GONE, wnd.buttonsContainer.getVisibility());
		assertTrue(wnd.descText2.getText().toString().contains("Yearly subscription"));
		assertFalse(LaunchFlags.instance.started.get());
	}

	@Test
	public void purchaseRankingAndExpiry() throws Exception {
		long now = System.currentTimeMillis();
		assertTrue(LicWnd.isPromo("promo_2024") && LicWnd.isPromo("promo_y1_2023"));
		assertFalse(LicWnd.isPromo("y1_2024_100_subs") || LicWnd.isPromo("promo_2099"));

		// Promos last 366 days (a year in the name, or "y1"); any other SKU one day.
		assertEquals(1000 + 366 * DAY, LicWnd.getExpiryMillis(rec("promo_2024", 1000)));
		assertEquals(1000 + 366 * DAY, LicWnd.getExpiryMillis(rec("promo_y1_2023", 1000)));
		// A subscription SKU gets one day past its purchase time here: 1000 + 86,400,000 =
		// 86,401,000 ms.
		assertEquals(1000 + DAY, LicWnd.getExpiryMillis(rec("y1_2024_100_subs", 1000)));

		PurchaseRecord freshPromo = rec("promo_2024", now - DAY);
		// Bought 400 days ago, this promo is past its 366-day window; the one bought a day ago is
		// well inside it.
		PurchaseRecord oldPromo = rec("promo_y1_2023", now - 400 * DAY);
		assertFalse(LicWnd.isExpired(freshPromo));
		assertTrue(LicWnd.isExpired(oldPromo));
		assertTrue(LicWnd.isExpired(rec("level1_2016", now)));

		// lifetime > yearly > quarterly > monthly > unexpired promo; an expired promo counts for nothing.
		PurchaseRecord monthly = rec("m1_2024_100_subs", now);
		PurchaseRecord quarterly = rec("q1_2019_100_subs", now);
		PurchaseRecord yearly = rec("y1_2016_subs", now);
		PurchaseRecord lifetime = rec("level1_2016", now);
		// With every tier present, the lifetime SKU wins wherever it sits in the list. The
		// following asserts drop the top tier one at a time.
		assertSame(lifetime, LicWnd.findBestPurchase(Arrays.asList(oldPromo, monthly, freshPromo, quarterly, yearly, lifetime)));
		assertSame(yearly, LicWnd.findBestPurchase(Arrays.asList(freshPromo, monthly, quarterly, yearly)));
		assertSame(quarterly, LicWnd.findBestPurchase(Arrays.asList(freshPromo, monthly, quarterly)));
		assertSame(monthly, LicWnd.findBestPurchase(Arrays.asList(freshPromo, monthly)));
		assertSame(freshPromo, LicWnd.findBestPurchase(Arrays.asList(oldPromo, freshPromo)));
		// A list holding only an expired promo yields null, as does a null list, rather than any
		// fallback purchase.
		assertNull(LicWnd.findBestPurchase(Collections.singletonList(oldPromo)));
		assertNull(LicWnd.findBestPurchase(null));

		// Within a tier the newest purchase wins, as getPurchases sorts them.
		PurchaseRecord newerYearly = rec("y1_2024_100_subs", now + 1000);
		// Seeds the shared purchase list. getPurchases returns it newest first: now + 1000, then
		// the two bought at now, with monthly still ahead of yearly.
		CellInfoTypes.getInstance().setPurchases(Arrays.asList(monthly, yearly, newerYearly));
		assertEquals(Arrays.asList(newerYearly, monthly, yearly), LicWnd.getPurchases().subList(0, 3));
		assertSame(newerYearly, LicWnd.findBestPurchase(LicWnd.getPurchases()));
	}
}
