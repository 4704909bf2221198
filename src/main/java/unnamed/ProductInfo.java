/*
 * Copies one billing product's details into plain holders, all in the constructor: a one-time
 * offer when there is one, and each subscription offer with its pricing phases in the order the
 * library lists them. Either part is null when the product has none of that kind.
 */
package unnamed;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's details of one product, copied from the billing client's ProductDetails. The
 * original is kept in details, which a purchase flow needs.
 */
public final class ProductInfo {
    public final ProductDetails details;
    public final String productId;
    public final String productType;
    public final OneTimeOffer oneTimeOffer;
    public final ArrayList<SubscriptionOffer> subscriptionOffers;

    public ProductInfo(ProductDetails details) {
        this.details = details;
        this.productId = details.getProductId();
        this.productType = details.getProductType();
        final ProductDetails.OneTimePurchaseOfferDetails oneTime = details.getOneTimePurchaseOfferDetails();
        // Null when the library reports no one-time offer details.
        this.oneTimeOffer = oneTime == null ? null : new OneTimeOffer(oneTime.getFormattedPrice(),
                oneTime.getPriceAmountMicros(), oneTime.getPriceCurrencyCode());
        final List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
        // A null list from the library stays null here rather than becoming empty, so readers must
        // null-check subscriptionOffers; an empty list from the library gives an empty ArrayList.
        if (offers == null) {
            this.subscriptionOffers = null;
        } else {
            this.subscriptionOffers = new ArrayList<SubscriptionOffer>();
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                final PricingPhases phases = new PricingPhases();
                // Phases are added in the library's order, so their positions in phases match the
                // order of the product's pricing phase list.
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    phases.phases.add(new PricingPhase(phase.getFormattedPrice(),
                            phase.getPriceAmountMicros(), phase.getPriceCurrencyCode()));
                }
                subscriptionOffers.add(new SubscriptionOffer(offer.getOfferId(), offer.getOfferToken(), phases));
            }
        }
    }

    public final OneTimeOffer getOneTimeOffer() {
        return oneTimeOffer;
    }

    public static final class OneTimeOffer {
        public final String formattedPrice;
        /**
         * Price in micro-units of the currency: 1990000 means 1.99, the amount that formattedPrice
         * holds as display text.
         */
        public final long priceMicros;
        public final String currencyCode;

        public OneTimeOffer(String formattedPrice, long priceMicros, String currencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }
    }

    /**
     * offerId is null for a base plan; offerToken is what a purchase flow of this offer needs.
     */
    public static final class SubscriptionOffer {
        public final String offerId;
        public final String offerToken;
        public final PricingPhases pricingPhases;

        public SubscriptionOffer(String offerId, String offerToken, PricingPhases pricingPhases) {
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }
    }

    public static final class PricingPhases {
        /**
         * Starts empty and is filled by the ProductInfo constructor after the PricingPhases object
         * is made.
         */
        public final ArrayList<PricingPhase> phases = new ArrayList<PricingPhase>();
    }

    public static final class PricingPhase {
        public final String formattedPrice;
        /**
         * Same micro-unit scale as OneTimeOffer.priceMicros, e.g. 4990000 for 4.99.
         */
        public final long priceMicros;
        public final String currencyCode;

        public PricingPhase(String formattedPrice, long priceMicros, String currencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }
    }
}
