/*
 * Loads and shows full-screen interstitial ads through the Mobile Ads SDK, keeping one loaded ad,
 * its load time and loading and showing flags. ShowOnResumeCallback pushes activities that act as
 * a Listener onto listeners and may start a load with this object as the load callback. The last
 * listener gets onStateChanged and onClosed. showAd checks a listener, a live window, an ad under
 * an hour old, session and spacing rules and the screen state before showing. It lowers the music
 * volume during the ad and restores it on dismissal.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;

/** 插屏广告的加载与显示 */
public abstract class InterstitialManager extends InterstitialAdLoadCallback {
	/**
	 * onStateChanged gets false after a fresh load, and true when ShowOnResumeCallback finds an ad
	 * already loaded.
	 */
	public interface Listener {
		void onClosed();
		void onStateChanged(boolean preloaded);
	}

	/**
	 * TrimMemoryListener reads this; while it is null, a memory trim does nothing.
	 */
	public static volatile ActivityDispatcher instance;
	/**
	 * This holds one ad at a time. It is cleared after show and on a memory trim, so an ad is
	 * shown at most once.
	 */
	public InterstitialAd ad = null;
	public boolean loading = false, showing = false;
	/**
	 * This is the wall-clock time of the last successful load. An ad older than 3600000 ms (one
	 * hour) counts as not loaded.
	 */
	public long loadTimeMillis;
	/**
	 * -1 means no volume is saved. Otherwise it is the music stream volume to restore when the ad
	 * is dismissed.
	 */
	public int savedVolume = -1;
	/**
	 * This is used as a stack: only the last entry counts as the current listener.
	 */
	public final ArrayList<Listener> listeners = new ArrayList<>();

	public InterstitialManager() {
		NativeAdHolder.initAds();

		BaseApp app = BaseApp.getInstance();
		if (app != null) {
			// This registers for memory trims so an idle ad can be released when no activity is
			// open.
			app.addCallback(new TrimMemoryListener());
		}
	}

