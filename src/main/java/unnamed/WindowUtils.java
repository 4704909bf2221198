/*
 * Base FragmentActivity that wraps the platform lifecycle with guards, a locale override and an ad
 * holder. Subclasses supply the ad holder through CreateAdManager, which onCreate calls after
 * super.onCreate. The holder is then paused, resumed and destroyed along with the activity. Posted
 * tasks go to a handler created with the activity and only while it is alive; onDestroy drops any
 * still queued. Static helpers decide whether a context's activity is gone or resumed, unwrapping
 * ContextWrapper chains to find it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public abstract class WindowUtils extends FragmentActivity implements DelayedPoster {
   public NativeAdHolder adHolder;
   /**
    * Set once the enter animation finished, the activity stopped, or it resumed after being
    * restored from saved state.
    */
   public boolean animationDone;
   public boolean destroyed;
   public final Handler handler = new Handler();
   /**
    * Request code of the last onActivityResult, reset to -1 in onResumeFragments.
    */
   public int pendingRequestCode = -1;
   /**
    * True between onSaveInstanceState and the next onStart, onResume or onRestoreInstanceState.
    */
   public boolean stateSaved;
   public boolean wasRestored;

   public WindowUtils() {
   }

   public abstract NativeAdHolder CreateAdManager();

   /**
    * Null counts as invalid. An activity is invalid when finishing, windowless or destroyed. Any
    * other context is unwrapped, and one that leads to no activity, such as the application
    * context, counts as valid.
    */
   public static boolean IsWndInvalid(Context context) {
      if (context == null) {
         return true;
      } else if (context instanceof Activity) {
         Activity activity1 = (Activity) context;
         return !activity1.isFinishing() && activity1.getWindow() != null ? activity1.isDestroyed() : true;
      } else {
         Context activity2 = unwrapContext(context);
         if (activity2 instanceof Activity) {
            Activity activity1 = (Activity) activity2;
            return !activity1.isFinishing() && activity1.getWindow() != null ? activity1.isDestroyed() : true;
         } else {
            return false;
         }
      }
   }

   public static boolean isActivityResumed(Activity activity) {
      boolean resumed;
      // FragmentActivity is a LifecycleOwner, so subclasses of this class take the first branch;
      // the later branches only see activities that are not LifecycleOwners.
      if (activity instanceof LifecycleOwner) {
         resumed = ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
      } else if (activity instanceof BaseActivity2) {
         resumed = ((BaseActivity2) activity).isPaused;
      } else if (activity instanceof BaseListActivity) {
         resumed = ((BaseListActivity) activity).isResumed;
      } else if (activity instanceof BaseExpandableListWnd) {
         resumed = ((BaseExpandableListWnd) activity).resumed;
      } else {
         // Fallback: the activity counts as resumed when the app's tracker records it as the
         // resumed one.
         BaseApp.ActivityTracker tracker = BaseApp.getInstance().activityTracker;
         resumed = activity == (tracker != null ? tracker.resumedActivity : null);
      }

      return resumed;
   }

   public static boolean isContextResumed(Context context) {
      if (context == null) {
         return false;
      }

      if (context instanceof Activity) {
         Activity activity = (Activity) context;
         return isActivityResumed(activity);
      } else {
         Context unwrapped = unwrapContext(context);
         if (unwrapped instanceof Activity) {
            return isActivityResumed((Activity) unwrapped);
         } else {
            return false;
         }
      }
   }

   public static Context unwrapContext(Context ctx) {
      // Follows getBaseContext links until it reaches an Activity, a context that is not a
      // wrapper, or a wrapper with a null base, and returns the last context reached.
      while (!(ctx instanceof Activity) && (ctx instanceof ContextWrapper)) {
         Context inner = ((ContextWrapper)ctx).getBaseContext();
         if (inner == null) {
            break;
         }

         ctx = inner;
      }

      return ctx;
   }

   @Override
   public final void Post(ActivityTask task) {
      // Tasks posted after destroy, or while the window is invalid, are dropped without notice.
      if (!this.destroyed && !IsWndInvalid(this)) {
         this.handler.post(task);
      }
   }

   @Override
   public final void PostDelayed(ActivityTask task, long delay) {
      if (!this.destroyed && !IsWndInvalid(this)) {
         this.handler.postDelayed(task, delay);
      }
   }

   @Override
   public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
      // Every override configuration passes through the locale override before the platform
      // applies it.
      AppLocale.applyLocaleOverride(overrideConfiguration);
      super.applyOverrideConfiguration(overrideConfiguration);
   }

   @Override
   public final void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      // Running this right after the base is attached puts it before any resources are loaded,
      // which the platform requires for applyOverrideConfiguration.
      this.applyOverrideConfiguration(AppLocale.getSystemConfiguration());
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      this.pendingRequestCode = requestCode;
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      // Remembered so onResume can mark the enter animation as done for a recreated activity.
      this.wasRestored = savedInstanceState != null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
         this.setEnterSharedElementCallback(new NoOpSharedElementCallback());
         this.setExitSharedElementCallback(new NoOpSharedElementCallback());
      }

      super.onCreate(savedInstanceState);
      DisplayUtils.init(this);
      // The ad holder is created only after super.onCreate has run.
      this.adHolder = this.CreateAdManager();
      BaseActivity2.applyManifestLabel(this);
   }

   @Override
   public final void onDestroy() {
      if (this.adHolder != null) {
         this.adHolder.destroy();
         this.adHolder = null;
      }

      // Exceptions from the framework's teardown are reported rather than crashing, and the
      // cleanup below still runs.
      try {
         super.onDestroy();
      } catch (Throwable e) {
         BaseApp.reportException("error", e);
      }
      this.destroyed = true;
      // Removing all callbacks drops tasks already queued by Post and PostDelayed; the destroyed
      // flag blocks new ones.
      this.handler.removeCallbacksAndMessages(null);
      BaseActivity2.runLeakWorkaround();
   }

   @Override
   public final void onEnterAnimationComplete() {
      this.animationDone = true;
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      // An invalid window reports the key as unhandled; an IllegalStateException from the
      // framework is treated as consumed.
      if (IsWndInvalid(this)) {
         return false;
      } else {
         try {
            return super.onKeyDown(keyCode, event);
         } catch (IllegalStateException e) {
            return true;
         }
      }
   }

   @Override
   public final boolean onKeyUp(int keyCode, KeyEvent event) {
      if (IsWndInvalid(this)) {
         return false;
      } else {
         try {
            return super.onKeyUp(keyCode, event);
         } catch (IllegalStateException e) {
            return true;
         }
      }
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
   }

   @Override
   public final void onPause() {
      if (this.adHolder != null) {
         this.adHolder.pause();
      }

      super.onPause();
   }

   @Override
   public final void onRestoreInstanceState(Bundle savedInstanceState) {
      this.stateSaved = false;

      try {
         super.onRestoreInstanceState(savedInstanceState);
      } catch (Throwable e) {
         BaseApp.reportException("onRestoreInstanceState err:", e);
      }
   }

   @Override
   public final void onResume() {
      this.stateSaved = false;
      super.onResume();
      // A recreated activity is treated as past its enter animation.
      if (this.wasRestored) {
         this.animationDone = true;
      }

      if (this.adHolder != null) {
         this.adHolder.resume();
      }
   }

   @Override
   public final void onResumeFragments() {
      // Clears the request code recorded by onActivityResult once fragments resume.
      if (this.pendingRequestCode != -1) {
         this.pendingRequestCode = -1;
      }
      super.onResumeFragments();
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      this.stateSaved = true;

      // The fixed marker entry keeps outState from being empty.
      outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
      // Save failures are reported and swallowed, so the activity keeps running with whatever
      // state was written.
      try {
         super.onSaveInstanceState(outState);
      } catch (Throwable e) {
         BaseApp.reportException("onSaveInstanceState err:", e);
      }
   }

   @Override
   public final void onStart() {
      this.stateSaved = false;
      super.onStart();
   }

   @Override
   public final void onStop() {
      this.animationDone = true;
      super.onStop();
   }

   @Override
   public final void setTheme(int resID) {
      try {
         // A theme failure is reported, and the translucent window adjustment still runs.
         super.setTheme(resID);
      } catch (Throwable e) {
         BaseApp.reportException("blBaseFrgWnd.setTheme()", e);
      }
      BaseActivity2.fixTranslucentWindow(this);
   }
}
