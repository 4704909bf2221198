/*
 * Writes an entry to the run log whenever any activity is created or destroyed, naming it by its
 * simple class name; the other five callbacks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity callbacks that BaseApp registers in the main process: writes each activity's
 * creation and destruction to the run log.
 */
public final class AppLifecycleLogger implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds no state, so this one shared instance can serve every registration.
     */
    public static final AppLifecycleLogger instance = new AppLifecycleLogger();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // For an activity class named Main the entry reads "Main created".
        RunLogHelper.logEvent(activity, StringUtils.concat(activity.getClass().getSimpleName(), " created"));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        RunLogHelper.logEvent(activity, StringUtils.concat(activity.getClass().getSimpleName(), " destroyed"));
    }
}
