// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stays empty: each load ends in a no-fill error to the listener.
 */
public abstract class BaseAdView extends ViewGroup {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean destroyed;

    protected BaseAdView(final Context context) {
        super(context);
    }

    public void setAdListener(final AdListener listener) {
        adListener = listener;
    }

    public void setAdSize(final AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(final String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Loads with no ad size or unit id set, unlike the SDK, which then throws
     * IllegalStateException.
     */
    public void loadAd(final AdRequest request) {
        LoadAdError.postNoFill(error -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    }
}
