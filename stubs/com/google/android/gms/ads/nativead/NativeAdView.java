// Stand-in for the unserved Google Mobile Ads SDK: serves no ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that remembers which child shows which part of the ad.
 */
public class NativeAdView extends FrameLayout {
    private View iconView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View priceView;
    private View starRatingView;
    private View imageView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(final Context context) {
        super(context);
    }

    public NativeAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(final View view) {
        iconView = view;
    }

    public void setHeadlineView(final View view) {
        headlineView = view;
    }

    public void setBodyView(final View view) {
        bodyView = view;
    }

    public void setCallToActionView(final View view) {
        callToActionView = view;
    }

    public void setPriceView(final View view) {
        priceView = view;
    }

    public void setStarRatingView(final View view) {
        starRatingView = view;
    }

    public void setImageView(final View view) {
        imageView = view;
    }

    public void setMediaView(final MediaView view) {
        mediaView = view;
    }

    /**
     * Only stores the ad; the SDK also binds it to the registered asset views to track clicks and
     * impressions.
     */
    public void setNativeAd(final NativeAd ad) {
        nativeAd = ad;
    }

    public void destroy() {
        nativeAd = null;
    }
}
