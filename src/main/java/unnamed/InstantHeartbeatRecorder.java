/*
 * Appends the current time to the shared instance's ihb list under the instance lock, keeps at
 * most 24 entries and commits at once. It uses the same key and cap as HeartbeatStats' instant
 * list, which getLastHeartbeatTime prefers, and HourlyCheckTask queues it on every check. Nothing
 * is written when the shared store is null.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;

// Records an instant heartbeat into the shared heartbeat history.
public final class InstantHeartbeatRecorder extends TaskRunner.SimpleTaskListener {
    @Override
    public final void onStart() {
        final HeartbeatStats heartbeatStats = HeartbeatStats.SharedInstanceHolder.instance;
        final long currentTime = System.currentTimeMillis();
        synchronized (heartbeatStats) {
            final PrefixedStore store = heartbeatStats.store;
            if (store != null) {
                final ArrayList<Long> hb = new ArrayList<Long>();
                store.loadLongList("ihb", hb);
                hb.add(currentTime);
                if (hb.size() > 24) {
                    hb.remove(0); // remove the oldest heart beat
                }
                final PrefixedStore.Editor editor = store.new Editor();
                editor.putObject(new JSONArray(hb), "ihb");
                editor.commit(true);
            }
        }
    }
}
