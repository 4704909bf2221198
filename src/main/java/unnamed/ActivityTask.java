/*
 * Runs deferred work on an activity without keeping it alive. The activity is held weakly, and
 * runOnActivity is called only if the activity still exists, its window is not invalid, and the
 * application instance exists.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Runs on an activity that is held weakly, only while it is still usable.
 */
public abstract class ActivityTask implements Runnable {
	public final WeakReference<Activity> activityRef;

	public ActivityTask(Activity activity) {
		// Only an activity that is a DelayedPoster is kept. Any other activity gets an empty
		// reference, so run never calls runOnActivity.
		if (activity instanceof DelayedPoster) {
			activityRef = new WeakReference<>(activity);
		} else {
			activityRef = new WeakReference<>(null);
		}
	}

	public abstract void runOnActivity(Activity activity);

	@Override
	public final void run() {
		Activity activity = activityRef.get();
		if (null != activity && !WindowUtils.IsWndInvalid(activity)) {
			final BaseApp app = BaseApp.getInstance();
			if (null != app) {
				runOnActivity(activity);
			}
		}
	}
}
