package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of AnalyticsTracker: reports to Firebase Analytics only while the app may reach the
 * network, the same INTERNET check that AnalyticsTracker.Holder makes on start-up.
 */
public abstract class ActivityGuard {
    /** Set under this guard's lock once the start-up check has finished. */
    public boolean initialized;

    public ActivityGuard(int flags) {
    }

    public final boolean isActive() {
        return PermissionUtils.allGranted(BaseApp.getInstance(), Manifest.permission.INTERNET);
    }

    public final boolean isEnabled() {
        return isActive();
    }

    /** Refreshes the analytics user properties (sessions, install weeks) when the guard is active. */
    public final void closeIfActive(Context ctx) {
        if (isActive()) {
            Analytics.getAnalytics(ctx);
        }
    }

    public final void trackPurchase() {
        if (isActive()) {
            final FirebaseAnalytics fa = Analytics.getAnalytics(BaseApp.getInstance());
            if (fa != null) {
                fa.logEvent(FirebaseAnalytics.Event.PURCHASE, null);
            }
        }
    }

    /** Reports a screen view under the given key each time the owner resumes. */
    public static final class LifecycleCallbacks implements DefaultLifecycleObserver {
        public final ActivityGuard guard;
        public final String key;

        public LifecycleCallbacks(ActivityGuard guard, String key) {
            this.guard = guard;
            this.key = key;
        }

        @Override
        public final void onResume(LifecycleOwner owner) {
            if (!guard.isActive()) {
                return;
            }
            final FirebaseAnalytics fa = Analytics.getAnalytics(BaseApp.getInstance());
            if (fa != null) {
                final Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, key);
                fa.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
            }
        }
    }
}
