package unnamed;

import androidx.collection.SparseArrayCompat;
import androidx.collection.SparseArrayCompatKt;
import androidx.collection.internal.ContainerHelpersKt;

import com.lorsaza.gphone.ap.main.CoreApp;

/**
 * Cancels and forgets the alarm with the given id. It always returns null.
 */
public final class AlarmRemover implements Transform {
    public final AlarmScheduler alarmState;
    public final CoreApp app;

    public AlarmRemover(AlarmScheduler alarmScheduler, CoreApp coreApp) {
        this.alarmState = alarmScheduler;
        this.app = coreApp;
    }

    @Override
    public final Object apply(Object obj) {
        int intValue = ((Integer) obj).intValue();
        AlarmScheduler alarmScheduler = this.alarmState;
        // Ids with no entry in intents are ignored.
        if (alarmScheduler.intents.纇(intValue) != null) {
            SparseArrayCompat sparseArrayCompat = alarmScheduler.idMap;
            // Pending removals must be compacted first, or the binary search below would see stale
            // keys and size.
            if (sparseArrayCompat.garbage) {
                SparseArrayCompatKt.蘠(sparseArrayCompat);
            }
            int i = sparseArrayCompat.size;
            if (ContainerHelpersKt.蘠(i, intValue, sparseArrayCompat.keys) >= 0) {
                Integer token = (Integer) sparseArrayCompat.纇(intValue);
                // The pending callback is removed by its token before its map entry is deleted.
                GlobalWorker.handler.removeCallbacks(alarmScheduler.alarmRunnable, token);
                sparseArrayCompat.鷕(intValue);
            }
            Long triggerTime = alarmScheduler.triggerTimes.纇(intValue);
            StringBuilder sb = new StringBuilder("del lt-alarm #");
            sb.append(AlarmScheduler.toHex(intValue));
            // A missing trigger time is logged as 0.
            AppLog.logTimed(this.app, sb.toString(), triggerTime == null ? 0L : triggerTime.longValue());
            alarmScheduler.removeAlarm(intValue);
            return null;
        }
        return null;
    }
}
