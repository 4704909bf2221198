/*
 * Stores a per-process heartbeat history and per-day counters in a PrefixedStore, and derives
 * usage ratios and a text report from them. The shared instance opens a store keyed by a hash of
 * the current process name and writes that name once. HeartbeatTimer drives it: SaveTask appends a
 * heartbeat and queues HourlyCheckTask, which checks every ten minutes and runs SaveTask again
 * once an hour has passed. Each check also queues an instant heartbeat. Daily data is a JSON array
 * of yyyyMMdd dates plus a created-count key and a heartbeat-count key per date. Heartbeat writers
 * lock the instance, while readers lock the class.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;

// Keeps and analyzes the history of periodic heartbeats.
public final class HeartbeatStats {
    /**
     * An append that pushes a heartbeat list past this size drops its oldest entry.
     */
    private static final int MAX_COUNT = 24; // kept heartbeat entries
    /**
     * When the date list grows past this, the oldest date and its counter under the current prefix
     * are removed.
     */
    private static final int MAX_DAYS = 14; // 14 days
    /**
     * Delay between HourlyCheckTask runs, and after each SaveTask.
     */
    private static final long HEARTBEAT_INTERVAL = 600000L; // 10 mins

    private static final String KEY_HEARTBEAT = "hb";
    private static final String KEY_INSTANT_HEARTBEAT = "ihb";
    private static final String KEY_DATE = "date";
    /**
     * A per-day counter key is this prefix, or the hbc_ prefix, followed by the yyyyMMdd date
     * string.
     */
    private static final String KEY_APP_CREATED_CNT_PREFIX = "cnt_";
    private static final String KEY_HEARTBEAT_CNT_PREFIX = "hbc_";
    private static final String KEY_PS = "ps"; // process session name

    /**
     * The shared instance is created when this holder class is first initialized, the standard
     * Java lazy-holder pattern.
     */
    public static final class SharedInstanceHolder {
        public static final HeartbeatStats instance = new HeartbeatStats();
    }

    /**
     * SaveTask records a heartbeat and queues HourlyCheckTask. HourlyCheckTask either runs
     * SaveTask at once or queues itself again, which keeps the chain going.
     */
    public static final class HeartbeatTimer {
        public final SaveTask saveTask = new SaveTask();
        public final HourlyCheckTask checkTask = new HourlyCheckTask();
        public final InstantHeartbeatRecorder ihbTask = new InstantHeartbeatRecorder();
        /**
         * Time of the last regular heartbeat, read and written under the HeartbeatTimer class
         * lock. It is zero before the first save, in which case any check passes the hour test.
         */
        public long lastHeartbeatTime;

        public HeartbeatTimer() {
        }

        public final class SaveTask extends TaskRunner.SimpleTaskListener {
            @Override
            public final void onStart() {
                // The class-level lock pairs with HourlyCheckTask's read of lastHeartbeatTime.
                synchronized (HeartbeatTimer.class) {
                    final HeartbeatStats heartbeatStats = SharedInstanceHolder.instance;
                    final long currentTime = System.currentTimeMillis();
                    recordHeartbeat(heartbeatStats, currentTime);
                    lastHeartbeatTime = currentTime;
                }
                TaskRunner.runDelayed(checkTask, HEARTBEAT_INTERVAL); // run in 10 mins
            }
        }

        public final class HourlyCheckTask extends TaskRunner.SimpleTaskListener {
            @Override
            public final void onStart() {
                boolean done = false;
                final long currentTime = System.currentTimeMillis();
                synchronized (HeartbeatTimer.class) {
                    // For example, after a save at minute 0, the checks at minutes 10 through 50
                    // requeue themselves and the check at minute 60 starts the next save, provided
                    // each delay fires on time.
                    if (currentTime >= lastHeartbeatTime + 3600000L) { // an hour since the last heartbeat
                        done = true;
                    }
                }
                if (done) { // do this outside the synch block
                    TaskRunner.runImmediately(saveTask);
                } else {
                    TaskRunner.runDelayed(checkTask, HEARTBEAT_INTERVAL); // run in 10 mins
                }
                // An instant heartbeat is recorded on every check, so the ihb list has entries
                // about every ten minutes, against hourly ones in hb.
                TaskRunner.runAsync(ihbTask);
            }
        }
    }

    public final PrefixedStore store;
    public HeartbeatTimer timer;

    /**
     * Leaves store null when there is no app or the process name does not match; recordHeartbeat,
     * loadDailyStats and InstantHeartbeatRecorder check for that.
     */
    public HeartbeatStats() {
        final BaseApp app = BaseApp.getInstance();
        if (app == null) {
            this.store = null;
            return;
        }
        final String sessionName;
        if (!ProcessUtils.matchesProcessName(app, sessionName = ProcessUtils.getProcessName(app))) {
            this.store = null;
            return;
        }
        this.store = getStore(sessionName);
        // If the backing handle exists and the ps key is already present, an earlier run stored
        // the session name and nothing is written. A failed lookup is logged and treated as
        // absent. With no backing handle, the name is always written.
        if (store.store != null) {
            boolean repeatCreation;
            synchronized (store.lock) {
                final MmkvHandle preferences = store.store;
                final String key = store.buildKey(KEY_PS);
                try {
                    repeatCreation = preferences.mmkv.containsKey(key);
                } catch (Throwable e) {
                    preferences.logError("ContainsKey()", e);
                    repeatCreation = false;
                }
            }
            if (repeatCreation) {
                return;
            }
        }
        // remember the session name once
        final PrefixedStore.Editor editor = store.new Editor();
        editor.putObject(sessionName, KEY_PS);
        editor.commit(true);
    }

    /**
     * Returns two values: the ratio of frequent days to active days, then 1 if today is a frequent
     * day, else 0. Because name is null, the shared instance's daily counts are read.
     */
    public static float[] getActiveRatio(final Context context) {
        final Object[] dailyCounts;
        final String name = null;
        if (TextUtils.isEmpty(name)) {
            dailyCounts = SharedInstanceHolder.instance.loadDailyStats();
        } else {
            dailyCounts = loadDailyCounts(getStore(name));
        }
        if (dailyCounts == null) {
            return new float[] {0f, 0f};
        }
        final String[] dateArray = (String[])dailyCounts[0];
        final int[] appCreatedCntArray = (int[])dailyCounts[1];
        final int[] heartbeatCntArray = (int[])dailyCounts[2];
        final long currentTime = System.currentTimeMillis();
        final String todayStr = new SimpleDateFormat("yyyyMMdd", Locale.US).format(currentTime);
        int activeDays = 0, frequentDays = 0, todayActiceCnt = 0;
        for (int i = 0, heartbeatCnt, appCreatedCnt; i < dateArray.length; ++i) {
            appCreatedCnt = appCreatedCntArray[i];
            heartbeatCnt = heartbeatCntArray[i];
            if (heartbeatCnt > 0) {
                // A day is frequent with at least 3 app creations, or with at least 2 that exceed
                // half its heartbeats. For example, 2 creations over 3 heartbeats gives 0.67 and
                // counts, while 2 over 4 gives 0.5 and does not.
                if (appCreatedCnt >= 3 ||
                        (appCreatedCnt >= 2 && ((float)appCreatedCnt / heartbeatCnt) > 0.5f)) {
                    frequentDays++;
                    if (todayStr.equals(dateArray[i])) {
                        todayActiceCnt++;
                    }
                }
                activeDays++; // active days has at least one heartbeat
            }
        }
        if (activeDays == 0) {
            return new float[] {0f, 0f};
        }
        final float ratio1, ratio2;
        // For example, 5 active days with 2 frequent ones gives 0.4, while 2 active days gives 0
        // whatever their counts.
        ratio1 = (activeDays >= 3) ? (float)frequentDays / activeDays : 0f; // active at least 3 days
        ratio2 = (todayActiceCnt > 0) ? 1f : 0f; // frequently used today
        return new float[] {ratio1, ratio2};
    }

    /**
     * Appends two lines, each prefixed by head. The first lists date:created/heartbeat pairs; the
     * second lists up to three newest heartbeats, each with the minutes since the entry before it.
     * Both lines end with a dollar sign and a newline.
     */
    public static void appendReport(final Object[] dailyCounts, final ArrayList<Long> hbEntries, final String head, final StringBuilder builder) {
        String s;
        if (head != null) {
            s = head;
        } else {
            s = ""; // prevent string "null"
        }
        builder.append(s);

        final String[] dateArray;
        final int[] appCreatedCntArray;
        final int[] heartbeatCntArray;
        builder.append("app created cnt:");
        if (dailyCounts == null) {
            builder.append("none");
        } else {
            dateArray = (String[]) dailyCounts[0];
            appCreatedCntArray = (int[]) dailyCounts[1];
            heartbeatCntArray = (int[]) dailyCounts[2];
            for (int i = 0; i < dateArray.length; ++i) {
                if (i != 0) {
                    builder.append(", ");
                }
                builder.append(dateArray[i]);
                builder.append(':');
                builder.append(appCreatedCntArray[i]);
                builder.append('/');
                builder.append(heartbeatCntArray[i]);
            }
        }
        builder.append("$\n");

        builder.append(s);
        // The literal 10 is the heartbeat interval in minutes, matching HEARTBEAT_INTERVAL.
        builder.append("last 3 heart beats(").append(10L).append("m):");
        if (hbEntries.size() == 0) {
            builder.append("none");
        } else {
            final Format format = new SimpleDateFormat("MMdd_HH:mm:ss", Locale.US);
            Long timestamp;
            long span;
            int cnt = 0;
            // Walks backward from the newest entry, and the list's first entry shows a span of 0.
            // For example, entries at 0, 600000 and 1200000 ms print as 10.00m, 10.00m, 0.00m.
            for (int i = hbEntries.size() - 1; i >= 0 && cnt < 3; --i, ++cnt) {
                timestamp = hbEntries.get(i);
                if (i >= 1) {
                    span = timestamp - hbEntries.get(i - 1);
                } else {
                    span = 0;
                }
                if (cnt != 0) {
                    builder.append(", ");
                }
                builder.append(format.format(timestamp));
                builder.append('/');
                builder.append(String.format(Locale.US, "%.2fm", span / 60000.0F));
            }
        }
        builder.append("$\n");
    }

    /**
     * Returns dates, created counts and heartbeat counts as parallel arrays in stored date order,
     * or null when no dates are stored.
     */
    public static Object[] loadDailyCounts(final PrefixedStore store) {
        synchronized (HeartbeatStats.class) {
            final ArrayList<String> days = new ArrayList<String>();
            JSONArray a = store.getJsonArray(KEY_DATE);
            if (a != null) {
                for (int i = 0, len = a.length(); i < len; ++i) {
                    days.add(a.optString(i));
                }
            }
            if (days.size() == 0) {
                return null;
            }
            final int[] appCreatedCntArray = new int[days.size()];
            for (int i = 0, end = appCreatedCntArray.length; i < end; ++i) {
                appCreatedCntArray[i] = store.getInt(KEY_APP_CREATED_CNT_PREFIX + days.get(i));
            }
            final int[] heartbeatCntArray = new int[days.size()];
            for (int i = 0, end = heartbeatCntArray.length; i < end; ++i) {
                heartbeatCntArray[i] = store.getInt(KEY_HEARTBEAT_CNT_PREFIX + days.get(i));
            }
            return new Object[] {days.toArray(new String[appCreatedCntArray.length]), appCreatedCntArray, heartbeatCntArray};
        }
    }

    /**
     * A non-null name that does not match the current process yields 0. A null or empty name reads
     * the shared instance's store, which is 0 if unset, and any other name opens that session's
     * store.
     */
    public static long getLastHeartbeat(final BaseApp app, final String sessionName) {
        if (sessionName != null && !ProcessUtils.matchesProcessName(app, sessionName)) {
            return 0;
        }
        if (TextUtils.isEmpty(sessionName)) {
            final PrefixedStore sharedStore = SharedInstanceHolder.instance.store;
            return sharedStore != null ? getLastHeartbeatTime(sharedStore) : 0;
        }
        return getLastHeartbeatTime(getStore(sessionName));
    }

    /**
     * Appends the time to hb and trims it to MAX_COUNT. It then passes the same editor to
     * updateDailyCount, whose commit writes the list and the counter together.
     */
    public static void recordHeartbeat(final HeartbeatStats heartbeatStats, final long time) {
        synchronized (heartbeatStats) {
            final PrefixedStore store = heartbeatStats.store;
            if (store != null) {
                final ArrayList<Long> hb = new ArrayList<Long>();
                store.loadLongList(KEY_HEARTBEAT, hb);
                hb.add(time);
                if (hb.size() > MAX_COUNT) {
                    hb.remove(0); // remove the oldest heart beat
                }
                final PrefixedStore.Editor editor = store.new Editor();
                editor.putObject(new JSONArray(hb), KEY_HEARTBEAT);
                updateDailyCount(store, editor, time, false);
            }
        }
    }

    /**
     * Increments today's created or heartbeat counter, adds today's date if it is new, and trims
     * the list to MAX_DAYS. The editor is committed here, so callers must put their own changes on
     * it first.
     */
    public static void updateDailyCount(final PrefixedStore store, final PrefixedStore.Editor editor, final long createTime, final boolean forCreatedCount) {
        int cnt;
        final ArrayList<String> days = new ArrayList<String>();
        JSONArray a = store.getJsonArray(KEY_DATE);
        if (a != null) {
            for (int i = 0, len = a.length(); i < len; ++i) {
                days.add(a.optString(i));
            }
        }

        // increase today's count
        final String todayStr = new SimpleDateFormat("yyyyMMdd", Locale.US).format(createTime);
        boolean saveDate = false;
        // saveDate records whether the date array changed and has to be rewritten.
        if (!days.contains(todayStr)) {
            days.add(todayStr);
            saveDate = true;
        }
        final String prefix;
        if (forCreatedCount) {
            prefix = KEY_APP_CREATED_CNT_PREFIX;
        } else {
            prefix = KEY_HEARTBEAT_CNT_PREFIX;
        }
        final String createCntKey = StringUtils.concat(prefix, todayStr);
        cnt = store.getInt(createCntKey);
        editor.putInt(++cnt, createCntKey);
        // yyyyMMdd strings sort lexically in chronological order, so index 0 is the oldest date.
        // At most one date is added per call, so one removal restores the limit. Only the counter
        // under the current prefix is removed for that date.
        if (days.size() > MAX_DAYS) {
            Collections.sort(days);
            editor.remove(prefix + days.remove(0)); // remove the oldest cnt to keep storage size reasonable
            saveDate = true;
        }
        if (saveDate) {
            editor.putObject(new JSONArray(days), KEY_DATE);
        }
        editor.commit(true);
    }

    public static ArrayList<Long> loadInstantHeartbeats(final PrefixedStore store) {
        synchronized (HeartbeatStats.class) {
            final ArrayList<Long> hb = new ArrayList<Long>();
            store.loadLongList(KEY_INSTANT_HEARTBEAT, hb);
            return hb;
        }
    }

    /**
     * An empty name becomes main. The key is an underscore followed by the name's hashCode as
     * eight uppercase hex digits; a negative hash prints as its unsigned 32-bit form.
     */
    public static PrefixedStore getStore(final String sessionNames) {
        String session = sessionNames;
        if (TextUtils.isEmpty(session)) {
            session = "main";
        }
        final String key = String.format(Locale.US, "%s%08X", "_", session.hashCode());
        return RemoteConfigHolder.AnalyticsInstance.instance.getRequest(key);
    }

    /**
     * Returns the newest instant heartbeat, or else the newest regular one, or else 0. The nested
     * loads take the same class monitor again, which Java's reentrant locks allow.
     */
    public static long getLastHeartbeatTime(final PrefixedStore store) {
        synchronized (HeartbeatStats.class) {
            // prefer the instant heartbeats, fall back to the regular ones
            ArrayList<Long> entries = loadInstantHeartbeats(store);
            if (entries.size() == 0) {
                entries = loadHeartbeats(store);
            }
            if (entries.size() != 0) {
                return entries.get(entries.size() - 1);
            }
        }
        return 0;
    }

    public static ArrayList<Long> loadHeartbeats(final PrefixedStore store) {
        synchronized (HeartbeatStats.class) {
            final ArrayList<Long> hb = new ArrayList<Long>();
            store.loadLongList(KEY_HEARTBEAT, hb);
            return hb;
        }
    }

    /**
     * Null when the constructor left the store unset.
     */
    public final Object[] loadDailyStats() {
        if (store == null) {
            return null;
        }
        return loadDailyCounts(store);
    }

}
