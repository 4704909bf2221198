package com.lorsaza.gphone.playbilling;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import androidx.collection.MutableScatterSet;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.BaseApp;
import unnamed.BillingConnectionTask;
import unnamed.BillingUtils;
import unnamed.ProductInfo;
import unnamed.PurchaseRecord;
import unnamed.TaskRunner;

/**
 * Owns the Play Billing client: connects it on demand, runs the queued requests once connected
 * (or answers them with the connection's failure), and takes the results of purchase flows.
 */
public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * In-app SKUs that CoreApp registers as promos; they may be consumed like any in-app product.
     */
    public static MutableScatterSet<String> promoSkus;

    /**
     * The store's public key (base64, X.509) that purchase signatures are checked against. This
     * build holds none: the app keeps its key hidden and nothing decodes it, so until a caller sets
     * one, no purchase verifies.
     */
    public static String storeKey;

    public final Context context;
    public final CellInfoTypes owner;
    public final BillingClient billingClient;
    public final ProductCache productCache = new ProductCache();
    public final Map<String, String> skuStore = new HashMap<String, String>();
    public final LinkedList<Request> pending = new LinkedList<Request>();
    public MutableScatterSet<String> consumeTokens;
    public BillingResult lastResult;
    public long connectTimestamp;
    public boolean connecting;
    public boolean ready;
    public boolean busy;
    public boolean disposed;

    public BillingManager(Context context, CellInfoTypes owner) {
        this.context = context;
        this.owner = owner;
        this.billingClient = BillingClient.newBuilder(context).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * True when the purchase's signature verifies against storeKey.
     */
    public static boolean isValid(PurchaseRecord rec) {
        final String key = storeKey;
        final String json = rec.purchase.getOriginalJson();
        final String sig = rec.purchase.getSignature();
        if (key == null || json == null || sig == null) {
            return false;
        }
        try {
            final PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            final Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(sig, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only in-app products (promos among them) can be consumed; subscriptions cannot.
     */
    public static boolean canConsume(PurchaseRecord rec) {
        if ("inapp".equals(rec.sku)) {
            return true;
        }
        synchronized (BillingManager.class) {
            return promoSkus != null && promoSkus.contains(rec.getPurchaseData());
        }
    }

    /**
     * Errors are reported only from a debuggable build.
     */
    public static boolean shouldLogErrors(Context ctx) {
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Runs the request now when connected; otherwise queues it and connects.
     */
    public final void executeRequest(Request request) {
        synchronized (this) {
            if (!ready) {
                pending.add(request);
                if (!connecting) {
                    connecting = true;
                    busy = true;
                    connectTimestamp = System.currentTimeMillis();
                    TaskRunner.runImmediately(new BillingConnectionTask(this));
                }
                return;
            }
        }
        request.run();
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        synchronized (this) {
            connecting = false;
            ready = BillingUtils.isOk(result);
        }
        reportResult(result, 1);
        notifyConnectionResult(result);
    }

    @Override
    public final void onBillingServiceDisconnected() {
        synchronized (this) {
            connecting = false;
            ready = false;
        }
    }

    /**
     * Hands the queued requests on: each runs against the client when connected, else gets the
     * failure.
     */
    public final void notifyConnectionResult(BillingResult result) {
        final ArrayList<Request> requests;
        synchronized (this) {
            busy = false;
            requests = new ArrayList<Request>(pending);
            pending.clear();
        }
        for (Request request : requests) {
            request.run();
        }
    }

    public final BillingResult buildErrorResult(Throwable e) {
        return BillingUtils.buildBillingResult(context, BillingClient.BillingResponseCode.ERROR, String.valueOf(e));
    }

    /**
     * The last result seen, or OK when there is none yet.
     */
    public final BillingResult currentResult() {
        final BillingResult result = lastResult;
        return result != null ? result : BillingUtils.buildBillingResult(context, BillingClient.BillingResponseCode.OK, "");
    }

    /**
     * Why a request could not run: the last failure, or a lost connection when the last result
     * was OK.
     */
    public final BillingResult failureResult() {
        final BillingResult result = currentResult();
        return !BillingUtils.isOk(result) ? result : BillingUtils.buildBillingResult(context,
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing service is not connected");
    }

    /**
     * Keeps the result as the last one and logs a failure; step names the request that gave it.
     */
    public final void reportResult(BillingResult result, int step) {
        lastResult = result;
        if (!BillingUtils.isOk(result) && BaseApp.isCreated()) {
            BaseApp.getInstance().logMessage("IAB: step " + step + ", " +
                    BillingUtils.describeResponseCode(result.getResponseCode()) + ": " + result.getDebugMessage());
        }
    }

    public final void queryPurchases(BillingClient client, String productType, unnamed.PurchaseListener listener) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                listener::onPurchasesUpdated);
    }

    /**
     * Wraps purchases as records, typed from skuStore (in-app when unknown), and acknowledges the
     * purchased ones not yet acknowledged.
     */
    public final ArrayList<PurchaseRecord> toRecords(List<Purchase> purchases) {
        final ArrayList<PurchaseRecord> records = new ArrayList<PurchaseRecord>();
        if (purchases == null) {
            return records;
        }
        for (Purchase purchase : purchases) {
            final String type = skuStore.get(BillingUtils.getFirstSku(purchase));
            records.add(new PurchaseRecord(type != null ? type : "inapp", purchase));
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), new ResultCallback(this));
            }
        }
        return records;
    }

    /**
     * Result of a purchase flow: new purchases join the singleton's records and the waiting
     * listener gets the answer.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        reportResult(result, 2);
        final ArrayList<PurchaseRecord> records = toRecords(purchases);
        owner.addPurchases(records);
        owner.answerPurchase(result, records);
    }

    /**
     * Product details by product id, as last queried.
     */
    public static final class ProductCache {
        public final HashMap<String, ProductInfo> products = new HashMap<String, ProductInfo>();

        public final synchronized ProductInfo find(String sku) {
            return products.get(sku);
        }

        public final synchronized void put(ProductInfo product) {
            products.put(product.productId, product);
        }
    }

    /**
     * A request run against the connected client, or answered with the failure when it is not.
     */
    public abstract static class Request implements Runnable {
        public final BillingManager manager;

        protected Request(BillingManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            if (manager.ready && !manager.disposed) {
                try {
                    execute(manager.billingClient);
                } catch (Exception e) {
                    fail(manager.buildErrorResult(e));
                }
            } else {
                fail(manager.failureResult());
            }
        }

        public abstract void execute(BillingClient client);

        public abstract void fail(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseResult(BillingResult result, PurchaseRecord purchase);
    }

    public interface PurchaseHistoryListener {
        void onPurchaseHistory(BillingResult result, List<PurchaseHistoryRecord> purchases);
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(BillingResult result, List<PurchaseRecord> purchases);
    }

    public interface ProductDetailsListener {
        void onProductDetails(BillingResult result, List<ProductInfo> products);
    }
}
