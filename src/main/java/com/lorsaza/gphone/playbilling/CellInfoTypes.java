package com.lorsaza.gphone.playbilling;

import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseApp;
import unnamed.ProductInfo;
import unnamed.PurchaseRecord;

/**
 * The billing singleton: its BillingManager, the purchase records last loaded or bought, and the
 * listener waiting on a purchase flow.
 */
public final class CellInfoTypes {
    private static CellInfoTypes instance;

    /**
     * Result of the last purchase query.
     */
    public static BillingResult lastResult;

    public final Object lock = new Object();
    public BillingManager manager;
    public boolean detailsLoaded;
    public BillingManager.PurchasesListener pendingPurchaseListener;
    private final ArrayList<PurchaseRecord> records = new ArrayList<PurchaseRecord>();

    public static synchronized CellInfoTypes getInstance() {
        if (instance == null) {
            instance = new CellInfoTypes();
            instance.manager = new BillingManager(BaseApp.getInstance(), instance);
        }
        return instance;
    }

    /**
     * Ready to take requests; the manager connects the client when a request needs it.
     */
    public final boolean isReady() {
        return manager != null;
    }

    public final boolean isConnected() {
        return manager != null && manager.ready;
    }

    public final void runTask(BillingManager.Request task) {
        manager.executeRequest(task);
    }

    public final ProductInfo getProductDetails(String sku) {
        return manager == null ? null : manager.productCache.find(sku);
    }

    public final ArrayList<PurchaseRecord> getPurchaseRecords() {
        synchronized (lock) {
            return new ArrayList<PurchaseRecord>(records);
        }
    }

    /**
     * The records of the last purchase query, with any bought since.
     */
    public final List<PurchaseRecord> getPurchaseLog() {
        return getPurchaseRecords();
    }

    public final void setPurchases(List<PurchaseRecord> loaded) {
        synchronized (lock) {
            records.clear();
            records.addAll(loaded);
        }
    }

    /**
     * Adds the records, each replacing one with the same purchase.
     */
    public final void addPurchases(List<PurchaseRecord> added) {
        synchronized (lock) {
            records.removeAll(added);
            records.addAll(added);
        }
    }

    public final void removePurchase(PurchaseRecord record) {
        synchronized (lock) {
            records.remove(record);
        }
    }

    /**
     * Gives a purchase flow's result to the waiting listener, which is then released.
     */
    public final void answerPurchase(BillingResult result, List<PurchaseRecord> purchases) {
        final BillingManager.PurchasesListener listener = pendingPurchaseListener;
        pendingPurchaseListener = null;
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    public interface LogListener {
        void onLogLoaded(BillingResult result);
    }
}
