/*
 * Wraps a billing Purchase with its sku, supplying a stable order id, readable state names and a
 * log-friendly string. When the purchase has no order id, the constructor derives one from the
 * purchase time, and getOrderId prefers it.
 */
package unnamed;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.billingclient.api.Purchase;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class PurchaseRecord {
    public final String sku;
    public final Purchase purchase;
    public final String generatedOrderId;

    public PurchaseRecord(String sku, Purchase purchase) {
        super();
        this.sku = sku;
        this.purchase = purchase;

        String orig = purchase.getOrderId();
        // Empty ids are normalised to null, so both null and empty take the derived-id path.
        String id = TextUtils.isEmpty(orig) ? null : orig;
        if (TextUtils.isEmpty(id)) {
            // no order id: derive one from the purchase time
            long mills = purchase.getPurchaseTime();
            // The pattern uses kk (hour 1-24) in UTC; a purchase time of 0 ms gives
            // PMT.1970-0101-2400-00000.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMdd-kkmm-ssSSS",
                    Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            id = "PMT." + sdf.format(mills);
            this.generatedOrderId = id;
        } else {
            this.generatedOrderId = null;
        }
    }

    public static String purchaseStateName(int state) {
        switch (state) {
            case Purchase.PurchaseState.PENDING:
                return "PENDING";
            case Purchase.PurchaseState.PURCHASED:
                return "PURCHASED";
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return "UNSPECIFIED_STATE";
        }
        // Any other state, for example 7, is passed to StringUtils.concatAll as UNKNOWN(, 7, ).
        return StringUtils.concatAll("UNKNOWN(", state, ")");
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality looks only at the wrapped Purchase; two records with different sku but equal
        // purchases are equal.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PurchaseRecord)) {
            return false;
        }
        Purchase sPurchase = ((PurchaseRecord) obj).purchase;
        return purchase.equals(sPurchase);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The date uses the BaseApp instance as context and shows date, time and year in
        // abbreviated form; a null original JSON prints as {}.
        builder.append(purchaseStateName(purchase.getPurchaseState()))
                .append("(").append(sku).append(") ")
                .append(DateUtils.formatDateTime(BaseApp.getInstance(),
                purchase.getPurchaseTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL))
                .append(" ");
        String data = purchase.getOriginalJson();
        builder.append(data != null ? data : "{}");
        return builder.toString();
    }

    public final String getPurchaseData() {
        // Returns the first sku reported by BillingUtils for the purchase, or the text nil when
        // there is none.
        String data = BillingUtils.getFirstSku(purchase);
        if (data == null) {
            data = "nil";
        }
        return data;
    }

    public final boolean isPurchased() {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    public final String getOrderId() {
        // A derived id wins; otherwise the purchase's own id is used, with nil for null or empty.
        String orderId = generatedOrderId;
        if (orderId != null) {
            return orderId;
        }

        String orig = purchase.getOrderId();
        orderId = TextUtils.isEmpty(orig) ? null : orig;
        if (orderId == null) {
            orderId = "nil";
        }
        return orderId;
    }
}
