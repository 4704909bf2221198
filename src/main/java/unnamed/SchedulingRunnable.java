/*
 * Runs one of two deferred scheduling jobs, chosen by type, with its four inputs stored as untyped
 * fields. Type 0 cancels a work item in each registered WorkManager scheduler and then asks
 * WorkManager to schedule pending work again. Any other type hands an event to a datatransport
 * backend inside the scheduler's guarded critical section and reports the outcome through a
 * callback. Callers must pass the arguments in the order each case casts them, or run fails with a
 * ClassCastException.
 */
package unnamed;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;

import java.util.List;
import java.util.logging.Logger;

public final class SchedulingRunnable implements Runnable {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Arguments go first to fourth, then the type. For type 0 they are the scheduler list, the
     * generational id, the configuration and the database. Otherwise they are the default
     * scheduler, the transport context, the callback and the event.
     */
    public SchedulingRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void run() {
        int i = this.type;
        Object obj = this.fourth;
        Object obj2 = this.third;
        Object obj3 = this.second;
        Object obj4 = this.first;
        switch (i) {
            case 0:
                List<Scheduler> registeredSchedulers = (List) obj4;
                WorkGenerationalId workGenerationalId = (WorkGenerationalId) obj3;
                Configuration configuration = (Configuration) obj2;
                WorkDatabase workDatabase = (WorkDatabase) obj;
                // Cancels by work spec id alone, so the id's generation plays no part here.
                for (Scheduler scheduler : registeredSchedulers) {
                    scheduler.cancel(workGenerationalId.workSpecId);
                }
                Schedulers.schedule(configuration, workDatabase, registeredSchedulers);
                return;
            default:
                DefaultScheduler defaultScheduler = (DefaultScheduler) obj4;
                TransportContext transportContext = (TransportContext) obj3;
                TransportScheduleCallback transportScheduleCallback = (TransportScheduleCallback) obj2;
                EventInternal eventInternal = (EventInternal) obj;
                try {
                    TransportBackend transportBackend = defaultScheduler.backendRegistry.get(transportContext.getBackendName());
                    // An unregistered backend name is logged and reported to the callback as an
                    // IllegalArgumentException, and nothing is scheduled.
                    if (transportBackend == null) {
                        String format = String.format("Transport backend '%s' is not registered", new Object[]{transportContext.getBackendName()});
                        DefaultScheduler.LOGGER.warning(format);
                        transportScheduleCallback.onSchedule(new IllegalArgumentException(format));
                        return;
                    }
                    // The backend decorates the event before it is handed to ScheduleTask inside
                    // the critical section. Success is reported to the callback as null.
                    defaultScheduler.guard.runCriticalSection(new ScheduleTask(defaultScheduler, transportContext, transportBackend.decorate(eventInternal), 1));
                    transportScheduleCallback.onSchedule(null);
                    return;
                } catch (Exception e) {
                    // An exception from the lookup or the critical section is logged and passed to
                    // the callback instead of propagating from run.
                    Logger logger = DefaultScheduler.LOGGER;
                    logger.warning("Error scheduling event " + e.getMessage());
                    transportScheduleCallback.onSchedule(e);
                    return;
                }
        }
    }
}
