/*
 * Loads one banner ad at a time into a caller-supplied container, either an AdMob AdView sized
 * from the screen or a custom AdController view, and works through a queue of fallback ads when
 * loading fails. loadAd attaches the view and a WeakAdListener. The listener's onAdLoaded finds
 * the attached ad view, turns off focus inside it, records which ad network filled it and clears
 * the queue. Its onAdFailedToLoad removes and destroys the view and, for error codes 3 or 9, calls
 * loadNextAd to take the next queued entry. The container, current views, keyword rows and queue
 * sit in public fields that these callbacks read back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.UUID;

public final class AdBannerManager {
	/**
	 * Forwards ad events to the manager without keeping it alive.
	 */
	public static final class WeakAdListener extends AdListener {
		/**
		 * Callbacks read every manager field through this reference and return at once if it has
		 * been cleared.
		 */
		public final WeakReference<AdBannerManager> owner;
		
		public WeakAdListener(AdBannerManager owner){
			this.owner = new WeakReference<>(owner);
		}

		/**
		 * Walks the view tree depth first, looking only at ViewGroup children, since plain leaf
		 * views are skipped. A match anywhere below the given container returns true; the
		 * container's own class is not checked.
		 */
		public static boolean hasGoogleAd(ViewGroup container){
			final String googleClass = AdView.class.getName();
			final String nativeClass = NativeAdView.class.getName();
			int count = container.getChildCount();
			for (int i = 0; i < count; ++i){
				final View child = container.getChildAt(i);
				if (!(child instanceof ViewGroup)){
					continue;
				}
				final String clsName = child.getClass().getName();
				if (clsName.startsWith("com.google.android.gms.ads.internal.") || clsName.equals(googleClass) || clsName.equals(
						nativeClass) || clsName.endsWith("blAdMobNativeBannerAdView") || clsName.equals("com.google.ads.AdView")){
					return true;
				}
				if (hasGoogleAd((ViewGroup)child)){
					return true;
				}
			}
			return false;
		}
		/**
		 * Returned when no known network's view is found; onAdLoaded then falls back to
		 * hasGoogleAd and records 1 if that succeeds.
		 */
		private static final int AD_UNKNOWN = 99;
		/**
		 * Returns the id (2 to 7) of the first third-party ad network whose view is found,
		 * or AD_UNKNOWN.
		 */
		public static int detectAdNetwork(ViewGroup container){
			int count = container.getChildCount();
			for (int i = 0; i < count; ++i){
				final View child = container.getChildAt(i);
				if (!(child instanceof ViewGroup)){
					continue;
				}
				final String clsName = child.getClass().getName();
				if (clsName.startsWith("com.millennialmedia.")){
					return 2;
				}
				if (clsName.startsWith("com.inmobi.")){
					return 3;
				}
				if (clsName.startsWith("com.vpon.")){
					return 4;
				}
				if (clsName.startsWith("com.smaato.")){
					return 5;
				}
				if (clsName.startsWith("com.facebook.")){
					return 6;
				}
				if (clsName.startsWith("com.mopub.")){
					return 7;
				}
				int rvt;
				// A child's own class is checked before descending into it, so the outermost match
				// along the first matching branch wins.
				if ((rvt = detectAdNetwork((ViewGroup)child)) != AD_UNKNOWN){
					return rvt;
				}
			}
			return AD_UNKNOWN;
		}
		/**
		 * Clears focusability on the group and, recursively, on every descendant; a null group or
		 * a null child is skipped.
		 */
		public static void disableFocus(ViewGroup group){
			if (group == null){
				return;
			}
			group.setFocusable(false);
			final int count = group.getChildCount();
			for (int i = 0; i < count; ++i){
				final View child = group.getChildAt(i);
				if (child == null){
					continue;
				}
				if (child instanceof ViewGroup){
					disableFocus((ViewGroup)child);
				} else {
					child.setFocusable(false);
				}
			}
		}
		@Override
		public final void onAdLoaded(){
			final AdBannerManager my = owner.get();
			if (my == null){
				return;
			}
			ViewGroup adView = null;
			int adNetwork = 0;
			// Only the first child with that id is removed; the loop stops after removeViewAt, so
			// the shifted indexes are never read.
			if (my.container != null){
				final int count = my.container.getChildCount();
				for (int i = 0; i < count; ++i){
					final View vw = my.container.getChildAt(i);
					if (vw == null){
						continue;
					}
					if (vw.getId() == R.id.bl_my_banner_text_ad){
						my.container.removeViewAt(i);
						break;
					}					
				}
			}
			if (my.container != null){
				final String googleClass = AdView.class.getName();
				int count = my.container.getChildCount();
				for (int i = 0; i < count; ++i){
					final View child = my.container.getChildAt(i);
					if (!(child instanceof ViewGroup)){
						continue;
					}
					final String clsName = child.getClass().getName();
					// Only direct children of the container are compared here, and the first match
					// is used.
					if (clsName.equals(googleClass) || clsName.endsWith("blAdMobNativeBannerAdView") || clsName.equals("com.google.ads.AdView")){
						adView = (ViewGroup)child;
						break;
					}
				}
			}
			// The banner and the custom ad are both made visible only inside this branch, so a
			// custom ad stays GONE unless an AdView-like child with content is found.
			if (adView != null && adView.getChildCount() != 0){
				disableFocus(adView);
				adNetwork = detectAdNetwork(adView);
				if (adNetwork == AD_UNKNOWN && hasGoogleAd(adView)){
					adNetwork = 1; // Google
				}
				if (my.adView != null){
					my.adView.setVisibility(View.VISIBLE);
				}
				if (my.customAd != null){
					if (my.customAd instanceof View){
						((View)my.customAd).setVisibility(View.VISIBLE);
						disableFocus((ViewGroup)my.customAd);
					}
				}
			}
			if (adNetwork != AD_UNKNOWN){
				switch (adNetwork){
				default:
					break;
				}
			}
			my.adNetwork = adNetwork;
			// A successful load discards every remaining fallback entry.
			my.adQueue.items.clear();
		}
		@Override
		public final void onAdFailedToLoad(LoadAdError code){
			final AdBannerManager my = owner.get();
			if (my == null){
				return;
			}
			// Reset first, so a failure always leaves 0, whatever the last load recorded.
			my.adNetwork = 0;
			if (my.container != null){
				try {
					if (my.adView != null){
						my.container.removeView(my.adView);
						my.adView.destroy();
						my.adView = null;
					}
					if (my.customAd != null){
						if (my.customAd instanceof View){
							my.container.removeView((View)my.customAd);
						}
						my.customAd.Destroy();
						my.customAd = null;
					}
				} catch (Throwable ignored){
				}
				// Only error codes 3 and 9 move on to the next queued ad.
				if (my.adQueue.items.size() > 0){
					if (code.getCode() == 3 || code.getCode() == 9){
						my.loadNextAd(my.container.getContext(), my.container, my.adUnitIds);
					} else {
						my.adQueue.items.clear();
					}
				}
			}
		}
		@Override
		public final void onAdClicked(){
		}
		@Override
		public final void onAdOpened(){
		}
	}
	
	/**
	 * FIFO of PrefBase entries consumed by loadNextAd; emptied on any successful load or on a
	 * failure whose code is not 3 or 9.
	 */
	public final ItemListHolder adQueue = new ItemListHolder();
	/**
	 * Set by each loadAd call and reused by the failure callback for retries.
	 */
	public ViewGroup container;
	public AdView adView;
	/**
	 * At most one of adView and customAd is set by a loadAd call: network 0 sets adView and clears
	 * customAd, and network 1 with a ViewGroup does the reverse.
	 */
	public AdController customAd;
	/**
	 * Each row is a list of keywords; loadAd adds one randomly chosen row to the request.
	 */
	public String[][] adUnitIds;
	/**
	 * Ad network of the last loaded ad, 0 if none was detected.
	 */
	public int adNetwork = 0;
	
	/**
	 * Width in dp comes from the display metrics, and the height cap from the application
	 * resources' screen height. Bands: above 655 scale as 728x90, 633 to 655 fixed 81, 527 to 632
	 * scale as 468x60, 433 to 526 fixed 68, otherwise scale as 320x50. The result is capped at
	 * min(90, 15% of screen height), then raised to at least 50. Example: 1080 px at density 2.625
	 * gives 411 dp, round(411/320*50)=64, and the cap min(90,127)=90, so the result is 411x64.
	 */
	public static AdSize getAdSize(Context c){
		final Display display = DisplayUtils.getDisplay(c);
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int adWidthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		int adWidth = (int)(adWidthPixels / density);
		AdSize bannerAdSize = AdSize.BANNER;
		Context app = c.getApplicationContext();
		if (app == null){
			app = c;
		}
		Resources res = app.getResources();
		DisplayMetrics dm;
		int rvt;
		if (res != null && (dm = res.getDisplayMetrics()) != null && res.getConfiguration() != null){
			rvt = Math.round(dm.heightPixels / dm.density);
		} else {
			rvt = -1;
		}
		if (rvt == -1){
			bannerAdSize = AdSize.INVALID;
		} else {
			int bannerMaxHeight = Math.min(90, Math.round(0.15f * rvt));
			int bannerHeight;
			if (adWidth > 655){
				bannerHeight = Math.round((float) adWidth / 728.0f * 90.0f);
			} else if (adWidth > 632){
				bannerHeight = 81;
			} else if (adWidth > 526){
				bannerHeight = Math.round((float) adWidth / 468.0f * 60.0f);
			} else if (adWidth > 432){
				bannerHeight = 68;
			} else {
				bannerHeight = Math.round((float) adWidth / 320.0f * 50.0f);
			}
			if (bannerHeight > bannerMaxHeight){
				bannerHeight = bannerMaxHeight;
			}
			// Applied after the cap, so a short screen still gets 50: height 300 dp gives cap 45,
			// yet the result is 50.
			if (bannerHeight < 50){
				bannerHeight = 50;
			}
			bannerAdSize = new AdSize(adWidth, bannerHeight);
		}
		bannerAdSize.isAdaptive = true;
		return bannerAdSize;
	}

	/**
	 * adNetwork 1 loads the custom ad, 0 loads an AdMob banner.
	 */
	@SuppressLint("MissingPermission")
	public final void loadAd(final Context context, ViewGroup container, final String adId,
						int adNetwork, boolean adaptiveBanner, boolean isFreeVar,
						AdController customAd, int width, int height, String[][] adUnitIds){
		// Stores the container and keyword rows first, because the listener callbacks and retries
		// read them from these fields.
		this.container = container;
		this.adUnitIds = adUnitIds;
		AdRequest.Builder builder = new AdRequest.Builder();
		if (adUnitIds != null){
			// Math.random() is below 1, so idx ranges from 0 to length-1.
			int idx = (int)(Math.random() * adUnitIds.length);
			for (String kw: adUnitIds[idx]){
				builder.addKeyword(kw);
			}
		}
		try {
			if (adNetwork == 1){
				if (customAd instanceof ViewGroup){
					((ViewGroup)customAd).setVisibility(View.GONE);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							(width == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					container.addView((ViewGroup)customAd, lp);

					this.adView = null;
					this.customAd = customAd;
					customAd.LoadAd(context, adId, width, height, new WeakAdListener(this));
				}
				builder.build();
			} else if (adNetwork == 0){
				final AdView adView = new AdView(context);
				adView.setAdUnitId(adId);
				adView.setAdListener(new WeakAdListener(this));
				if (adaptiveBanner){
					adView.setAdSize(getAdSize(context));
					// Collapsible extras are only tried when a queued NamedFlag entry asked for it
					// and the context is an Activity.
					if (isFreeVar && context instanceof Activity){
						int collapseAt = 0;

						Activity aw = (Activity)context;
						View content = BaseActivity2.findContentView(aw);
						if (content != null){
							int[] cLoc = new int[2];
							content.getLocationInWindow(cLoc);
							int cTop = cLoc[1];
							int cBottom = cTop + content.getHeight();
							int cHeight = content.getHeight();

							int[] bLoc = new int[2];
							container.getLocationInWindow(bLoc);
							int bTop = bLoc[1];
							int bHeight = container.getHeight();

							// Requires both views to be laid out (non-zero heights) and the
							// banner's top to sit inside the content, with room for all but 16 dp
							// of its height. Top third gives "top", bottom third gives "bottom",
							// and the middle gives no extras. Example: content 0 to 1800 px gives
							// third 600, so a banner at 1650 px is placed at the bottom.
							if (cHeight > 0 && bHeight > 0 &&
									bTop >= cTop && bTop <= (cBottom - (bHeight - DisplayUtils.dpToPxInt(16)))){
								int third = cHeight / 3;
								if (bTop <= (cTop + third)){
									collapseAt = 1; // top
								} else if (bTop >= (cBottom - third)){
									collapseAt = 2; // bottom
								}
							}
						}

						if (collapseAt != 0){
							Bundle extras = new Bundle();
							extras.putString("collapsible", collapseAt == 1 ? "top" : "bottom");
							// A fresh id is made for every request.
							extras.putString("collapsible_request_id", UUID.randomUUID().toString());
							builder.addNetworkExtrasBundle(extras);
						}
					}
				} else {
					adView.setAdSize(AdSize.BANNER);
				}
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				// The view is attached before loading and only then stored in adView, so the
				// listener sees it as a container child.
				container.addView(adView, lp);
				adView.loadAd(builder.build());
				this.adView = adView;
				this.customAd = null;
			} else {
				builder.build();
			}
		} catch (Throwable ex){
		}
	}
	
	/**
	 * Takes the next ad from the queue and loads it.
	 * @return false if there was no ad to load
	 */
	public final boolean loadNextAd(Context context, ViewGroup container, String[][] adUnitIds){
		final PrefBase item;
		// Entries are taken from the front, so the queue is tried in insertion order.
		if (adQueue.items.size() == 0){
			item = null;
		} else {
			final ArrayList items = adQueue.items;
			if (items.isEmpty()){
				throw new NoSuchElementException("List is empty.");
			}
			item = (PrefBase)items.remove(0);
		}
		if (item == null){
			return false;
		}
		// StringBooleanPref and NamedFlag entries load an AdMob banner (network 0), and only a
		// NamedFlag enables the collapsible attempt. A BannerSlot loads its own custom ad (network
		// 1).
		if (item instanceof StringBooleanPref || item instanceof NamedFlag){
			loadAd(context, container, item.adId, 0, item.adaptive, item instanceof NamedFlag, null, 0, 0, adUnitIds);
		} else if (item instanceof BannerSlot){
			BannerSlot pair = (BannerSlot)item;
			loadAd(context, container, pair.adId, 1, pair.adaptive, false, pair.customAd, pair.width, pair.height, adUnitIds);
		}
		// Any other entry type is removed and still reports true without loading anything.
		return true;
	}
}
