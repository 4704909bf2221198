package com.lorsaza.gphone.base.NativeAds.NativeBanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import unnamed.AdController;

/**
 * A banner that shows a native ad: on load it puts a NativeAdView holding the ad's headline in
 * itself, so the banner manager finds a filled view. ucn, when given, is the ad unit to load in
 * place of the queued one; theme "light_theme" gives dark text on white.
 */
public class blAdMobNativeBannerAdView extends RelativeLayout implements AdController {
	public final String ucn;
	public final String theme;
	public NativeAd nativeAd;
	public NativeAdView adView;

	public blAdMobNativeBannerAdView(Activity activity, String ucn, String theme) {
		super(activity);
		this.ucn = ucn;
		this.theme = theme;
	}

	@Override
	public void LoadAd(Context context, String adId, int width, int height, AdListener listener) {
		final String unitId = TextUtils.isEmpty(ucn) ? adId : ucn;
		AdLoader loader = new AdLoader.Builder(context, unitId).forNativeAd(ad -> {
			Destroy();
			nativeAd = ad;
			final boolean light = "light_theme".equals(theme);
			NativeAdView view = new NativeAdView(getContext());
			view.setBackgroundColor(light ? Color.WHITE : Color.BLACK);
			TextView headline = new TextView(getContext());
			headline.setTextColor(light ? Color.BLACK : Color.WHITE);
			headline.setText(ad.getHeadline());
			view.addView(headline);
			view.setHeadlineView(headline);
			view.setNativeAd(ad);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height > 0 ? height : LayoutParams.WRAP_CONTENT));
			adView = view;
		}).withAdListener(listener).build();
		loader.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void Pause() {
	}

	@Override
	public void Resume() {
	}

	@Override
	public void Destroy() {
		if (adView != null) {
			removeView(adView);
			adView.destroy();
			adView = null;
		}
		if (nativeAd != null) {
			nativeAd.destroy();
			nativeAd = null;
		}
	}
}
