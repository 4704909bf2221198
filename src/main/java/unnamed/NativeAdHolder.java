/*
 * Runs a banner area for an activity. initAds starts Mobile Ads once per process, and showBanner
 * fills holder.adQueue with entries and asks holder to load the next ad into container. pause,
 * resume and destroy pass on to the AdView and custom ad held by holder, if present, and ignore
 * their errors. After destroy clears holder and container, showBanner returns early.
 * ShowBannerOnResume calls showBanner with its stored config.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.MutableObjectLongMap;

import com.lorsaza.gphone.ap.wnd.AboutWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.NativeAds.NativeBanner.blAdMobNativeBannerAdView;
import com.lorsaza.gphone.base.ad.blAdMobContainerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

public abstract class NativeAdHolder {
	public interface AdConfig {}

	public static volatile boolean initialized;
	public AdBannerManager holder = null;
	public blAdMobContainerView container = null;

	public NativeAdHolder() {}

	/**
	 * Returns false when BaseApp reports the main process. Otherwise the first caller sets
	 * initialized under the class lock and calls MobileAds.initialize. That caller gets false if
	 * initialize throws, but later callers get true at once either way.
	 */
	public static boolean initAds() {
		boolean ok = false;
		BaseApp app = BaseApp.getInstance();
		if (app.isMainProcess()) {
			return false;
		}

		synchronized (NativeAdHolder.class) {
			if (initialized) {
				return true;
			}
			// The flag is set before initialize runs, so two threads can't both start
			// initialization.
			initialized = true;
		}

		try {
			AdsInitListener listener = new AdsInitListener();
			MobileAds.initialize(app, listener);
			ok = true;
		} catch (Throwable e) {
			/* ignore */
		}
		return ok;
	}

	/**
	 * Each removal is wrapped in its own try, so a failing view still lets the rest of holder be
	 * cleared and nulled.
	 */
	public final void destroy() {
		AdBannerManager holder = this.holder;
		if (holder != null) {
			AdView adView = holder.adView;
			if (adView != null) {
				try {
					ViewGroup adContainer = holder.container;
					if (adContainer != null) {
						adContainer.removeView(adView);
					}
					holder.adView.destroy();
				} catch (Throwable e) {
					/* ignore */
				}
				holder.adView = null;
			}
			AdController customAd = holder.customAd;
			if (customAd != null) {
				try {
					ViewGroup adContainer = holder.container;
					if (adContainer != null && customAd instanceof View) {
						adContainer.removeView((View)customAd);
					}
					holder.customAd.Destroy();
				} catch (Throwable e) {
					/* ignore */
				}
				holder.customAd = null;
			}
			holder.container = null;
			holder.adUnitIds = null;
			// The queue is emptied so no pending entry is loaded after destroy.
			holder.adQueue.items.clear();
		}
		this.holder = holder = null;
		this.container = null;
	}

	public final void pause() {
		AdBannerManager holder = this.holder;
		if (holder != null) {
			BaseAdView adView = holder.adView;
			if (adView != null) {
				try {
					adView.pause();
				} catch (Throwable e) {
					/* ignore */
				}
			}
			AdController customAd = holder.customAd;
			if (customAd != null) {
				try {
					customAd.Pause();
				} catch (Throwable e) {
					/* ignore */
				}
			}
		}
	}

	public final void resume() {
		AdBannerManager holder = this.holder;
		if (holder != null) {
			BaseAdView adView = holder.adView;
			if (adView != null) {
				try {
					adView.resume();
				} catch (Throwable e) {
					/* ignore */
				}
			}
			AdController customAd = holder.customAd;
			if (customAd != null) {
				try {
					customAd.Resume();
				} catch (Throwable e) {
					/* ignore */
				}
			}
		}
	}

	/**
	 * Only works once initAds succeeds and both holder and container are set. config must be an
	 * AdVisibilityController.SetupFragment, or the cast below throws.
	 */
	public final void showBanner(Activity activity, AdConfig config) {
		if (!initAds()) {
			return;
		}

		AdBannerManager holder = this.holder;
		if (holder == null) {
			return;
		}

		blAdMobContainerView adList = container;
		if (adList == null) {
			return;
		}

		AdVisibilityController.SetupFragment fragment = (AdVisibilityController.SetupFragment)config;
		AnalyticsTracker tracker = AnalyticsTracker.Holder.INSTANCE;
		adList.hostActivity = fragment.hostActivity;
		adList.tracker = tracker;
		// Disabling CHANGE_APPEARING and CHANGE_DISAPPEARING keeps the animations for views that
		// are added or removed, but stops siblings from animating when they shift.
		LayoutTransition transition = new LayoutTransition();
		transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
		transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		adList.setLayoutTransition(transition);
		View textAd = adList.findViewById(R.id.bl_my_banner_text_ad);
		if (textAd != null) {
			textAd.setOnClickListener(new PrefClickListener(fragment, activity));
		}

		ArrayList _items = new ArrayList();
		boolean isAboutWnd = activity instanceof AboutWnd;
		if (!isAboutWnd && !(activity instanceof PrefWnd)) {
		}
		// AboutWnd skips the per-class throttle. For example, a class shown at 1000 is skipped at
		// 50000, because 50000 < 61000 and the map is left unchanged. At 61000 it is added and
		// that time is recorded. A class not yet in the map gets 0 and passes.
		addOnce: {
			if (!isAboutWnd) {
				// 每次显示后的 1 分钟内不再显示
				Class<?> wndClass = activity.getClass();
				long now = System.currentTimeMillis();
				MutableObjectLongMap map = AdVisibilityController.activityDelays;
				if (now < map.getOrDefault(wndClass, 0L) + 60000) {
					break addOnce;
				}
				map.set(wndClass, now);
			}
			_items.add(new NamedFlag("", true));
		}

		if (AdVisibilityController.shouldShowAds(activity)) {
			Point sz = new Point();
			DisplayUtils.getWindowSize(activity, sz);
			sz.set(DisplayUtils.pxToDp(sz.x), DisplayUtils.pxToDp(sz.y));
			// The native banner is only added when the window is at least 500 dp tall. Its height
			// is the panel dimension in dp, raised to at least 80. For example, 60 becomes 80.
			if (sz.y >= 500) {
				int npHeight = DisplayUtils.pxToDp(activity.getResources().getDimensionPixelSize(R.dimen.bl_more_apps_panel_height));
				if (npHeight < 80) {
					npHeight = 80;
				}

				FirebaseRemoteConfigWrapper frc = DeviceUtils.initAndFetchRemoteConfig();
				FirebaseRemoteConfig remoteConfig = frc.remoteConfig;
				String ucn;
				// ucn stays null when remote config is missing, not ready, or throws on getString.
				if (remoteConfig != null && frc.ready) {
					try {
						ucn = remoteConfig.getString("ucn");
					} catch (Throwable e) {
						ucn = null;
					}
				} else {
					ucn = null;
				}
				blAdMobNativeBannerAdView nativeBanner = new blAdMobNativeBannerAdView(activity, ucn, "light_theme");
				_items.add(new BannerSlot(nativeBanner, -1, npHeight));
			}
		}
		_items.add(new StringBooleanPref("", true));

		// The queue is replaced as a whole, then holder starts loading from its first entry into
		// adList.
		ItemListHolder ll = holder.adQueue;
		ll.items.clear();
		ll.items.addAll(_items);
		_items.clear();
		holder.loadNextAd(activity, adList, null);
	}

	public static final class ShowBannerOnResume extends ActivityTask {
		public static volatile boolean enabled = true;
		public final NativeAdHolder owner;
		public final AdConfig config;

		public ShowBannerOnResume(Activity activity, AdVisibilityController.SetupFragment config, NativeAdHolder owner) {
			super(activity);
			this.config = config;
			this.owner = owner;
		}

		@Override
		public final void runOnActivity(Activity activity) {
			owner.showBanner(activity, config);
		}
	}
}
