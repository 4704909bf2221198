// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Never loaded here: load always answers no fill.
 */
public abstract class InterstitialAd {
    public static void load(final Context context, final String adUnitId, final AdRequest request,
            final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, null)));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
