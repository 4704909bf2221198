/*
 * Base activity that makes its lifecycle methods final and wraps them in guards. It folds an app
 * locale override into the context while attaching and creates a NativeAdHolder through
 * createPresenter in onCreate. That holder is then resumed, paused and destroyed along with the
 * activity, and tasks posted after destroy or on an invalid window are dropped.
 * WeakActivityHandler is a main-looper handler that holds its activity or fragment weakly, and a
 * LifecycleWatcher detaches it when that owner is destroyed. Static helpers set the title from the
 * manifest, make a translucent window's status bar transparent and find the content view.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

abstract public class BaseActivity2 extends Activity implements DelayedPoster {
	/**
	 * True below API level 26 (Android 8.0); fixed once when the class loads, and read by
	 * runLeakWorkaround.
	 */
	public static final boolean LEGACY_OS = android.os.Build.VERSION.SDK_INT < 26;
	/**
	 * Bound to the looper of the thread that constructs the activity, which is the main thread for
	 * framework-created activities; Post and PostDelayed queue on it and onDestroy empties it.
	 */
	public final Handler handler = new Handler();
	/**
	 * Set at the end of onDestroy; from then on Post and PostDelayed drop every task.
	 */
	public boolean isDestroyed;
	/**
	 * True when onCreate received a saved bundle, meaning the activity is being recreated;
	 * onResume then marks animationDone straight away.
	 */
	public boolean hasSavedState;
	public boolean isPaused;
	/**
	 * Created by createPresenter in onCreate and set to null once destroyed; every use checks for
	 * null first.
	 */
	public NativeAdHolder presenter;

    /**
     * Every override configuration goes through AppLocale.applyLocaleOverride before the framework
     * applies it, so locale changes from AppLocale are folded into each override.
     */
    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        AppLocale.applyLocaleOverride(overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * The system configuration is applied as an override right after attaching, because the
     * framework accepts override configurations only before the context's resources are first
     * used.
     */
    @Override
    public final void attachBaseContext(Context baseContext) {
        super.attachBaseContext(baseContext);
        final Configuration system = AppLocale.getSystemConfiguration();
        applyOverrideConfiguration(system);
    }

	/**
	 * The saved-state flag is captured before super.onCreate. The presenter is created after
	 * DisplayUtils.init, and the manifest label is applied last.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		hasSavedState = savedInstanceState != null;
		super.onCreate(savedInstanceState);
		DisplayUtils.init(this);
		presenter = createPresenter();
		applyManifestLabel(this);
	}

	/**
	 * Subclasses return the ad holder whose lifecycle this activity drives; null is allowed, since
	 * every use checks for it.
	 */
	abstract public NativeAdHolder createPresenter();

	// sets the activity title from the label declared in the manifest
	static public void applyManifestLabel(Activity act) {
		// A zero labelRes means the manifest names no label resource, so the title is left as is.
		// Any failure, such as the package manager not finding the component, is swallowed.
		try {
			final ComponentName cn = new ComponentName(act, act.getClass());
			final PackageManager pm = InstallTimeUtils.getPackageManager(act);
			final ActivityInfo info = pm.getActivityInfo(cn, 0);
			if (info != null) {
				if (info.labelRes != 0) {
					act.setTitle(info.labelRes);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A theme that fails to apply is reported and ignored, and the translucent-window adjustment
	 * still runs for whatever theme is in effect.
	 */
	@Override
	public final void setTheme(int resId) {
		try {
			super.setTheme(resId);
		} catch (Throwable e) {
			BaseApp.reportException("blBaseWnd.setTheme()", e);
		}
		fixTranslucentWindow(this);
	}

	/**
	 * Tasks are dropped silently after destroy or when the window is invalid, so nothing is queued
	 * for an activity that can no longer show it.
	 */
	@Override
	public final void Post(final ActivityTask at) {
		if (!isDestroyed && !WindowUtils.IsWndInvalid(this)) {
			handler.post(at);
		}
	}

	/**
	 * Same guard as Post; a delayed task queued before destroy is still removed, because onDestroy
	 * empties the handler.
	 */
	@Override
	public final void PostDelayed(final ActivityTask at, final long waitMs) {
		if (!isDestroyed && !WindowUtils.IsWndInvalid(this)) {
			handler.postDelayed(at, waitMs);
		}
	}

	/**
	 * The presenter is torn down before the framework's own destroy, and failures in
	 * super.onDestroy are reported rather than thrown. Only then is the destroyed flag set,
	 * pending handler work discarded and the leak workaround run.
	 */
	@Override
	public final void onDestroy() {
		if (presenter != null) {
			presenter.destroy();
			presenter = null;
		}
		try {
			super.onDestroy();
		} catch (Throwable e) {
			BaseApp.reportException("error", e);
		}
		isDestroyed = true;
		handler.removeCallbacksAndMessages(null);
		runLeakWorkaround();
	}

	/**
	 * Below API 26 this only touches BaseApp.getInstance().
	 */
	public static void runLeakWorkaround() {
		if (!LEGACY_OS) {
			return;
		}
		BaseApp.getInstance();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	/**
	 * After super.onResume, a recreated activity counts as having finished its enter animation,
	 * and the presenter is resumed.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		int i = 3 | 1;
		isPaused = true;
		if (hasSavedState) {
			animationDone = true;
		}
		if (presenter != null) {
			presenter.resume();
		}
	}

	/**
	 * The presenter is paused before super.onPause, the reverse of the order used in onResume.
	 */
	@Override
	public final void onPause() {
		isPaused = false;
		if (presenter != null) {
			presenter.pause();
		}
		super.onPause();
	}

	/**
	 * Stopping counts as the end of the enter animation, even if onEnterAnimationComplete never
	 * arrived.
	 */
	@Override
	public final void onStop() {
		animationDone = true;
		super.onStop();
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * A fixed key/value pair is added before the superclass writes its state, so the saved bundle
	 * always holds at least this entry.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Key presses on an invalid window are reported as unhandled. An IllegalStateException from
	 * the default handling is swallowed and the event treated as consumed.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (WindowUtils.IsWndInvalid(this)) {
			return false;
		}
		try {
			return super.onKeyDown(keyCode, event);
		} catch (IllegalStateException ex) {
			return true;
		}
	}

	/**
	 * Same guards as onKeyDown, applied to key releases.
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (WindowUtils.IsWndInvalid(this)) {
			return false;
		}
		try {
			return super.onKeyUp(keyCode, event);
		} catch (IllegalStateException ex) {
			return true;
		}
	}

	/**
	 * Set to true by onEnterAnimationComplete, by onStop, or in onResume for a recreated activity;
	 * nothing in this class sets it back to false.
	 */
	public boolean animationDone;

	@Override
	public final void onEnterAnimationComplete() {
		animationDone = true;
	}

	/**
	 * Reads windowIsTranslucent from the current theme, defaulting to false, and makes the status
	 * bar transparent only for translucent windows; setTheme calls this after every theme change.
	 */
	static public void fixTranslucentWindow(final Activity act) {
		final boolean translucent = ThemeAttrs2.getBooleanAttr(android.R.attr.windowIsTranslucent, act, false);
		if (translucent) {
			SystemBars.setStatusBarColor(act, Color.TRANSPARENT);
		}
	}

	/**
	 * Main-looper handler that reaches its owner, an activity or a fragment, only through a weak
	 * reference, so queued messages don't keep the owner alive. Each constructor also registers a
	 * LifecycleWatcher, which detaches the handler when the owner is destroyed.
	 */
	public static class WeakActivityHandler extends Handler {
		/**
		 * Null after detach; getActivity and getFragment then return null.
		 */
		public WeakReference<Object> ownerRef;

		public WeakActivityHandler(final FragmentActivity act) {
			super(Looper.getMainLooper());
			this.ownerRef = new WeakReference<>(act);
			new LifecycleWatcher(act, this);
		}

		public WeakActivityHandler(final Fragment f) {
			super(Looper.getMainLooper());
			this.ownerRef = new WeakReference<>(f);
			new LifecycleWatcher(f, this);
		}

		/**
		 * Callbacks are routed by type before the default dispatch. A ValueRunnable receives the
		 * message's obj and is checked first, a ScheduledTask is run directly, and anything else
		 * takes Handler's normal path: run the callback, or call handleMessage.
		 */
		@Override
		final public void dispatchMessage(Message m) {
			final Runnable r = m.getCallback();
			if (r instanceof ValueRunnable<?>) {
				final ValueRunnable<Object> vr = (ValueRunnable<Object>) r;
				vr.accept(m.obj);
				return;
			}
			if (r instanceof ScheduledTask) {
				ScheduledTask i = (ScheduledTask) r;
				i.run();
				return;
			}
			super.dispatchMessage(m);
		}

		/**
		 * Codes above 0xFFFFF are acted on only when bit 0x100000 is set; the rest are dropped.
		 * For example what = 0x100005 starts the Intent, what = 0x200000 is ignored, and what = 5
		 * goes to onTaskMessage.
		 */
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what > 0xFFFFF) {
				// an Intent in obj is started for a result, arg1 being the request code
				if ((msg.what & 0x100000) == 0x100000) {
					final Activity act = getActivity();
					// Either the owner is gone or a fragment owner has no activity now, so the
					// request is dropped.
					if (act == null) {
						return;
					}
					if (msg.obj instanceof Intent) {
						final Intent intent = (Intent) msg.obj;
						final int requestCode = msg.arg1;
						act.startActivityForResult(intent, requestCode);
					}
					return;
				}
			} else {
				onTaskMessage(msg);
			}
		}

		/**
		 * Hook for subclasses that receives every message whose what is at most 0xFFFFF; it does
		 * nothing by default.
		 */
		public void onTaskMessage(Message msg) {
		}

		@Override
		public final boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			return super.sendMessageAtTime(msg, uptimeMillis);
		}

		/**
		 * An activity owner is returned as is, and a fragment owner gives its current activity,
		 * which is null when the fragment is detached. A cleared or detached reference gives null.
		 */
		public final Activity getActivity() {
			if (ownerRef == null) {
				return null;
			}
			final Object ow = ownerRef.get();
			if (ow == null) {
				return null;
			}
			if (ow instanceof Activity) {
				return (Activity) ow;
			}
			if (ow instanceof Fragment) {
				return ((Fragment) ow).getActivity();
			}
			return null;
		}

		/**
		 * Returns the owner only when it is a fragment; gives null for an activity owner or after
		 * the reference is cleared.
		 */
		public final Fragment getFragment() {
			if (ownerRef == null) {
				return null;
			}
			final Object ow = ownerRef.get();
			if (ow == null) {
				return null;
			}
			if (ow instanceof Fragment) {
				return (Fragment) ow;
			}
			return null;
		}

		/**
		 * Pending messages are cleared first, then the owner reference is dropped; a second call
		 * returns early because the reference is already null.
		 */
		public void detach() {
			this.removeCallbacksAndMessages(null);
			if (ownerRef == null) {
				return;
			}
			ownerRef.clear();
			ownerRef = null;
		}
	}

	/**
	 * Adds itself to the owner's lifecycle in the constructor and detaches the handler when the
	 * owner reaches ON_DESTROY, so pending messages are removed and the owner reference is
	 * released.
	 */
	public static final class LifecycleWatcher implements DefaultLifecycleObserver {
		public final WeakActivityHandler owner;

		public LifecycleWatcher(final LifecycleOwner act, final WeakActivityHandler owner) {
			super();
			this.owner = owner;
			final Lifecycle lifecycle = act.getLifecycle();
			lifecycle.addObserver(this);
		}

		@Override
		public final void onDestroy(LifecycleOwner owner) {
			this.owner.detach();
		}
	}

	/**
	 * Returns the content view, falling back to {@link Activity#findViewById(int)}
	 * when it can't be reached through the window's decor view.
	 */
	static public <E extends View> E findContentView(Activity act) {
		// A ClassCastException is rethrown. Any other failure on the window path falls through to
		// the findViewById fallback, and the returned view is cast unchecked to the caller's type.
		try {
			final Window wnd = act.getWindow();
			if (wnd != null) {
				final View decorView = wnd.getDecorView();
				if (decorView != null) {
					final View outView = decorView.findViewById(android.R.id.content);
					if (outView != null) {
						return (E) outView;
					}
				}
			}
		} catch (ClassCastException ex) {
			throw ex;
		} catch (Throwable noop) {
		}
		return (E) act.findViewById(android.R.id.content);
	}

}
