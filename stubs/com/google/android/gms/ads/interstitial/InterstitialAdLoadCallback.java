// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(final InterstitialAd ad) {
    }

    public void onAdFailedToLoad(final LoadAdError error) {
    }
}
