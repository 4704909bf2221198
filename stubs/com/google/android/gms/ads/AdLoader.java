// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Each load ends in a no-fill error to the listener; no native ad is ever handed on.
 */
public final class AdLoader {
    private final AdListener adListener;

    AdLoader(final Builder builder) {
        adListener = builder.adListener;
    }

    public void loadAd(final AdRequest request) {
        loadAds(request, 1);
    }

    public void loadAds(final AdRequest request, final int maxNumberOfAds) {
        LoadAdError.postNoFill(error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static final class Builder {
        AdListener adListener;

        public Builder(final Context context, final String adUnitId) {
        }

        public Builder forNativeAd(final NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(final AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(final NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
