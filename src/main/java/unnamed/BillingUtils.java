/*
 * Static helpers over Play Billing results and product data. They build and test results, turn
 * response codes into names for logs, read a purchase's first SKU, and read prices. For one-time
 * products the price comes from the one-time offer. For other products it comes from the first
 * pricing phase of the offer chosen by findDefaultOffer. getPriceMicros and getFormattedPrice pick
 * the same way, so the number and the shown text agree.
 */
package unnamed;

import android.content.Context;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Iterator;

public final class BillingUtils {
    public static BillingResult buildBillingResult(Context context, int resultCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(resultCode).setDebugMessage(debugMessage).build();
    }

    /**
     * Known codes map to fixed names, and any other code is wrapped; for example, 9 gives
     * "UNKNOWN(9)".
     */
    public static String describeResponseCode(int code) {
        switch (code) {
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            case 12:
                return "NETWORK_ERROR";
            default:
                return StringUtils.concat("UNKNOWN(", code, ")");
        }
    }

    public static String getFirstSku(Purchase purchase) {
        ArrayList skus = purchase.getSkus();
        // Returns null when the purchase lists no SKUs, and the first SKU otherwise.
        return skus.size() >= 1 ? (String) skus.get(0) : null;
    }

    public static long getPriceMicros(ProductInfo productDetails) {
        long micros = 0;
        // Only the type "inapp" reads the one-time offer; every other type is treated as a
        // subscription.
        if ("inapp".equals(productDetails.productType)) {
            ProductInfo.OneTimeOffer oneTimeOffer = productDetails.getOneTimeOffer();
            if (oneTimeOffer != null) {
                return oneTimeOffer.priceMicros;
            }
        } else {
            ArrayList subscriptionOffers = productDetails.subscriptionOffers;
            if (subscriptionOffers != null) {
                // Takes the first pricing phase of the default offer; an empty phase list throws
                // here.
                Object obj = findDefaultOffer(subscriptionOffers).pricingPhases.phases.get(0);
                micros = ((ProductInfo.PricingPhase) obj).priceMicros;
                return micros;
            }
        }
        // Missing offer data gives 0, the same value a zero price would give.
        return 0;
    }

    public static boolean isOk(BillingResult billingResult) {
        // Code 0 is the one describeResponseCode names "OK".
        return billingResult.getResponseCode() == 0;
    }

    // Prefers the offer without an offer id (the base plan), otherwise the first one
    public static ProductInfo.SubscriptionOffer findDefaultOffer(ArrayList subscriptionOfferDetailsList) {
        Iterator iterator = subscriptionOfferDetailsList.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            ProductInfo.SubscriptionOffer subscriptionOfferDetails = (ProductInfo.SubscriptionOffer) obj;
            if (subscriptionOfferDetails.offerId == null) {
                return subscriptionOfferDetails;
            }
        }
        // Reached only when every offer has an id. An empty list throws
        // IndexOutOfBoundsException here.
        return (ProductInfo.SubscriptionOffer) subscriptionOfferDetailsList.get(0);
    }

    /**
     * Picks the same offer and phase as getPriceMicros, so the shown price matches it. Returns
     * null when the offer data is null.
     */
    public static String getFormattedPrice(ProductInfo productDetails) {
        if ("inapp".equals(productDetails.productType)) {
            ProductInfo.OneTimeOffer oneTimeOffer = productDetails.getOneTimeOffer();
            return oneTimeOffer != null ? oneTimeOffer.formattedPrice : null;
        }
        ArrayList subscriptionOffers = productDetails.subscriptionOffers;
        if (subscriptionOffers == null) {
            return null;
        }
        Object obj = findDefaultOffer(subscriptionOffers).pricingPhases.phases.get(0);
        return ((ProductInfo.PricingPhase) obj).formattedPrice;
    }

}
