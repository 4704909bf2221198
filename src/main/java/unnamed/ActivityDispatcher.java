/*
 * Lazily creates one shared dispatcher in the inherited InterstitialManager.instance slot, and
 * posts an ActivityTask to a host activity, with a delay when a one-shot flag is set.
 */
package unnamed;

import android.app.Activity;

public final class ActivityDispatcher extends InterstitialManager {
    public static ActivityDispatcher getInstance() {
        // Double-checked locking. The outer test skips the lock once the instance exists, and the
        // inner test keeps two threads that both saw null from each creating one.
        if (InterstitialManager.instance == null) {
            synchronized (ActivityDispatcher.class) {
                if (InterstitialManager.instance == null) {
                    InterstitialManager.instance = new ActivityDispatcher();
                }
            }
        }
        return InterstitialManager.instance;
    }

    public static void postWithDelay(Activity activity) {
        ActivityTask task = new ActivityTask(activity);
        // The task holds the activity in activityRef; if that reference is already cleared,
        // nothing is posted.
        Activity host = task.activityRef.get();
        if (host != null) {
            long delayMillis;
            // The flag is consumed here: the first post after it is set waits 800 ms and clears
            // it, and later posts run with a delay of 0.
            if (ShowOnResumeCallback.enabled) {
                ShowOnResumeCallback.enabled = false;
                delayMillis = 800;
            } else {
                delayMillis = 0;
            }
            // The host activity must implement DelayedPoster, or this cast throws
            // ClassCastException.
            DelayedPoster poster = (DelayedPoster) host;
            poster.PostDelayed(task, delayMillis);
        }
    }

    public static final class ActivityTask extends ShowOnResumeCallback {
        public ActivityTask(Activity activity) {
            super(activity);
        }
    }
}
