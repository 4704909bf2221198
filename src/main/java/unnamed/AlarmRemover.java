/*
 * Cancels one alarm by its integer id, using the alarm state held by AlarmScheduler. If the
 * scheduler holds an intent for the id, the method cancels any pending handler callback for it,
 * logs the deletion with the alarm's trigger time, and removes the alarm. When that leaves no
 * intents, it calls scheduleTick. The result is null on every path.
 */
package unnamed;

import androidx.collection.SparseArrayCompat;

import com.lorsaza.gphone.ap.main.CoreApp;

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
        // An id with no intent falls through to the final return with no side effects.
        if (alarmScheduler.intents.get(intValue) != null) {
            SparseArrayCompat sparseArrayCompat = alarmScheduler.idMap;
            if (sparseArrayCompat.containsKey(intValue)) {
                // The idMap value is the token the callback was posted with, so
                // removeCallbacks(runnable, token) cancels only this alarm's pending onAlarmFired
                // run and leaves others posted with the same runnable.
                Integer token = (Integer) sparseArrayCompat.get(intValue);
                GlobalWorker.handler.removeCallbacks(alarmScheduler.onAlarmFired, token);
                sparseArrayCompat.remove(intValue);
            }
            // Read before removeAlarm so the log still sees it; a missing time is logged as 0.
            Long triggerTime = alarmScheduler.triggerTimes.get(intValue);
            StringBuilder sb = new StringBuilder("del lt-alarm #");
            sb.append(AlarmScheduler.toHex(intValue));
            AppLog.logTimed(this.app, sb.toString(), triggerTime == null ? 0L : triggerTime.longValue());
            alarmScheduler.removeAlarm(intValue);
            // The tick is rescheduled only when this removal emptied the intent table.
            if (alarmScheduler.intents.size() == 0) {
                alarmScheduler.scheduleTick();
            }
            return null;
        }
        return null;
    }
}
