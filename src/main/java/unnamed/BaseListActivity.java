/*
 * Base list activity that applies a locale override, drives an optional NativeAdHolder presenter
 * through the lifecycle, and posts tasks to a main-thread handler only while the window is alive.
 * onCreate records whether state was restored and builds the presenter with createPresenter.
 * onPause and onResume pause and resume it, and onDestroy destroys it before marking the activity
 * destroyed and dropping every queued handler message. enterAnimationDone becomes true after the
 * enter animation, on stop, or on a resume after a restore.
 */
package unnamed;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public abstract class BaseListActivity extends ListActivity implements Postable {
    public final Handler handler = new Handler();
    public boolean isDestroyed;
    public boolean isResumed;
    public boolean wasRestored;
    public NativeAdHolder presenter;
    public boolean enterAnimationDone;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The system configuration goes through the applyOverrideConfiguration override below,
        // which applies the locale override before handing it to the framework.
        applyOverrideConfiguration(AppLocale.getSystemConfiguration());
    }

    public abstract NativeAdHolder createPresenter();

    @Override
    public final void applyOverrideConfiguration(Configuration config) {
        AppLocale.applyLocaleOverride(config);
        super.applyOverrideConfiguration(config);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read in onResume, where a restored activity is marked as having finished its enter
        // animation.
        wasRestored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
        DisplayUtils.init(this);
        presenter = createPresenter();
        BaseActivity2.applyManifestLabel(this);
    }

    @Override
    public final void onPause() {
        isResumed = false;
        if (null != presenter) {
            presenter.pause();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;
        if (wasRestored) {
            enterAnimationDone = true;
        }
        if (null != presenter) {
            presenter.resume();
        }
    }

    @Override
    public final void onEnterAnimationComplete() {
        enterAnimationDone = true;
    }

    @Override
    public final void onStop() {
        enterAnimationDone = true;
        super.onStop();
    }

    @Override
    public final void setTheme(int resId) {
        try {
            // A failing theme change is reported instead of thrown, and the translucent-window fix
            // runs either way.
            super.setTheme(resId);
        } catch (Throwable ex) {
            BaseApp.reportException("blBaseListWnd.setTheme()", ex);
        }
        BaseActivity2.fixTranslucentWindow(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry into the saved bundle before the framework writes its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void Post(ActivityTask action) {
        // Tasks posted after destruction or while the window is invalid are dropped silently, not
        // queued.
        if (!isDestroyed && !WindowUtils.IsWndInvalid(this)) {
            handler.post(action);
        }
    }

    @Override
    public final void PostDelayed(ActivityTask action, long duration) {
        if (!isDestroyed && !WindowUtils.IsWndInvalid(this)) {
            handler.postDelayed(action, duration);
        }
    }

    @Override
    public final void onDestroy() {
        if (null != presenter) {
            presenter.destroy();
            presenter = null;
        }
        try {
            super.onDestroy();
        } catch (Throwable ex) {
            BaseApp.reportException("error", ex);
        }
        // Set after super.onDestroy so Post and PostDelayed reject new work;
        // removeCallbacksAndMessages(null) then clears anything already queued.
        isDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        BaseActivity2.runLeakWorkaround();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (WindowUtils.IsWndInvalid(this)) {
            return false;
        }
        try {
            return super.onKeyDown(keyCode, event);
        } catch (IllegalStateException ise) {
            return true;
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (WindowUtils.IsWndInvalid(this)) {
            return false;
        }
        try {
            return super.onKeyUp(keyCode, event);
        } catch (IllegalStateException ise) {
            return true;
        }
    }
}
