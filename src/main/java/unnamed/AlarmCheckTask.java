package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

/**
 * Has no effect beyond that class initialization.
 */
public final class AlarmCheckTask implements Runnable {
    @Override
    public final void run() {
        // reading the static field makes sure the receiver class is initialized
        int value = AlarmManagerSchedulerBroadcastReceiver.蘠;
    }
}
