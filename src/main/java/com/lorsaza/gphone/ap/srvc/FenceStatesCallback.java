/*
 * Receives the result of a fence-state query and passes it back through slot 0 of the array the
 * caller supplies, or logs the failure. Whatever the outcome, it stops the watchdog and wakes the
 * threads waiting on lock. A waiter must therefore check states[0] itself, because it is left
 * unchanged when the task fails or returns no response.
 */
package com.lorsaza.gphone.ap.srvc;

import android.content.Context;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import unnamed.AppLog;

public final class FenceStatesCallback implements OnCompleteListener<FenceQueryResponse> {
    /**
     * Only index 0 is written; the array lets the result be read after this callback returns.
     */
    public final FenceStateMap[] states;
    public final Context context;
    public final Object lock;

    public FenceStatesCallback(FenceStateMap[] states, CoreApp context, Object lock) {
        this.states = states;
        this.context = context;
        this.lock = lock;
    }

    @Override
    public final void onComplete(Task<FenceQueryResponse> task) {
        if (task.isSuccessful()) {
            final FenceQueryResponse response = task.getResult();
            if (response != null) {
                final FenceStateMap stateMap = response.getFenceStateMap();
                Preconditions.checkNotNull(stateMap);
                states[0] = stateMap;
            }
        } else {
            Exception e = task.getException();
            if (e != null) {
                AppLog.logError(context, "get states of aw-alarms err", e);
            }
        }
        BgPlaySrvc.stopWatchdog();

        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
