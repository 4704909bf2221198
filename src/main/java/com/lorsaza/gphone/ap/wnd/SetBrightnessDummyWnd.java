/*
 * Applies a screen brightness given in intent extras and then closes. For a non-adaptive request
 * the window's own brightness is set at once; for every request a delayed retry applies the
 * setting through BrightnessUtils2 and logs when that fails. onCreate and onNewIntent both go
 * through applyIntent. CallbackHolder keeps a pending flag and the latest request, so finishIfIdle
 * closes the window only when no retry is outstanding. onDestroy cancels the scheduled callback.
 */
package com.lorsaza.gphone.ap.wnd;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import unnamed.BaseActivity;
import unnamed.BrightnessUtils2;
import unnamed.NativeAdHolder;
import unnamed.AppLog;
import unnamed.StringUtils;
import unnamed.ToggleState;
import unnamed.ValueRunnable;

/**
 * 设置屏幕亮度。
 */
public final class SetBrightnessDummyWnd extends BaseActivity {
	/**
	 * The extra keys are the class name plus a suffix, so callers should build the intent with
	 * these constants.
	 */
	public static final String EXTRA_BRIGHTNESS = StringUtils.concat(SetBrightnessDummyWnd.class.getName(), ".b1");
	public static final String EXTRA_ADAPTIVE_LEVEL = StringUtils.concat(SetBrightnessDummyWnd.class.getName(), ".b2");
	public static final String EXTRA_ADAPTIVE = StringUtils.concat(SetBrightnessDummyWnd.class.getName(), ".ab");
	/**
	 * This is null until onCreate sees an intent, and again after onDestroy; applyIntent does
	 * nothing without it.
	 */
	public CallbackHolder callbackHolder;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		if (null == intent) {
			finishIfIdle();
			return;
		}
		callbackHolder = new CallbackHolder(this);
		// This returns false when either required extra is missing, so the window closes at once.
		if (!applyIntent(intent, false)) {
			finishIfIdle();
		}
	}

	@Override
	public final void onDestroy() {
		if (null != callbackHolder) {
			// Pending is cleared and the callback removed before the holder is dropped.
			callbackHolder.pending = false;
			ToggleState.DISABLED.removeCallbacks(callbackHolder.callback);
			callbackHolder = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A repeat intent reuses the holder, and its request replaces latest, so only the newer
		// retry clears pending.
		if (!applyIntent(intent, true)) {
			finishIfIdle();
		}
	}

	/** A dummy window shows no ads. */
	@Override
	public final String getAdUnitId() {
		return null;
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return null;
	}

	public final void finishIfIdle() {
		// Nothing closes while a retry waits; the retry's callback calls this again once it has
		// run.
		if ((null == callbackHolder) || !callbackHolder.pending) {
			finish();
		}
	}

	public final boolean applyIntent(Intent intent, boolean newIntent) {
		if (null == callbackHolder) return false;

		final boolean adaptive = intent.getBooleanExtra(EXTRA_ADAPTIVE, false);
		final int brightness = intent.getIntExtra(EXTRA_BRIGHTNESS, Integer.MIN_VALUE);
		final float adaptiveLevel = intent.getFloatExtra(EXTRA_ADAPTIVE_LEVEL, Float.MIN_VALUE);
		// Both extras are required; the MIN_VALUE defaults mark an extra as absent.
		if ((Integer.MIN_VALUE != brightness) && (Float.MIN_VALUE != adaptiveLevel)) {
			final WindowManager.LayoutParams lp;
			if (!adaptive) {
				// try to set immediately.
				lp = getWindow().getAttributes();
				// The window attribute is a fraction, so the percent is divided by 100; for
				// example, 50 becomes 0.5.
				lp.screenBrightness = BrightnessUtils2.toPercent(brightness) / 100.0F;
				getWindow().setAttributes(lp);
			}

			final long dl;
			final BrightnessRequest ll = new BrightnessRequest();
			ll.adaptive = adaptive;
			ll.brightness = brightness;
			ll.adaptiveLevel = adaptiveLevel;
			// A repeat intent waits 2000 ms, the first 1000 ms.
			if (newIntent) {
				dl = 2000L;
			} else {
				dl = 1000L;
			}
			callbackHolder.pending = true;
			callbackHolder.latest = ll;
			ToggleState.DISABLED.postDelayedWithToken(callbackHolder.callback, ll, dl);
			return true;
		}
		return false;
	}

	public static final class BrightnessRequest {
		public boolean adaptive;
		public int brightness;
		public float adaptiveLevel;
	}

	public static final class CallbackHolder {
		public final ValueRunnable callback;
		public final WeakReference<SetBrightnessDummyWnd> wndRef;
		public boolean pending;
		/** The most recently posted request; only its retry clears pending. */
		public BrightnessRequest latest;

		public CallbackHolder(SetBrightnessDummyWnd wnd) {
			wndRef = new WeakReference<>(wnd);
			callback = new ValueRunnable() {

				@Override
				public final void accept(Object ret) {
					final BrightnessRequest ll = (BrightnessRequest) ret;
					// Cleared for the latest request before the early returns so the final
					// finishIfIdle can close the window.
					if ((null == ll) || (ll == latest)) pending = false;
					if (null == ll) return;
					final SetBrightnessDummyWnd wnd = wndRef.get();
					// The window is held weakly; if it has already been collected, the retry
					// applies nothing.
					if (null == wnd) return;
					// try again
					final boolean b = BrightnessUtils2.setAutoBrightness(wnd, ll.adaptive, ll.brightness, ll.adaptiveLevel);
					if (!b) {
						if (ll.adaptive) {
							AppLog.write(wnd, "set adaptive brightness again: " + ll.adaptiveLevel
									+ (b ? "" : ", error"));
						} else {
							AppLog.write(wnd, "set brightness again: " + ll.brightness
									+ (b ? "" : ", error"));
						}
					}
					// This closes the window only if pending was cleared above, that is, after the
					// latest request's retry.
					wnd.finishIfIdle();
				}
			};
		}
	}
};
