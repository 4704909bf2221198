package unnamed;

import android.app.AlarmManager;

import com.lorsaza.gphone.ap.main.CoreApp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Cancels the time alarm with the given id and drops it from the scheduler. The caller holds the
 * scheduler's lock and saves it once after the whole batch.
 */
public final class CancelAlarmAction implements Function1<Long, Unit> {
    public final AlarmScheduler2 scheduler;
    public final AlarmManager alarmManager;
    public final CoreApp app;

    public CancelAlarmAction(AlarmScheduler2 scheduler, AlarmManager alarmManager, CoreApp app) {
        this.scheduler = scheduler;
        this.alarmManager = alarmManager;
        this.app = app;
    }

    @Override
    public Unit invoke(Long id) {
        final AlarmEntry alarm = scheduler.alarms.get(id);
        if (alarm != null) {
            try {
                alarmManager.cancel(alarm.intent);
            } catch (Exception e) {
            }
            AppLog.logTimed(app, "del t-alarm #" + id, alarm.time.getTimeInMillis());
            scheduler.removeAlarm(app, alarm, false);
        }
        return Unit.INSTANCE;
    }
}
