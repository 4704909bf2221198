/*
 * Handles the completion of an Awareness snapshot request for the device location. A successful
 * response has its location passed to BgPlaySrvc.saveLastLocation with the wall-clock time of
 * completion. A failure goes to the retry helper, whose listener calls getCurrentPlace with the
 * attempt count raised by one, or else it is logged. Each exit wakes the threads waiting on lock,
 * and all exits but the retry one call stopWatchdog here.
 */
package com.lorsaza.gphone.ap.srvc;

import android.location.Location;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.google.android.gms.awareness.snapshot.LocationResponse;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Random;

import unnamed.BaseApp;
import unnamed.LocationUtil;
import unnamed.TaskRunner;

public final class CurPlaceFenceCallback implements OnCompleteListener<LocationResponse> {
    public final BgPlaySrvc.AwarenessHelper service;
    public final int attempt;
    public final Object lock;

    public CurPlaceFenceCallback(BgPlaySrvc.AwarenessHelper service, int attempt, Object lock) {
        this.service = service;
        this.attempt = attempt;
        this.lock = lock;
    }

    @Override
    public final void onComplete(Task<LocationResponse> task) {
        if (task.isSuccessful()) {
            final LocationResponse response = task.getResult();
            if (response != null) {
                final Random random = CoreApp.random;
                final CoreApp context = (CoreApp) BaseApp.getInstance();
                // The saved timestamp is the completion time, unlike CurActivityCallback, which
                // saves the request time.
                final long curTime = System.currentTimeMillis();
                final Location location = response.getLocation();
                // checkNotNull throws if a successful response has no location, so nothing is
                // saved in that case.
                Preconditions.checkNotNull(location);
                BgPlaySrvc.saveLastLocation(context, location, curTime);
            }
        } else {
            final Exception e = task.getException();
            if (e != null) {
                final boolean retry2 = BgPlaySrvc.AwarenessHelper
                        .retryOnApiError(attempt, e, new TaskRunner.SimpleTaskListener() {
                            @Override
                            public void onStart() {
                                BgPlaySrvc.AwarenessHelper.getCurrentPlace(service, attempt +1);
                            }

                            @Override
                            public void onFinish() {
                                BgPlaySrvc.stopWatchdog();
                            }
                        });
                // Returning here skips the error log and this method's own stopWatchdog call.
                if (retry2) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                    return;
                }
                if (LocationUtil.isTransientError(e)) {
                    LocationUtil.logError(e, "get cur place fence location", false, false);
                } else {
                    LocationUtil.logError(e, "get cur place fence location", true, true);
                }
            }
        }
        BgPlaySrvc.stopWatchdog();
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
