/*
 * Base activity for expandable-list screens, built to survive late calls and framework errors. It
 * applies a locale override to the configuration before the base context is used. It gets a
 * presenter from the subclass factory in onCreate and passes resume, pause and destroy on to it.
 * It owns a Handler for posted tasks. The destroyed flag and a window-validity check stop new
 * tasks being queued, and onDestroy clears any already queued.
 */
package unnamed;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public abstract class BaseExpandableListWnd extends ExpandableListActivity
        implements DelayedPoster {
    /**
     * Every task from Post and PostDelayed goes through this Handler; onDestroy removes all its
     * callbacks and messages, so nothing queued runs after destruction.
     */
    public final Handler handler = new Handler();
    /**
     * Called once in onCreate after super.onCreate; may return null, and every presenter call
     * below checks for that.
     */
    public abstract NativeAdHolder createPresenter();
    public NativeAdHolder presenter;
    public boolean resumed;
    public boolean hasSavedState;
    public boolean enterAnimationDone;
    public boolean destroyed;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Goes through the final override below, so the locale override is added to the system
        // configuration before the framework applies it.
        applyOverrideConfiguration(AppLocale.getSystemConfiguration());
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        AppLocale.applyLocaleOverride(overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Read in onResume: a recreated activity is marked as having finished its enter animation
        // as soon as it resumes.
        hasSavedState = (savedInstanceState != null);
        super.onCreate(savedInstanceState);
        DisplayUtils.init(this);
        presenter = createPresenter();
        BaseActivity2.applyManifestLabel(this);
    }

    @Override
    public final void onEnterAnimationComplete() {
        enterAnimationDone = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (hasSavedState) {
            onEnterAnimationComplete();
        }
        if (null != presenter) {
            presenter.resume();
        }
    }

    @Override
    public final void onPause() {
        // The flag is cleared and the presenter paused before super.onPause, the reverse of the
        // order in onResume.
        resumed = false;
        if (null != presenter) {
            presenter.pause();
        }
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Adds a fixed non-empty entry before the framework writes its own state, so the saved
        // bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop() {
        // Stopping always sets the enter-animation flag, even if the completion callback never
        // fired.
        onEnterAnimationComplete();
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // Destroyed and nulled before super so a late onPause or onResume skips the presenter.
        if (null != presenter) {
            presenter.destroy();
            presenter = null;
        }

        // Errors from the framework teardown are reported, not thrown, so the flag and handler
        // cleanup below still run.
        try {
            super.onDestroy();
        } catch (Throwable e) {
            BaseApp.reportException("error", e);
        }

        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        BaseActivity2.runLeakWorkaround();
    }

    @Override
    public final void setTheme(int resId) {
        try {
            super.setTheme(resId);
        } catch (Throwable e) {
            BaseApp.reportException("blBaseExpandableListWnd.setTheme()", e);
        }
        // Runs even when super.setTheme threw.
        BaseActivity2.fixTranslucentWindow(this);
    }

    @Override
    public final void Post(ActivityTask task) {
        // Tasks are dropped without notice once the activity is destroyed or its window is
        // invalid.
        if (!destroyed && !WindowUtils.IsWndInvalid(this)) {
            handler.post(task);
        }
    }

    @Override
    public final void PostDelayed(ActivityTask task, long delayMillis) {
        if (!destroyed && !WindowUtils.IsWndInvalid(this)) {
            handler.postDelayed(task, delayMillis);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // On an invalid window the key is reported as unhandled and super is never called.
        if (WindowUtils.IsWndInvalid(this)) {
            return false;
        }

        try {
            return super.onKeyDown(keyCode, event);
        } catch (IllegalStateException e) {
            // treat a framework failure as a handled key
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
        } catch (IllegalStateException e) {
            // treat a framework failure as a handled key
            return true;
        }
    }
}
