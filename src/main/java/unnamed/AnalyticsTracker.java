/*
 * Registers per-screen analytics work through one shared tracker that Holder builds lazily. track
 * drops null or empty names and does nothing while the shared tracker is not active. Otherwise it
 * posts a LifecycleObserverTask to owners that are DelayedPoster, or adds a LifecycleCallbacks
 * observer to the owner's lifecycle. Holder's setup decides at first use whether a background
 * VersionUpgradeTask runs or analytics collection is switched off.
 */
package unnamed;

import android.Manifest;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker extends ActivityGuard {

    /**
     * The null check comes before Holder.INSTANCE is read, so a null name never triggers the
     * one-time setup; an empty name does trigger it and then returns.
     */
    public static void track(LifecycleOwner owner, String appName) {
        if (appName == null) {
            return;
        }
        final AnalyticsTracker guard = Holder.INSTANCE;
        if (!guard.isActive() || TextUtils.isEmpty(appName)) {
            return;
        }
        if (owner instanceof DelayedPoster) {
            final DelayedPoster ac = (DelayedPoster) owner;
            ac.Post(new LifecycleObserverTask(owner, guard, appName));
        } else {
            final Lifecycle lifecycle = owner.getLifecycle();
            lifecycle.addObserver(new ActivityGuard.LifecycleCallbacks(guard, appName));
        }
    }

    public AnalyticsTracker() {
        super(0);
    }

    public static final class Holder {
        public static final AnalyticsTracker INSTANCE;

        static {
            // Runs once, on first access to INSTANCE, under JVM class-initialization rules, so
            // only one tracker is built; the do-while(false) is a block that break leaves once the
            // INTERNET branch is taken.
            final CoreApp ctx = (CoreApp) BaseApp.getInstance();
            final AnalyticsTracker instance = new AnalyticsTracker();
            AnalyticsTracker guard;
            do {
                if (PermissionUtils.allGranted(ctx, Manifest.permission.INTERNET)) {
                    TaskRunner.runOnBackground(new VersionUpgradeTask(instance));
                    guard = instance;
                    break;
                }
                // no network access: turn analytics off and finish at once
                final FirebaseAnalytics fa = Analytics.getAnalytics(ctx);
                if (fa != null) {
                    fa.setAnalyticsCollectionEnabled(Boolean.FALSE);
                }
                synchronized (instance) {
                    instance.initialized = true;
                }
                guard = instance;
            } while (false);
            INSTANCE = guard;
        }
    }
}
