/*
 * Reads saved purchases from the "_gpb" preferences, where "n" holds a count and the keys "k", "s"
 * and "j" plus an index hold the product type, signature and purchase JSON. getOrders loads them
 * once under the lock, drops entries that are incomplete, unreadable or rejected by
 * BillingManager.isValid, sorts them with PurchaseOrderComparator and keeps the result as a cache.
 * Callers always receive a fresh copy of the list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsaza.gphone.playbilling.BillingManager;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;

public final class PurchaseHistory {

    /**
     * Returns null when a field is empty or missing, when BillingManager.isValid rejects the
     * record, or when anything throws; only thrown errors, including the three raised here, are
     * reported.
     */
    @Nullable
    public static PurchaseRecord loadOrder(@NonNull SharedPreferences prefs, int idx) {
        try {
            // Index 2 reads the keys "k2", "s2" and "j2".
            final String productType = prefs.getString("k" + idx, null);
            final String signature = prefs.getString("s" + idx, null);
            final String orgJson = prefs.getString("j" + idx, null);
            if (TextUtils.isEmpty(productType)) {
                throw new IllegalArgumentException("prod type is null");
            }
            if (TextUtils.isEmpty(signature)) {
                throw new IllegalArgumentException("signature is null");
            }
            if (TextUtils.isEmpty(orgJson)) {
                throw new IllegalArgumentException("json is null");
            }
            @NonNull final PurchaseRecord order = new PurchaseRecord(productType, new Purchase(orgJson, signature));
            if (BillingManager.isValid(order)) {
                return order;
            }
        } catch (Throwable t) {
            BaseApp.reportException("IAB: get order", t);
        }
        return null;
    }

    public final Object lock = new Object();
    public ArrayList<Integer> orderIndices;
    public ArrayList<PurchaseRecord> orders;

    public PurchaseHistory() {
        final Context app = BaseApp.getInstance();
        synchronized (lock) {
            final SharedPreferences prefs = app.getSharedPreferences("_gpb", Context.MODE_PRIVATE);
            final int num = prefs.getInt("n", 0);
            this.orderIndices = null;
        }
    }

    public final ArrayList<PurchaseRecord> getOrders() {
        final Context app = BaseApp.getInstance();
        synchronized (this.lock) {
            // Only the first call reads the preferences; purchases saved to "_gpb" later are not
            // seen by this instance, because orders is never cleared.
            if (this.orders == null) {
                final SharedPreferences prefs = app.getSharedPreferences("_gpb", Context.MODE_PRIVATE);
                ArrayList<PurchaseRecord> orders = new ArrayList();
                final int num = prefs.getInt("n", 0);
                // A bad index is skipped, not fatal: with n = 3 and index 1 invalid, two records
                // are kept.
                for (int i = 0; i < num; ++i) {
                    PurchaseRecord order = loadOrder(prefs, i);
                    if (order != null) {
                        orders.add(order);
                    }
                }
                Collections.sort(orders, new PurchaseOrderComparator());
                // The cache and the returned list are separate lists, so a caller that changes its
                // result does not change the cache.
                this.orders = new ArrayList(orders);
                return orders;
            } else {
                return new ArrayList(this.orders);
            }
        }
    }

    /**
     * Created on first access to SingletonHolder; class initialization runs this only once.
     */
    public static final class SingletonHolder {
        public static final PurchaseHistory instance = new PurchaseHistory();
    }

}
