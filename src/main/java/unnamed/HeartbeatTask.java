/*
 * Startup task that, unless host.configChanged is set, logs this process's last recorded
 * heartbeat. Then, under the shared HeartbeatStats lock and only while a store exists, it starts
 * the heartbeat timer the first time and updates the daily count once uptime reaches three
 * minutes.
 */
package unnamed;

import android.os.SystemClock;

public final class HeartbeatTask extends TaskRunner.SimpleTaskListener {
    public final BaseApp host;

    public HeartbeatTask(BaseApp host) {
        this.host = host;
    }

    @Override
    public void onStart() {
        if (!host.configChanged) {
            RunLogHelper.logEventDuration(host, "bg latest heart beat",
                    HeartbeatStats.getLastHeartbeat(host, ProcessUtils.getProcessName(host)));
        }

        HeartbeatStats stats = HeartbeatStats.SharedInstanceHolder.instance;
        // Holding the lock makes the null check and the assignment of timer one step, so
        // concurrent starts create a single timer.
        synchronized (stats) {
            if (stats.store != null) {
                if (stats.timer == null) {
                    HeartbeatStats.HeartbeatTimer heartbeatTimer = new HeartbeatStats.HeartbeatTimer();
                    TaskRunner.runImmediately(heartbeatTimer.saveTask);
                    stats.timer = heartbeatTimer;
                }
                // no snapshot during the first three minutes after boot
                if (SystemClock.elapsedRealtime() >= 180000L) {
                    PrefixedStore store = stats.store;
                    HeartbeatStats.updateDailyCount(store, store.new Editor(), System.currentTimeMillis(), true);
                }
            }
        }
    }
}
