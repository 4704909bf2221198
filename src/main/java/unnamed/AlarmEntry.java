package unnamed;

import android.app.PendingIntent;

import java.util.Calendar;

/**
 * One time alarm kept by AlarmScheduler2: its id, due time and broadcast, and which
 * AlarmManager path scheduled it (alarm clock, exact, or inexact when both are false).
 */
public final class AlarmEntry {
    public long id;
    public Calendar time;
    public PendingIntent intent;
    public boolean alarmClock;
    public boolean exact;
}
