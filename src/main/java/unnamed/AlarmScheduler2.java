/*
 * Keeps the app's time alarms in memory by id and registers each with AlarmManager as a broadcast
 * to SysRecv. setAlarm reuses an entry with the same time or builds the intent for a new id, and
 * addAlarm stores and persists it. scheduleAlarm then chooses alarm-clock, exact or inexact
 * scheduling from the option and the exact-alarm permission. The id list goes to preferences on
 * each change, so cancelAll can also cancel alarms remembered from an earlier process. Methods
 * lock on the instance, and nested calls re-enter that lock.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.collection.ArrayMap;
import androidx.collection.MutableScatterSet;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.SysRecv;

import java.util.Calendar;
import java.util.Set;

public final class AlarmScheduler2 {
    /**
     * Intent extra keys that carry the alarm id and its trigger time in milliseconds.
     */
    public static final String ID_KEY = StringUtils.concat(AlarmScheduler2.class.getName(), ".id");
    public static final String AT_KEY = StringUtils.concat(AlarmScheduler2.class.getName(), ".at");

    /**
     * In-memory alarms keyed by id; read and changed only while holding the instance lock.
     */
    public final ArrayMap<Long, AlarmEntry> alarms = new ArrayMap<>();

    /**
     * Holder class idiom: the single instance is built the first time Holder.instance is read.
     */
    public static final class Holder {
        public static final AlarmScheduler2 instance = new AlarmScheduler2();
    }

    public static JsonPrefs getPrefs(ContextWrapper ctx) {
        return CacheRegistry.getOrCreate(ctx, "jpref", "ta_mgr");
    }

    /**
     * Option 1 forces the alarm-clock path, 3 reads the "use_alarm_clock" preference, and 2 or any
     * other value avoids it. Returns true only when the alarm-clock path runs. The path taken is
     * recorded on the entry even if the AlarmManager call threw.
     */
    public static boolean scheduleAlarm(AlarmManager mgr, AlarmEntry entry, int options) {
        long at = entry.time.getTimeInMillis();
        CoreApp app = (CoreApp) BaseApp.getInstance();
        boolean useAlarmClock;

        if (options == 1) {
            useAlarmClock = true;
        } else if (options == 2) {
            useAlarmClock = false;
        } else if (options == 3) {
            // defaults to the alarm clock on Huawei devices not branded Google
            useAlarmClock = PreferenceManager.getDefaultSharedPreferences(app)
                    .getBoolean("use_alarm_clock",
                            "huawei".equalsIgnoreCase(Build.MANUFACTURER) && !"google".equalsIgnoreCase(Build.BRAND));
        } else {
            useAlarmClock = false;
        }

        // Without the exact-alarm permission, both the alarm-clock choice and exact timing give
        // way to setAndAllowWhileIdle.
        if (ExactAlarmPermission.canScheduleExact()) {
            PendingIntent alarmIntent = entry.intent;

            if (useAlarmClock) {
                // AlarmClockInfo needs a PendingIntent to show for the alarm, and createMainIntent
                // supplies it.
                PendingIntent operation = NotificationHelper2.createMainIntent(app, 0, 6);

                try {
                    mgr.setAlarmClock(new AlarmManager.AlarmClockInfo(at, operation), alarmIntent);
                } catch (Throwable th) {
                    // If reporting the first error itself throws, that second error is reported
                    // under another tag.
                    try {
                        BaseApp.reportException("_SetAlarmClock", th);
                    } catch (Throwable th2) {
                        BaseApp.reportException("SetExactWithAlarmClock", th2);
                    }
                }

                entry.alarmClock = true;
                entry.exact = true;
                return true;
            }

            try {
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarmIntent);
            } catch (Throwable th3) {
                BaseApp.reportException("SetExactAndAllowWhileIdle", th3);
            }

            entry.alarmClock = false;
            entry.exact = true;
            return false;
        }

        String useAlarmClockLog = useAlarmClock ? "(c)" : "";
        AppLog.writeLog(app, "no permission, use non-exact for t-alarm" + useAlarmClockLog + " #" + entry.id + ", " + TimeFormat.formatDateTime(at));

        try {
            mgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, entry.intent);
        } catch (Throwable th4) {
            BaseApp.reportException("SetAndAllowWhileIdle", th4);
        }

        entry.alarmClock = false;
        entry.exact = false;
        return false;
    }

    /**
     * Returns the id of an alarm at exactly this time whose exact flag matches the current
     * permission, or 0 if none matches. So an entry scheduled inexactly is not reused once exact
     * alarms become possible, and the reverse holds too.
     */
    public long findIdByTime(long at) {
        synchronized (this) {
            boolean canScheduleExact = ExactAlarmPermission.canScheduleExact();

            for (AlarmEntry value : alarms.values()) {
                if (value.exact == canScheduleExact && value.time.getTimeInMillis() == at) {
                    return value.id;
                }
            }

            return 0;
        }
    }

    /**
     * If the id is already present, returns false and schedules nothing. Otherwise the entry is
     * stored and persisted before scheduling. The log tag records the outcome: "(c)" for alarm
     * clock, none for exact, "(n)" for inexact.
     */
    public boolean addAlarm(CoreApp app, long id, long at, PendingIntent operation, int options) {
        synchronized (this) {
            CoreApp app2 = (CoreApp) BaseApp.getInstance();
            AlarmManager mgr = (AlarmManager) app2.getSystemService(Context.ALARM_SERVICE);

            AlarmEntry found = alarms.get(id);
            if (found != null) {
                return false;
            }

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(at);

            AlarmEntry alarm = new AlarmEntry();
            alarm.id = id;
            alarm.time = c;
            alarm.intent = operation;
            alarm.alarmClock = false;
            alarm.exact = false;
            putAlarm(app, alarm);

            if (scheduleAlarm(mgr, alarm, options)) {
                AppLog.logTimed(app, "add t-alarm(c) #" + id, at);
            } else if (alarm.exact) {
                AppLog.logTimed(app, "add t-alarm #" + id, at);
            } else {
                // non-exact alarm
                AppLog.logTimed(app, "add t-alarm(n) #" + id, at);
            }
            return true;
        }
    }

    /**
     * Returns the existing id for the same time, the new id on success, or 0 if addAlarm refused
     * the id.
     */
    public long setAlarm(final CoreApp ctx, long at, boolean userOptionEnabled) {
        synchronized (this) {
            long foundId = findIdByTime(at);
            if (foundId != 0) {
                return foundId;
            }

            long id = nextId(true);

            Intent timeAlarm = new Intent(ctx, SysRecv.class);
            timeAlarm.setAction("com.lorsaza.gphone.ap.srvc.TimeAlarm");
            timeAlarm.putExtra(ID_KEY, id);
            // The intent's own URI becomes its data, holding action, component and id. So each id
            // gives a distinct PendingIntent even with request code 0, because PendingIntent
            // matching ignores extras. AT_KEY is added afterwards, so cancelAll can rebuild the
            // same intent without knowing the time.
            timeAlarm.setData(Uri.parse(timeAlarm.toUri(Intent.URI_INTENT_SCHEME)));
            timeAlarm.putExtra(AT_KEY, at);

            int options;
            // With the user option on, the alarm-clock choice is left to the preference (3); with
            // it off, the alarm clock is never used (2).
            if (userOptionEnabled) {
                options = 3;
            } else {
                options = 2;
            }

            int open = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent operation = PendingIntent.getBroadcast(ctx, 0, timeAlarm, open);

            if (addAlarm(ctx, id, at, operation, options)) {
                return id;
            }
            return 0;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void save(CoreApp ctx) {
        synchronized (this) {
            Set<Long> set = alarms.keySet();
            JsonPrefs prefs = getPrefs(ctx);

            JsonPrefs.Editor editor = prefs.new Editor();
            editor.putList("aids", set);
            editor.putLong(System.currentTimeMillis(), "lut");
            editor.apply();
        }
    }

    /**
     * Replaces any entry with the same id, then saves the id list.
     */
    public void putAlarm(CoreApp ctx, AlarmEntry alarm) {
        synchronized (this) {
            alarms.put(alarm.id, alarm);
            save(ctx);
        }
    }

    /**
     * Cancels the entry's own PendingIntent. Pass saveChanges as false to remove several entries
     * and save once.
     */
    public void removeAlarm(CoreApp ctx, AlarmEntry alarm, boolean saveChanges) {
        synchronized (this) {
            alarm.intent.cancel();
            alarms.remove(alarm.id);
            if (saveChanges) {
                save(ctx);
            }
        }
    }

    /**
     * Without apply16BitLimit, returns the largest id in use; with it, returns that id plus one.
     * An empty map gives 100. Example: keys 100 and 105 give 106 with the flag true, or 105 with
     * it false. A maximum of exactly 0x6fffffff wraps to 100.
     */
    public long nextId(boolean apply16BitLimit) {
        if (0 == alarms.size()) {
            return 100L;
        }
        long nextId = Long.MIN_VALUE;

        for (Long l : alarms.keySet()) {
            if (l > nextId) {
                nextId = l;
            }
        }

        if (apply16BitLimit) {
            if (nextId == 0x6fffffff) {
                nextId = 100L;
            } else {
                nextId++;
            }
        }

        return nextId;
    }

    public void cancelAll(ContextWrapper ctx) {
        synchronized (this) {
            AppLog.logInfo(ctx, "cancel all t-alarms");

            final JsonPrefs prefs = getPrefs(ctx);
            // Joins persisted and in-memory ids, so alarms from a previous process whose map was
            // lost are still cancelled.
            Set<Long> aids = new MutableScatterSet<Long>().asMutableSet();

            prefs.readLongList("aids", aids);

            aids.addAll(alarms.keySet());

            if (!aids.isEmpty()) {
                CoreApp app = (CoreApp) BaseApp.getInstance();
                AlarmManager mgr = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

                for (Long aid : aids) {
                    long id = aid;
                    Intent timeAlarm = new Intent(ctx, SysRecv.class);
                    timeAlarm.setAction("com.lorsaza.gphone.ap.srvc.TimeAlarm");
                    timeAlarm.putExtra(ID_KEY, id);
                    // Built exactly as in setAlarm up to the point where AT_KEY was added. The
                    // resulting PendingIntent therefore matches the registered one, and cancel
                    // removes it.
                    timeAlarm.setData(Uri.parse(timeAlarm.toUri(Intent.URI_INTENT_SCHEME)));

                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    PendingIntent operation = PendingIntent.getBroadcast(ctx, 0, timeAlarm, flags);

                    try {
                        // Cancel failures are ignored so one bad id does not stop the rest.
                        mgr.cancel(operation);
                    } catch (Exception ex) {
                        //ignored
                    }

                    // Ids known only from preferences have no entry, so they are logged without a
                    // type tag.
                    AlarmEntry entry = alarms.get(id);
                    if (entry != null) {
                        long at = entry.time.getTimeInMillis();
                        if (entry.alarmClock) {
                            AppLog.logTimed(ctx, "del t-alarm(c) #" + id, at);
                        } else if (entry.exact) {
                            AppLog.logTimed(ctx, "del t-alarm #" + id, at);
                        } else {
                            AppLog.logTimed(ctx, "del t-alarm(n) #" + id, at);
                        }
                    } else {
                        AppLog.logInfo(ctx, "del t-alarm #" + id);
                    }
                }

                // The persisted list is cleared only when something was cancelled; the map below
                // is emptied in every case.
                JsonPrefs prefs2 = getPrefs(ctx);
                JsonPrefs.Editor editor = prefs2.new Editor();
                editor.remove("aids");
                editor.putLong(System.currentTimeMillis(), "lut");
                editor.apply();
            }

            alarms.clear();
        }
    }
}
