/*
 * Runs a repeating timer for each pair of profile id and action key. The pair's interval list in
 * milliseconds, its current index "i" and its last fire time "l" live in one JsonPrefs store.
 * schedule turns that state into a delay and registers a ReminderTask under the pair's key. When
 * the task runs it calls advance, which moves to the next interval, records the time and schedules
 * again, and then fire. The shared RepeatTimerRegistry is also the monitor that serializes cancel
 * and task runs.
 */
package unnamed;

import androidx.collection.MutableScatterMap;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.ArrayList;
import java.util.Locale;

public final class ReminderScheduler {
    public final RepeatTimerRegistry lock;
    public final MutableScatterMap<String, JsonPrefs> cache;

    public ReminderScheduler() {
        ((CoreApp) BaseApp.getInstance()).getClass();
        this.lock = RepeatTimerRegistry.InstanceHolder.INSTANCE;
        this.cache = new MutableScatterMap<>();
    }

    public static void cancel(long j, String str) {
        ReminderScheduler reminderScheduler = Holder.INSTANCE;
        // A ReminderTask run waits on the same monitor, so it cannot interleave with these steps.
        synchronized (reminderScheduler.lock) {
            JsonPrefs.Editor editor = reminderScheduler.getPrefs(j, str).new Editor();
            editor.clear();
            editor.apply();
            String key = prefKey(j, str);
            reminderScheduler.cache.remove(key);
            reminderScheduler.lock.cancel(key);
        }
    }

    public static String prefKey(long j, String str) {
        Locale locale = Locale.US;
        // Example: profile 7 and key fsl give rta_p_7_fsl; that string names the cache entry, the
        // prefs store and the timer.
        return "rta_p_" + j + "_" + str;
    }

    public static void fire(ReminderScheduler reminderScheduler, long j, String str) {
        CoreApp coreApp = (CoreApp) BaseApp.getInstance();
        coreApp.getClass();
        ProfileManager profileManager = ProfileManager.SingletonHolder.INSTANCE;
        Profile2 profileById = profileManager.getProfileById(j);
        if (profileById == null) {
            return;
        }
        BaseAction findAction = profileById.findAction(str);
        if (findAction == null) {
            return;
        }
        if (profileById.editing) {
            AppLog.logInfo(coreApp, "ignored as profile #" + j + " is editing");
            return;
        }
        ((CoreApp) BaseApp.getInstance()).getClass();
        RuleManager ruleManager = RuleManager.ProfileRegistryHolder.INSTANCE;
        boolean isRuleActive = ruleManager.isProfileActiveByRule(profileById);
        boolean isUserProfile = profileManager.isUserProfile(profileById);
        boolean z = ruleManager.findPendingRule(profileById) != null;
        // Acts only for a user profile, a profile active by rule or one with a pending rule. For
        // the fsl key the flashlight is on for even indices and off for odd ones, using the index
        // that advance has just stored.
        if (isUserProfile || isRuleActive || z) {
            int i = reminderScheduler.getPrefs(j, str).getInt(0, "i");
            if (str.equals("fsl")) {
                FlashlightAction flashlightAction = (FlashlightAction) findAction;
                if (FlashlightAction.hasFlashlight()) {
                    FlashlightHelper.setFlashlight(i % 2 == 0);
                }
            }
        }
    }

    public static void advance(ReminderScheduler reminderScheduler, long j, String str) {
        JsonPrefs prefs = reminderScheduler.getPrefs(j, str);
        ArrayList arrayList = new ArrayList();
        prefs.readIntList(arrayList);
        int size = arrayList.size();
        if (size == 0) {
            return;
        }
        int i = prefs.getInt(0, "i");
        long currentTimeMillis = System.currentTimeMillis();
        // Wraps around: with three intervals, index 2 moves to 0. The current time is stored as
        // the last fire time, so the next delay is measured from this run.
        int i2 = (i + 1) % size;
        JsonPrefs.Editor edit = prefs.new Editor();
        edit.putInt(i2, "i");
        edit.putLong(currentTimeMillis, "l");
        edit.apply();
        reminderScheduler.schedule(prefs, j, str);
    }

    public final JsonPrefs getPrefs(long j, String str) {
        String key = prefKey(j, str);
        MutableScatterMap<String, JsonPrefs> map = this.cache;
        JsonPrefs jsonPrefs = map.get(key);
        // Creates the store on first use, in the file misc under the pair's key, and keeps it
        // until cancel removes it.
        if (jsonPrefs == null) {
            CoreApp coreApp = (CoreApp) BaseApp.getInstance();
            jsonPrefs = new JsonPrefs(coreApp, "misc", prefKey(j, str));
            map.put(key, jsonPrefs);
        }
        return jsonPrefs;
    }

    public final void schedule(JsonPrefs jsonPrefs, long j, String str) {
        ArrayList arrayList = new ArrayList();
        jsonPrefs.readIntList(arrayList);
        int size = arrayList.size();
        if (size == 0) {
            cancel(j, str);
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        int i = jsonPrefs.getInt(0, "i");
        long delay = 0L;
        long lastTime = jsonPrefs.getLong(0L, "l");
        // A last time of 0 means the timer has not fired yet, so it runs with no delay.
        if (lastTime != 0L) {
            // An index outside the list falls back to the first interval.
            int interval = (Integer) arrayList.get((i >= 0 && i < size) ? i : 0);
            // A negative interval stops the timer and wipes the pair's state.
            if (interval < 0) {
                cancel(j, str);
                return;
            }
            long nextTime = lastTime + interval;
            // Example: last time 10000, interval 3000 and now 11000 give a delay of 2000; a time
            // already past gives 0.
            if (nextTime > currentTimeMillis) {
                delay = nextTime - currentTimeMillis;
            }
        }
        ReminderTask reminderTask = new ReminderTask(j, str);
        String key = prefKey(j, str);
        this.lock.cancel(key);
        RepeatTimerRegistry repeatTimerRegistry = this.lock;
        synchronized (repeatTimerRegistry) {
            repeatTimerRegistry.schedule(key, delay, reminderTask);
        }
    }

    public static final class ReminderTask extends RepeatTimerRegistry.TimedTask {
        public final long profileId;
        public final String key;

        public ReminderTask(long j, String str) {
            this.profileId = j;
            this.key = str;
        }

        @Override
        public final void run() {
            ReminderScheduler reminderScheduler = Holder.INSTANCE;
            synchronized (reminderScheduler.lock) {
                ReminderScheduler.advance(reminderScheduler, this.profileId, this.key);
                String key = ReminderScheduler.prefKey(this.profileId, this.key);
                // advance may have cancelled the pair through a negative interval, which removes
                // the cache entry; fire is skipped in that case.
                if (reminderScheduler.cache.contains(key)) {
                    ReminderScheduler.fire(reminderScheduler, this.profileId, this.key);
                }
            }
        }

        @Override
        public final boolean equals(RepeatTimerRegistry.TimedTask timedTask) {
            if (!(timedTask instanceof ReminderTask)) {
                return false;
            }
            ReminderTask reminderTask = (ReminderTask) timedTask;
            return this.profileId == reminderTask.profileId && this.key.equals(reminderTask.key);
        }
    }

    public static final class Holder {
        public static final ReminderScheduler INSTANCE = new ReminderScheduler();
    }
}