	public static void preloadAd() {
		// Starts a coroutine on the global scope with the main-thread context. The work itself is
		// done in NotifyCheckListenersContinuation.
		DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.mainNowContext, null, new NotifyCheckListenersContinuation(2, null), 2);
	}

	@Override
	public final void onAdLoaded(InterstitialAd ad) {
		loading = false;
		this.ad = ad;
		loadTimeMillis = System.currentTimeMillis();
		Listener listener = currentListener();
		if (listener != null) {
			listener.onStateChanged(false);
		}
		preloadAd();
	}

	public final void removeListener(Listener listener) {
		final ArrayList<Listener> list = listeners;
		int index = -1;
		// The scan runs from the end, so a listener added more than once loses only its latest
		// entry.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) == listener) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			list.remove(index);
		}
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError adError) {
		loading = false;
		preloadAd();
	}

	public final Listener currentListener() {
		final ArrayList<Listener> list = listeners;
		int n = list.size();
		// Returns null when the list is empty, and every show path then stops.
		return n > 0 ? list.get(n - 1) : null;
	}

	public final void showIfAllowed(Activity activity) {
		if (!WindowUtils.IsWndInvalid(activity)) {
			showAd(activity, true, true);
		}
	}

	public final boolean showAd(final Activity activity, boolean checkSession, boolean checkForeground) {
		Listener listener = currentListener();
		if (listener == null) {
			return false;
		}

		if (showing) {
			return false;
		}

		if (WindowUtils.IsWndInvalid(activity)) {
			return false;
		}

		if (ad == null) {
			return false;
		}

		// loaded more than an hour ago
		if (loadTimeMillis <= System.currentTimeMillis() - 3600000) {
			return false;
		}

		LaunchFlags.instance.started.get();
		boolean noProUser = true;
		if (!noProUser && PrefWnd.getAppUseCount(activity) > 10) {
			// A break out of this labelled block skips the remaining checks, including the
			// five-minute spacing, and goes straight to showing.
			checks: {
				if (checkSession) {
					if (checkForeground) {
						// Check session count
						BaseApp app = BaseApp.getInstance();
						if (app != null) {
							app.loadSession();
							if (app.sessionCount >= 10) {
								app.loadSession();
								long avgSessionTime = app.averageSessionTime;
								long meanSessionTime = Math.max(30000, avgSessionTime);
								long foregroundTime = app.getForegroundTime();
								app.getForegroundTime();
								long foregroundAccumulated = app.foregroundAccumulated;
								if (foregroundTime > meanSessionTime) {
									if (foregroundAccumulated >= Math.max(60000, avgSessionTime)) {
										break checks;
									}
									return false;
								}
								// Example with an average of 45000: meanSessionTime is 45000 and
								// minTime is 30000. Foreground time of 50000 needs at least 60000
								// accumulated. Foreground time of 35000 with 32000 accumulated
								// shows the ad. Foreground time of 15000 is refused. Foreground
								// time of 25000 falls through to the spacing check.
								long minTime = (meanSessionTime * 2) / 3;
								if (foregroundTime >= minTime && foregroundAccumulated >= minTime) {
									break checks;
								}
								if (foregroundTime <= 20000) {
									return false;
								}
							}
						}
					}

					// 距上次显示太近了
					PrefixedStore iadStore = RemoteConfigHolder.AnalyticsInstance.instance.getStore("_AdmobIad");
					long lastShowTime = iadStore.getLong("lst");
					long nowTime = System.currentTimeMillis();
					long diff = nowTime - lastShowTime;
					// diff >= 0 means a stored time in the future, such as after the clock was set
					// back, does not block the show. 300000 ms is five minutes.
					if (diff >= 0 && diff < 300000 /* 5 mins */) {
						return false;
					}
				}
			}

			try {
				final InterstitialAd interstitial = ad;
				if (interstitial == null) {
					return false;
				}

				// With no resumed window the show is refused and reported instead.
				if (BaseApp.getInstance().resumedCount <= 0) {
					String msg = "check why show interstitial ad when no foreground window number";
					if (activity instanceof LifecycleOwner) {
						msg += ", " + activity.getClass().getSimpleName() + " lifecycle state is " + ((LifecycleOwner)activity).getLifecycle().getCurrentState();
					}
					BaseApp.reportException(msg, new Exception(msg));
					return false;
				}

				boolean screenOff, keyguardLocked;
				PowerManager pm = BrightnessHelper.getPowerManager(activity);
				boolean interactive;
				if (pm != null) {
					// If isInteractive throws or no PowerManager is found, the screen counts as
					// off, which refuses the show.
					try {
						interactive = pm.isInteractive();
					} catch (Throwable e) {
						/* ignore */
						interactive = false;
					}
				} else {
					interactive = false;
				}
				screenOff = !interactive;
				keyguardLocked = DeviceUtils.isKeyguardLocked2(activity);
				if (screenOff || keyguardLocked) {
					String msg = "check why show interstitial ad when the screen is off (" + screenOff + ") or locked (" + keyguardLocked + ")";
					BaseApp.reportException(msg, new Exception(msg));
					return false;
				}

				interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdFailedToShowFullScreenContent() {
						showing = false;
						interstitial.setFullScreenContentCallback(null);

						preloadAd();
					}

					@Override
					public void onAdShowedFullScreenContent() {
						showing = true;

						// Mute sound
						Context appContext = BaseApp.getInstance();
						try {
							if (appContext != null) {
								AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
								if (audioManager != null) {
									// The volume is saved only while none is saved, so a repeated
									// callback can't overwrite the original with 1. For example,
									// volume 7 is saved and set to 1, then restored to 7 on
									// dismissal. At 0 or 1 nothing changes and -1 is kept.
									if (audioManager != null && savedVolume < 0) {
										savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
										if (savedVolume > 1) {
											audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
										} else {
											savedVolume = -1;
										}
									}
								}
							}
						} catch (Throwable e) {
							/* ignore */
						}

						preloadAd();
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						// The listener is read when the ad is dismissed, so any activity pushed
						// while the ad was up gets onClosed.
						Listener listener = currentListener();

						// Stop showing
						showing = false;

						// Restore sound
						Context appContext = BaseApp.getInstance();
						try {
							if (appContext != null) {
								AudioManager audioManager = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
								if (audioManager != null) {
									if (audioManager != null && savedVolume >= 0) {
										audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
										savedVolume = -1;
									}
								}
							}
						} catch (Throwable e) {
							/* ignore */
						}

						// clear the callback
						interstitial.setFullScreenContentCallback(null);
						if (listener != null) {
							listener.onClosed();
						}
						preloadAd();
					}
				});

				// Record time of showing
				PrefixedStore iadStore = RemoteConfigHolder.AnalyticsInstance.instance.getStore("_AdmobIad");
				PrefixedStore.Editor editor = iadStore.new Editor();
				// This stores the key the five-minute spacing check reads. Resetting
				// foregroundAccumulated restarts the accumulated-time rule for the next show.
				editor.putLong(System.currentTimeMillis(), "lst");
				editor.commit(true);
				BaseApp.getInstance().foregroundAccumulated = 0;

				interstitial.show(activity);

				// The reference is dropped right after show, so the same ad can't be shown twice.
				ad = null;
				preloadAd();
				return true;
			} catch (Throwable e) {
				/* just in case */
			}
		}

		return false;
	}

	/**
	 * Runs when an activity task fires. It stops if the activity's lifecycle is below STARTED. It
	 * then casts the activity to Listener, which throws ClassCastException if the activity does
	 * not implement it.
	 */
	public static abstract class ShowOnResumeCallback extends ActivityTask {

		public static boolean enabled = true;

		public ShowOnResumeCallback(Activity activity) {
			super(activity);
		}

		@Override
		@SuppressLint("MissingPermission")
		public final void runOnActivity(Activity activity) {
			if ((activity instanceof LifecycleOwner) && !((LifecycleOwner)activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
				return;
			}

			InterstitialManager manager = ActivityDispatcher.getInstance();
			Listener listener = (Listener)activity;
			if (!AdVisibilityController.shouldShowAds(activity)) {
				return;
			}
			// A listener is pushed only when it isn't already on top, so it can still appear
			// deeper in the stack.
			if (listener != manager.currentListener()) {
				manager.listeners.add(listener);
			}

			LaunchFlags.instance.started.get();
			boolean noProUser = true;
			if (!noProUser && PrefWnd.getAppUseCount(activity) > 10) {
				if (!manager.loading && !manager.showing && NativeAdHolder.initAds()) {
					boolean preloaded = manager.ad != null && manager.loadTimeMillis > System.currentTimeMillis() - 3600000;

					if (preloaded) {
						listener.onStateChanged(true);
					} else {
						try {
							final Context appContext = activity.getApplicationContext();
							AdRequest.Builder builder = new AdRequest.Builder();
							AdRequest adRequest = builder.build();
							// The ad is cleared and loading is set before load, so callers that
							// check loading don't start a second load. loading is reset if load
							// throws.
							manager.ad = null;
							manager.loading = true;
							InterstitialAd.load(appContext, "", adRequest, manager);
						} catch (Throwable e) {
							manager.loading = false;
						}
					}
					preloadAd();
				}
			}
		}
	}

	public static final class TrimMemoryListener extends BaseApp.AppCallbacks {
		@Override
		public void onTrimMemory2(int level) {
			// This acts only on RUNNING_LOW or RUNNING_CRITICAL, and only when no activities are
			// open. It leaves the ad alone while it is loading or showing.
			if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
				if (BaseApp.getInstance().activityCount <= 0) {
					InterstitialManager manager = instance;
					if (manager == null) {
						return;
					}
					if (manager.loading) {
						return;
					}
					if (manager.showing) {
						return;
					}

					// free it
					manager.ad = null;

					// load a new one
					preloadAd();

					System.gc();
				}
			}
		}

		@Override
		public void onIdle() {
			// not used
		}
	}
}
