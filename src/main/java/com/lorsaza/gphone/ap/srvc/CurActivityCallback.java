/*
 * Handles the completion of an Awareness snapshot request for the current activity. On success it
 * picks one detected activity from the result list and passes its type, with the request time, to
 * BgPlaySrvc.saveActivityType. On failure it either hands control to the retry helper, whose
 * listener issues the request again with the attempt count raised by one, or it logs the error.
 * Every exit wakes the threads waiting on lock, and every exit except the retry one also calls
 * stopWatchdog here.
 */
package com.lorsaza.gphone.ap.srvc;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Random;

import unnamed.BaseApp;
import unnamed.LocationUtil;
import unnamed.TaskRunner;

public final class CurActivityCallback implements OnCompleteListener<DetectedActivityResponse> {
    public final BgPlaySrvc.AwarenessHelper service;
    /**
     * Time the request was made; it is saved with the chosen activity type in place of the
     * completion time.
     */
    public final long requestTime;
    /**
     * Count of the current try; it is passed to retryOnApiError and raised by one for the next
     * request.
     */
    public final int attempt;
    /**
     * Monitor shared with whoever waits on this request; notifyAll on it at each exit wakes those
     * threads.
     */
    public final Object lock;

    public CurActivityCallback(BgPlaySrvc.AwarenessHelper service, long requestTime, int attempt, Object lock) {
        this.service = service;
        this.requestTime = requestTime;
        this.attempt = attempt;
        this.lock = lock;
    }

    @Override
    public final void onComplete(Task<DetectedActivityResponse> task) {
        if (task.isSuccessful()) {
            final DetectedActivityResponse response = task.getResult();
            // A successful task with a null response saves nothing, but it still reaches the
            // watchdog stop and notify at the end.
            if (response != null) {
                final ActivityRecognitionResult arr =
                        response.getActivityRecognitionResult();
                // checkNotNull throws if a successful response carries no recognition result.
                Preconditions.checkNotNull(arr);
                final Random random = CoreApp.random;
                final CoreApp app = (CoreApp) BaseApp.getInstance();
                DetectedActivity mostProbableActivity = null;
                final List<DetectedActivity> activities = arr.getProbableActivities();
                if (activities != null) {
                    // first activity that is not on foot and has a confidence of at least 50
                    for (DetectedActivity item : activities) {
                        final int type = item.getType();
                        // List order decides the winner: negative types, ON_FOOT and entries with
                        // a confidence below 50 are passed over, and the first remaining one is taken.
                        if (type < 0 || type == DetectedActivity.ON_FOOT || item.getConfidence() < 50) {
                            continue;
                        }
                        mostProbableActivity = item;
                        break;
                    }
                }
                // Example: ON_FOOT at 90 followed by IN_VEHICLE at 60 saves IN_VEHICLE. A list
                // holding only ON_FOOT entries, or a null list, saves UNKNOWN.
                if (mostProbableActivity != null) {
                    final int type = mostProbableActivity.getType();
                    BgPlaySrvc.saveActivityType(type, requestTime, app);
                } else {
                    // 全部是无效的
                    BgPlaySrvc.saveActivityType(
                            DetectedActivity.UNKNOWN, requestTime, app);
                }
            }
        } else {
            final Exception e = task.getException();
            if (e != null) {
                final boolean retry2 = BgPlaySrvc.AwarenessHelper
                        .retryOnApiError(attempt, e, new TaskRunner.SimpleTaskListener() {
                            @Override
                            public void onStart() {
                                BgPlaySrvc.AwarenessHelper.getCurrentActivity(service, attempt +1);
                            }

                            @Override
                            public void onFinish() {
                                BgPlaySrvc.stopWatchdog();
                            }
                        });
                // On the retry path this method wakes the waiters and returns without logging and
                // without calling stopWatchdog itself.
                if (retry2) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                    return;
                }
                // Transient errors are logged with both flags false and all other errors with both
                // flags true; only these flags differ between the branches.
                if (LocationUtil.isTransientError(e)) {
                    LocationUtil.logError(e, "get cur activity", false, false);
                } else {
                    LocationUtil.logError(e, "get cur activity", true, true);
                }
            }
        }
        BgPlaySrvc.stopWatchdog();
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
