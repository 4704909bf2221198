package com.lorsaza.gphone.base.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.AnalyticsTracker;
import unnamed.NativeAdHolder;

/**
 * The layout's banner container (ad_container, ad_container_top): the banner manager centres its
 * ad views in it. It keeps the window, tracker and controller that set it up.
 */
public class blAdMobContainerView extends RelativeLayout {
	public Activity hostActivity;
	public AnalyticsTracker tracker;
	public NativeAdHolder adController;

	public blAdMobContainerView(Context context) {
		super(context);
	}

	public blAdMobContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
