/*
 * Hands out job ids from a counter kept in the WorkDatabase preference table under
 * "next_job_scheduler_id", and writes the advanced value back on every call.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;
import androidx.work.impl.utils.IdGenerator;

import java.util.concurrent.Callable;

public final class NextJobIdCallable implements Callable<Object> {
    /**
     * Always 0, since the constructor sets no other value.
     */
    public final int minId;
    public final int maxId;
    public final IdGenerator idGenerator;

    public NextJobIdCallable(IdGenerator generator, int maxId) {
        this.idGenerator = generator;
        this.minId = 0;
        this.maxId = maxId;
    }

    @Override
    public final Object call() {
        final WorkDatabase workDatabase = idGenerator.workDatabase;
        Long nextId = workDatabase.preferenceDao().getLongValue("next_job_scheduler_id");
        int id = nextId != null ? (int) nextId.longValue() : 0;
        // Wraps to 0 instead of overflowing, so Integer.MAX_VALUE stores 0 next.
        int nextJobSchedulerIdValue = id == Integer.MAX_VALUE ? 0 : id + 1;
        workDatabase.preferenceDao().insertPreference(
                new Preference("next_job_scheduler_id", (long) nextJobSchedulerIdValue));

        // Example with maxId 10: a stored 10 returns 10 and leaves 11. A stored 11 fails this
        // test, so 1 is written over 12 and 0 is returned.
        if ((minId <= id) &&
                (id <= maxId)) {
            return id;
        }

        // out of range: restart from minId
        nextJobSchedulerIdValue = minId + 1;
        workDatabase.preferenceDao().insertPreference(
                new Preference("next_job_scheduler_id", (long) nextJobSchedulerIdValue));
        return minId;
    }
}
