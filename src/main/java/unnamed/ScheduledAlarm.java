/*
 * Pairs a pending intent with a trigger time and a priority; instances order by priority alone,
 * lowest first.
 */
package unnamed;

import android.app.PendingIntent;

public final class ScheduledAlarm implements Comparable {
    public PendingIntent pendingIntent;
    public long triggerTime;
    public int priority;

    @Override
    public final int compareTo(Object other) {
        return priority - ((ScheduledAlarm) other).priority;
    }
}
