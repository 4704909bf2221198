/*
 * Keeps the rules in memory and on disk, tracks which rules are running and when each started, and
 * starts or stops a rule by running its start and end profiles. The singleton is built on first
 * use: its constructor reads rule ids from "rids", loads each rule file, restores start times from
 * "rst_" preferences, creates two default rules on first run and deletes stale rule files at most
 * once every 30 days. Starting a rule adds its id to runningIds and saves the list under "rrids"
 * before runRule runs; stopping removes the id before stopRule runs. Rule changes lead to
 * updateAlarms, which builds a snapshot from rule conditions, syncs alarms with it and switches
 * broadcast receivers through applySettings. Rule checks are debounced through RuleHandler on the
 * main looper.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.collection.LongSparseArray;
import androidx.collection.MutableLongSet;
import androidx.collection.MutableScatterSet;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.srvc.CalendarEventChangedRecv;
import com.lorsaza.gphone.ap.srvc.NfcRecv;
import com.lorsaza.gphone.ap.srvc.PhoneCallRecv;
import com.lorsaza.gphone.ap.srvc.PhoneStateRecv;
import com.lorsaza.gphone.ap.srvc.TopAppChangedRecv;
import com.lorsaza.gphone.ap.trigger.condition.BatteryLevelCond;
import com.lorsaza.gphone.ap.trigger.condition.ProfileStateCond;
import com.lorsaza.gphone.ap.trigger.condition.RuleStateCond;
import com.lorsaza.gphone.ap.trigger.condition.TimeSchedulerCond;
import com.lorsaza.gphone.ap.wnd.NfcTag.ReadNfcTagWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RuleManager {
    /**
     * Holder idiom: the RuleManager constructor, with all its disk reads, runs on the first access
     * to INSTANCE, and the JVM runs it only once even if several threads get there together.
     */
    public static final class ProfileRegistryHolder {
        public static final RuleManager INSTANCE = new RuleManager();
    }

    /**
     * Runs on the main looper. Message 100 hands a "check and run rules" command to BgCmdSrvc, and
     * message 101 re-enters scheduleRuleCheck. The wakeLock field is acquired by scheduleRuleCheck
     * and released here once neither message is pending.
     */
    public static final class RuleHandler extends Handler {
        public static final int NONE;

        static {
            NONE = 0;
        }

        public static final class HandlerHolder {
            /**
             * Bound to the main looper, so handleMessage always runs on the UI thread, whichever
             * thread sent the message.
             */
            public static final RuleHandler INSTANCE = new RuleHandler(Looper.getMainLooper());
        }

        public RuleHandler(Looper looper) {
            super(looper);
        }

        /**
         * Set and acquired by scheduleRuleCheck only while the screen is not interactive; it stays
         * null otherwise, which the release below checks for.
         */
        public CpuWakeLock wakeLock;

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100 : { // enqueue the check command
                    // makes sure the rules are loaded
                    final RuleManager ruleManager = ProfileRegistryHolder.INSTANCE;
                    final CoreApp app = (CoreApp) BaseApp.getInstance();
                    final Intent intent = new Intent(app, BgCmdSrvc.class);
                    intent.setAction(BgCmdSrvc.checkAndRunRulesAction);
                    // The idle wake lock is taken only when the intent was accepted and the screen
                    // is off, so the background service can do its work before the CPU sleeps. The
                    // lock is created once with 60000L and reused on later checks.
                    if (BgCmdSrvc.postIntent(intent)
                            && !AppHelpers.isScreenInteractive()) {
                        if (BgCmdSrvc.idleTimer == null) {
                            BgCmdSrvc.idleTimer = new CpuWakeLock(60000L, "CmdScheduler");
                        }
                        BgCmdSrvc.idleTimer.acquire();
                    }
                    break;
                }
                case 101 : {
                    // makes sure the rules are loaded
                    final RuleManager ruleManager = ProfileRegistryHolder.INSTANCE;
                    // Debounces again: this cancels any pending 100 and posts a new one one second
                    // later.
                    RuleManager.scheduleRuleCheck();
                    break;
                }
            }

            // The lock is released only after the last queued check has been handled. For example,
            // if scheduleRuleCheck runs twice within a second, the first 100 is removed, so when
            // the single remaining 100 is handled no message is left and the lock is released.
            if (!hasMessages(100) && !hasMessages(101)) {
                final CpuWakeLock lock = wakeLock;
                if (lock != null) {
                    lock.release();
                    wakeLock = null;
                }
            }
        }
    }

    /**
     * Rule-manager storage named "rule_mgr". It holds "nrid" (next id counter), "rids" (ordered
     * rule ids) and "drc" (defaults created).
     */
    public final ProfileStorage profileStorage;

    /**
     * Synchronized list. Each iteration over it in this class is wrapped in synchronized (rules),
     * as Collections.synchronizedList requires for iteration.
     */
    public final List<Profile> rules;
    /**
     * Ids of the running rules, kept in start order. Every change is followed by saveRunningIds,
     * which writes them as a JSON array under "rrids".
     */
    public final List<Long> runningIds;

    /**
     * Guarded by synchronized (startTimes). Each entry is mirrored in the "rule_mgr_pref"
     * preferences as "rst_<id>", so the constructor can rebuild it after a restart.
     */
    public final LongSparseArray<Long> startTimes; // start time of each running rule, by rule id
    /**
     * Ids below 10000 are never handed out, and the constructor skips any such id read from
     * "rids". The stored "nrid" value replaces this default in the constructor.
     */
    public final AtomicLong nextRuleId = new AtomicLong(10000L);

    public RuleManager() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        profileStorage = new ProfileStorage(app, "rule_mgr");
        rules = Collections.synchronizedList(new ArrayList<Profile>());
        runningIds = Collections.synchronizedList(new LinkedList<Long>());

        startTimes = new LongSparseArray<Long>();
        // Restores start times. For example, key "rst_10005" holding a Long 1700 becomes
        // startTimes[10005] = 1700. Values that are not Long, and keys whose suffix after the
        // 4-character prefix is not a number, are skipped.
        final Map<String, ?> all = getPrefs(app).getAll();
        if (all != null && all.size() > 0) {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry == null) continue;
                final String key = entry.getKey();
                if (key != null && key.startsWith("rst_")) {
                    final Object value = all.get(key);
                    if (value instanceof Long) {
                        try {
                            startTimes.put(Long.parseLong(key.substring(4)), (Long) value);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }

        // If "nrid" is missing, the in-memory default of 10000 is kept.
        nextRuleId.set(profileStorage.getLong(nextRuleId.get(), "nrid"));
        final ArrayList<Long> ids = new ArrayList<Long>();
        profileStorage.readLongList("rids", ids);
        if (ids.size() > 0) {
            final ArrayList<Profile> rs = new ArrayList<Profile>();
            for (final long id : ids) {
                if (id < 10000L) continue;
                // A file that exists but holds an empty JSON object is only logged. A null result
                // or a rule that fails to parse is dropped from the list without a log.
                final JSONObject json = new ProfileFile(0, app, Profile.ruleTag(id)).load();
                Profile rule = null;
                if (json != null) {
                    if (json.length() == 0) {
                        AppLog.logInfo(app, "content of rule " + id + " is empty");
                    } else {
                        rule = Profile.fromJson(id, json);
                    }
                }
                if (rule != null) {
                    rs.add(rule);
                }
            }
            if (rs.size() > 0) {
                // All loaded rules are added under one lock, so another thread never sees a partly
                // filled list.
                synchronized (rules) {
                    rules.addAll(rs);
                }
            }
        }
        // "drc" is set to true below whatever happens, so the default rules are created at most
        // once, even if the named profiles were missing and nothing was created.
        final boolean firstRun = !profileStorage.getBoolean("drc", false);
        if (firstRun) {
            final ProfileManager profileManager = ProfileManager.SingletonHolder.INSTANCE;
            final Profile2 profileNight = profileManager
                    .findProfileByName(app.getString(R.string.profile_night));
            if (profileNight != null) {
                final Profile2 profileNormal = profileManager.getActiveProfile();
                final int icApp = ActionIconCodes.idOf("htl");
                // Passing rules.size() appends the rule. startable=false leaves deleteOnStop off,
                // so stopping this rule never deletes it.
                final Profile rule = createRule(rules.size(), false, false);
                rule.name = app.getString(R.string.rule_sleeping);
                rule.icon = icApp;
                rule.profileStart = profileNight.id;
                rule.dirty = true;
                rule.setEndProfile(profileNormal);
                // Runs from 23:00 to 07:00. The times are converted to seconds of the day: 23:00
                // gives 82800 and 07:00 gives 25200. The window wraps past midnight.
                rule.addCond(new TimeSchedulerCond(TimeFormat.toSeconds(23, 0, 0),
                        TimeFormat.toSeconds(7, 0, 0), 127));
                rule.dirty = true;
                rule.setEnabled(true);
                rule.saveIfDirty();
            }
            final Profile2 profileNormal = profileManager
                    .findProfileByName(app.getString(R.string.profile_normal));
            final Profile2 profileDoNothing = profileManager
                    .findProfileByName(app.getString(R.string.profile_do_nothing));
            // The second default rule needs both named profiles. Its battery range of 0 to 100
            // covers every level.
            if (profileNormal != null && profileDoNothing != null) {
                final int icApp = ActionIconCodes.idOf("nom");
                final Profile rule = createRule(rules.size(), false, false);
                rule.name = app.getString(R.string.rule_normal);
                rule.icon = icApp;
                rule.profileStart = profileNormal.id;
                rule.dirty = true;
                rule.setEndProfile(profileDoNothing);
                rule.addCond(new BatteryLevelCond(new BatteryLevelCond.Range(0, 100), false));
                rule.dirty = true;
                rule.setEnabled(true);
                rule.saveIfDirty();
            }
            // Runs even when neither default rule was created.
            final JsonPrefs.Editor editor = profileStorage.new Editor();
            editor.putBoolean("drc", true);
            editor.apply();
        }
        final SharedPreferences prefs = getPrefs(app);
        final long lastUpdateTime = prefs.getLong("lupdt", 0);
        final long now = System.currentTimeMillis();
        // 30L makes the product a long: 30*24*60*60*1000 = 2592000000 ms, which would overflow an
        // int. With no stored "lupdt" the sum is 2592000000, so the cleanup runs on the first
        // construction and then at most once every 30 days.
        if (lastUpdateTime + 30L * 24 * 60 * 60 * 1000 < now) {
            final SharedPreferences.Editor editor = prefs.edit();
            // The timestamp is saved before the cleanup, so a cleanup that fails is not retried
            // until the next 30-day window.
            editor.putLong("lupdt", now);
            PrefsEditorUtil.applyEdits(editor);
            // removes the files of rules that no longer exist
            final MutableScatterSet<Long> usedIds = new MutableScatterSet<Long>();
            for (final Profile rule : rules) {
                usedIds.add(rule.id);
            }
            final File profilesPath = app.getDir("db", Context.MODE_PRIVATE);
            if (profilesPath.exists() && profilesPath.canRead()) {
                // Asks for the keys in the private "db" directory that RuleFileFilter accepts
                // given the ids still in use. Each returned key is then deleted as a rule file.
                final String[] deletingKeys = JsonFileStore.listKeys(profilesPath,
                        new RuleFileFilter(usedIds.asSet()));
                if (deletingKeys != null && deletingKeys.length > 0) {
                    for (final String deletingKey : deletingKeys) {
                        new ProfileFile(0, app, deletingKey).tryDelete();
                    }
                    // An auto-backup is requested only when at least one file was deleted.
                    LocalStorageBackupAgentSrvc.scheduleAutoBackup(app);
                    AppLog.logInfo(app, deletingKeys.length + " rule files deleted");
                }
            }
        }
    }

    /**
     * Separate from profileStorage. It holds "rst_<id>" start times, "rrids" running ids and
     * "lupdt" (last cleanup time).
     */
    public static SharedPreferences getPrefs(CoreApp c) {
        return c.getSharedPreferences("rule_mgr_pref", Context.MODE_PRIVATE);
    }

    /**
     * Returns false without side effects if the rule is already running, disabled or being edited.
     * Otherwise it returns runRule's result, and the id stays in runningIds even when that result
     * is false.
     */
    public final boolean startRule(Profile rule, boolean forEvent) {
        if (isRunning(rule)) return false;
        if (!rule.enabled) return false;
        if (rule.editing) return false;

        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final long ruleId = rule.id;

        // Event-driven starts record no start time, so getStartTime returns 0 for them and
        // dumpState prints "no start time".
        if (!forEvent) {
            final long now = System.currentTimeMillis();
            synchronized (startTimes) {
                startTimes.put(ruleId, now);
            }
            final SharedPreferences prefs = getPrefs(app);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(StringUtils.buildKey("rst_", ruleId), now);
            PrefsEditorUtil.applyEdits(editor);
        }
        final Long odid = Long.valueOf(rule.id);
        // The id is recorded before runRule runs, so code reached from runRule already sees this
        // rule as running through isRunning.
        runningIds.add(odid);
        saveRunningIds((CoreApp) BaseApp.getInstance());
        BluetoothSyncRegistrar.register();

        return runRule(rule, forEvent, false);
    }

    /**
     * Writes runningIds as a JSON array, for example "[10001,10004]", under "rrids". An empty list
     * writes null, which SharedPreferences treats as removing the key.
     */
    public final void saveRunningIds(CoreApp context) {
        final SharedPreferences.Editor editor = getPrefs(context).edit();
        if (runningIds == null || runningIds.isEmpty()) {
            editor.putString("rrids", null);
        } else {
            final JSONArray json = new JSONArray();
            // Iteration needs the list's own lock. json.put(long) stores each id as a number.
            synchronized (runningIds) {
                for (final long id : runningIds) {
                    json.put(id);
                }
            }
            editor.putString("rrids", json.toString());
        }
        PrefsEditorUtil.applyEdits(editor);
    }

    /**
     * Returns 0 when no start time is known. This holds for rules started for an event and for
     * rules that are not running.
     */
    public final long getStartTime(long ruleId) {
        synchronized (startTimes) {
            final Long startTime = startTimes.get(ruleId);
            if (startTime != null) {
                return startTime;
            }
        }
        return 0L;
    }

    /**
     * Reverts a rule: it clears its triggers, re-activates its start profile, then runs its end
     * profile. Callers remove the id from runningIds first (unrunRule, resetRunning); otherwise
     * the deleteRule call at the end would refuse, because the rule would still count as running.
     */
    public final boolean stopRule(Profile rule) {
        boolean ok2 = false;
        // Stays true when the rule has no end profile. It becomes the end-profile result
        // otherwise.
        boolean ok = true;
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final String ruleName = rule.name;
        final long ruleId = rule.id;

        AppLog.logInfo(app, "stop rule [" + ruleName + "] #" + ruleId);
        ActionLog.logAction(app, R.string.log_stop_rule, rule.name);
        final ProfileManager profileManager = ProfileManager.SingletonHolder.INSTANCE;

        // The notification id is the hash of "rule_<id>", so each rule maps to one stable
        // notification id.
        NotificationHelper2.cancelNotification(("rule_" + ruleId).hashCode());

        // resets the triggers of the rule
        for (final BaseTrigger trigger : rule.triggers) {
            // Clears the trigger's in-memory state and deletes its stored JSON file, so the next
            // start begins from a blank trigger.
            trigger.lastTime = 0L;
            final JsonFileStore store = trigger.getRule(app, trigger.ruleId);
            trigger.loaded = false;
            trigger.json = null;
            trigger.rulePod = null;
            store.tryDelete();
        }

        final Profile2 startProfile = rule.getStartProfile();
        if (startProfile != null && !profileManager.activateProfile(startProfile, rule)) {
            AppLog.writeLog(app, "failed to stop begin profile of rule [" + rule.name
                    + "] #" + ruleId);
        }
        if (rule.hasEndProfile()) {
            // profileEnd 1L marks "return to the previous state". runRule saved that state as
            // "<ruleTag>-prev_prof" when the rule started.
            if (rule.profileEnd == 1L) {
                final String ruleTag = Profile.ruleTag(ruleId);
                final Profile2 prevProfile = Profile2.loadFromStore(
                        app, new ProfileFile(1, app,
                                StringUtils.withSuffix(ruleTag, "-prev_prof")),
                        StringUtils.withSuffix(ruleTag, "-prev_prof"), 1L);
                if (prevProfile != null) {
                    ActionLog.logActionPair(app, R.string.log_run_end_profile, prevProfile.name,
                            rule.name);
                    // The restore point runs through execProfile and is then deleted, so a second
                    // stop finds no file and leaves ok2 false.
                    ok2 = ProfileManager.execProfile(prevProfile, rule);
                    final String ruleTag2 = Profile.ruleTag(ruleId);
                    new ProfileFile(1, app,
                            StringUtils.withSuffix(ruleTag2, "-prev_prof")).tryDelete();
                }
            } else {
                final Profile2 endProfile = rule.getEndProfile();
                // The third argument is true here, while runRule passes false for the start
                // profile.
                if (endProfile != null && profileManager.runProfile(endProfile, rule, true, false)) {
                    ok2 = true;
                }
            }
            if (!ok2) {
                AppLog.writeLog(app, "failed to run/stop end profile of rule [" + rule.name
                        + "] #" + ruleId);
            }
            ok = ok2;
        } else {
            StringUtils.logResult(new StringBuilder("don't activate the end profile of rule [")
                    .append(rule.name).append("] #").append(ruleId), " as it's not specifed", app);
        }

        // Rules created as startable remove themselves after their first stop. deleteRule may
        // still refuse if something depends on the rule.
        if (rule.deleteOnStop) {
            deleteRule(rule);
        }

        return ok;
    }

    /**
     * Hands the rule id and forEvent flag ("id", "ea") to the background service under the
     * set-rule-enabled action. It returns whether the service accepted the intent.
     */
    public static boolean dispatchRuleCommand(Profile rule, boolean forEvent) {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final long ruleId = rule.id;
        final Intent intent = new Intent(app, BgCmdSrvc.class);
        intent.setAction(BgCmdSrvc.setRuleEnabledAction);
        intent.putExtra("id", ruleId);
        intent.putExtra("ea", forEvent);
        return BgCmdSrvc.postIntent(intent);
    }

    /**
     * Posts the service's stop-all-running-rules action. The result of postIntent is ignored.
     */
    public static void sendRefreshCommand() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final Intent intent = new Intent(app, BgCmdSrvc.class);
        intent.setAction(BgCmdSrvc.stopAllRunningRulesAction);
        BgCmdSrvc.postIntent(intent);
    }

    /**
     * Static, so it does not touch runningIds. startRule records the id before calling it. It
     * returns true only when the rule has a start profile and runProfile succeeds; a rule with no
     * start profile returns false.
     */
    public static boolean runRule(Profile rule, boolean forEvent, boolean keepPreviousProfile) {
        boolean ok = false;
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final String ruleName = rule.name;
        final long ruleId = rule.id;

        if (keepPreviousProfile) {
            AppLog.logInfo(app, "re-run rule [" + ruleName + "] #" + ruleId);
            ActionLog.logAction(app, R.string.log_rerun_rule, ruleName);
        } else {
            AppLog.logInfo(app, "run rule [" + ruleName + "] #" + ruleId);
            if (!forEvent) { // disable redundant log
                ActionLog.logAction(app, R.string.log_run_rule, ruleName);
            }
        }

        final ProfileManager profileManager = ProfileManager.SingletonHolder.INSTANCE;
        // Event-driven runs show the notification only when the "profile_noty_sticky" preference
        // is on, which is the default. Other runs always show it.
        if (forEvent) {
            if (PreferenceManager.getDefaultSharedPreferences(app)
                    .getBoolean("profile_noty_sticky", true)) {
                rule.showNotification();
            }
        } else {
            rule.showNotification();
        }

        final Profile2 rp = rule.getStartProfile();
        if (rp != null) {
            final List<BaseTrigger> startTriggers = rule.triggers;

            // A re-run re-applies the start profile, saves no new restore point and resets the
            // triggers instead of updating their JSON.
            if (keepPreviousProfile) {
                if (!profileManager.runProfile(rp, rule, false, false)) {
                    AppLog.writeLog(app, "failed to re-run begin profile of rule [" + rule.name
                            + "] #" + ruleId);
                } else {
                    ok = true;
                }
                for (final BaseTrigger trigger : startTriggers) {
                    trigger.reset();
                }
            } else {
                // The restore point is saved only for non-event runs of rules that end by
                // returning to the previous state.
                if (rule.profileEnd == 1L && !forEvent) {
                    // saves a restore point built from the actions of the start profile, last first
                    final String ruleTag = Profile.ruleTag(ruleId);

                    final List<BaseAction> actions = rp.actionList;
                    final ArrayList<BaseAction> prevProfileActions;
                    if (actions.size() > 0) {
                        prevProfileActions = new ArrayList<BaseAction>();
                        // Walks the actions from last to first and inverts each. For actions [A,
                        // B, C] the list becomes [inv C, inv B, inv A], so later changes are
                        // undone first. Actions whose invert() returns null are left out. An empty
                        // action list passes null to createRestorePoint.
                        final ListIterator<BaseAction> it = actions.listIterator(actions.size());
                        while (it.hasPrevious()) {
                            final BaseAction action = it.previous().invert();
                            if (action != null) {
                                prevProfileActions.add(action);
                            }
                        }
                    } else {
                        prevProfileActions = null;
                    }

                    final Profile2 prevProfile = Profile2.createRestorePoint(prevProfileActions);
                    final boolean saved = new ProfileFile(1, app,
                            StringUtils.withSuffix(ruleTag, "-prev_prof")).write(prevProfile.toJson());
                    // dirty is cleared only after a successful write. If the write fails the
                    // restore point stays dirty, and stopRule will find no file.
                    if (saved) {
                        prevProfile.dirty = false;
                    }
                    StringBuilder sb = new StringBuilder("save previous profile ");
                    sb.append(saved ? "ok" : "error");
                    sb.append(", ");
                    prevProfile.dumpState(app, sb);
                    AppLog.logInfo(app, sb.toString());
                    if (saved) {
                        AppLog.logInfo(app, "create previous profile of rule [" + rule.name
                                + "] #" + ruleId);
                    } else {
                        AppLog.writeLog(app, "failed to create previous profile of rule [" + rule.name
                                + "] #" + ruleId);
                    }
                }
                // Runs after the restore point is written, so the saved inverse reflects the state
                // from before this profile ran.
                if (!profileManager.runProfile(rp, rule, false, forEvent)) {
                    AppLog.writeLog(app, "failed to run begin profile of rule [" + rule.name
                            + "] #" + ruleId);
                } else {
                    ok = true;
                }
                // Each trigger updates its JSON whether or not the start profile ran successfully.
                for (final BaseTrigger trigger : startTriggers) {
                    trigger.updateJson(forEvent);
                }
            }
        }

        return ok;
    }

    public final boolean setRuleEnabled(Profile rule, boolean enabled) {
        boolean stopped = false;
        // Enabling a rule that is already running returns false and changes nothing. Disabling a
        // running rule stops it first, while rule.enabled is still true, because unrunRule does
        // nothing for a disabled rule.
        if (isRunning(rule)) {
            if (enabled) {
                return false;
            } else {
                unrunRule(rule);
                stopped = true;
            }
        }
        boolean different = false;
        // A deleted rule is neither changed nor saved again, so its file is not written back after
        // deleteRule removed it. It also reports no change.
        if (!rule.deleted) {
            different = rule.enabled != enabled;
            rule.setEnabled(enabled);
            rule.saveIfDirty();
        }

        if (different) {
            BluetoothSyncRegistrar.register();
        }

        // When rules are switched on in preferences, a full check runs, and that check updates
        // alarms. Otherwise only the alarms are refreshed, and only when something changed.
        if (PrefWnd.isRuleEnabled((CoreApp) BaseApp.getInstance())) {
            scheduleRuleCheck();
        } else if (stopped || different) {
            updateAlarms();
        }

        return true;
    }

    /**
     * Matches by id rather than by reference, so an equal-id copy of a rule finds the original's
     * position. Returns -1 if none matches.
     */
    public final int indexOfRule(Profile rule) {
        final long ruleId = rule.id;
        synchronized (rules) {
            int index = 0;
            for (final Profile rule2 : rules) {
                if (rule2.id == ruleId) return index;
                ++index;
            }
            return -1;
        }
    }

    public final void dumpState(BaseApp app, StringBuilder sb) {
        sb.append("\nrules\n=======================\n");
        // Each running id is printed with its start time, for example "#10003:<formatted time>$",
        // or "no start time" when getStartTime returns 0.
        if (runningIds.size() > 0) {
            sb.append("running id/start time:$\n");
            synchronized (runningIds) {
                for (final Long id : runningIds) {
                    sb.append('#').append(id).append(':');
                    final long startTime = getStartTime(id);
                    if (startTime == 0) {
                        sb.append("no start time");
                    } else {
                        sb.append(TimeFormat.formatDateTime(startTime));
                    }
                    sb.append("$\n");
                }
            }
        } else {
            sb.append("running:nil$\n");
        }
        sb.append("next:").append(nextRuleId.get()).append("$\n");
        synchronized (rules) {
            if (rules.size() > 0) {
                final int maxRules = getMaxRules();
                int ruleIndex = 0;
                for (final Profile rule : rules) {
                    sb.append('\n');
                    rule.dump(app, sb);
                    // Positions are counted over all rules. The rule at index getMaxRules() and
                    // every rule after it is tagged "pro-only".
                    if (ruleIndex >= maxRules) {
                        sb.append("pro-only$\n");
                    }
                    ++ruleIndex;
                }
            }
        }
    }

    /**
     * Writes the current rule order as "rids", which the constructor reads back, so list order
     * survives restarts. It then posts a RuleSelectEvent with the changed rule, or with null after
     * a deletion.
     */
    public final void persistAndNotify(Profile changedRule) {
        final ArrayList<Long> ids = new ArrayList<Long>();
        synchronized (rules) {
            for (final Profile rule : rules) {
                ids.add(rule.id);
            }
        }
        final JsonPrefs.Editor editor = profileStorage.new Editor();
        editor.putList("rids", ids);
        editor.apply();

        EventBusHolder.BusHolder.INSTANCE.post(new RuleSelectEvent(changedRule));
    }

    /**
     * Takes the next rule id and stores the advanced counter under "nrid", under one lock so two
     * callers never get the same id.
     */
    public final long takeRuleId() {
        synchronized (nextRuleId) {
            final long id = nextRuleId.getAndIncrement();
            final JsonPrefs.Editor editor = profileStorage.new Editor();
            // Stores the value after the increment. For example, taking 10005 stores 10006, so
            // after a restart the next new rule gets 10006.
            editor.putLong(nextRuleId.get(), "nrid");
            editor.apply();
            return id;
        }
    }

    /**
     * Creates a rule with the next free id and inserts it into the list of rules.
     * @param position The position that where the rule will be inserted, clamped to the list.
     * @param startable Marks the rule as startable.
     * @param saveMode In case of true (and startable), the start profile is deleted together
     * with the rule.
     * @return the new rule
     */
    public final Profile createRule(int position, boolean startable, boolean saveMode) {
        final Profile rule = new Profile(takeRuleId());
        rule.deleteOnStop = startable;
        rule.deleteStartProfileOnStop = startable && saveMode;
        rule.dirty = true;
        // The rule file is written before the id is added to "rids".
        rule.saveIfDirty();

        synchronized (rules) {
            // For example, with 4 rules a position of -3 becomes 0 and a position of 9 becomes 4,
            // so the rule is appended.
            if (position < 0) {
                position = 0;
            } else if (position > rules.size()) {
                position = rules.size();
            }
            rules.add(position, rule);
        }
        persistAndNotify(rule);

        return rule;
    }

    /**
     * Refuses, returning false, while any profile references the rule, any other rule has a
     * RuleStateCond on it, or it is running. Otherwise it returns whether the rule file was
     * deleted.
     */
    public final boolean deleteRule(Profile rule) {
        final ProfileManager profileManager = ProfileManager.SingletonHolder.INSTANCE;
        if (profileManager.findProfilesByRule(rule, true).size() != 0) return false;
        if (findDependentRules(rule, true).size() != 0) return false;

        if (isRunning(rule)) return false;
        synchronized (rules) {
            rules.remove(rule);
        }
        // The id list is saved and listeners notified first, then alarms are rebuilt without this
        // rule's conditions.
        persistAndNotify(null);
        updateAlarms();

        final CoreApp app = (CoreApp) BaseApp.getInstance();
        // Marks the object so that later setRuleEnabled calls on a stale reference do not save the
        // rule again.
        rule.deleted = true;
        // Set by createRule only for startable rules created in save mode. The start profile is
        // deleted along with the rule.
        if (rule.deleteStartProfileOnStop) {
            final Profile2 profile = profileManager.getProfileById(rule.profileStart);
            if (profile != null) {
                profileManager.deleteProfile(profile);
            }
        }

        final String ruleName = rule.name;
        final long ruleId = rule.id;
        AppLog.logInfo(app, "del rule [" + ruleName + "] #" + ruleId);
        final String ruleTag = Profile.ruleTag(ruleId);
        return new ProfileFile(0, app, ruleTag).tryDelete();
    }

    /** Finds a startable rule ending with the previous profile whose start profile targets the given rule. */
    public final Profile findStartableRuleTargeting(Profile rule) {
        final long ruleId = rule.id;
        synchronized (rules) {
            for (final Profile other : rules) {
                // Only startable rules that end by returning to the previous state are considered.
                // The first match in list order is returned.
                if (other.deleteOnStop && other.profileEnd == 1L) {
                    final Profile2 startProfile = other.getStartProfile();
                    if (startProfile != null) {
                        // Only the "ear" action of the start profile is checked; it is cast to
                        // EnableRule.
                        final EnableRule action = (EnableRule) startProfile.findAction("ear");
                        if (action != null && action.ruleId == ruleId) {
                            return other;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns the first startable rule, in list order, that starts the given profile and ends by
     * returning to the previous state, or null if there is none.
     */
    public final Profile findPendingRule(Profile2 profile) {
        final long profileId = profile.id;
        synchronized (rules) {
            for (final Profile rule : rules) {
                if (!rule.deleteOnStop) continue;
                if (rule.profileStart != profileId) continue;
                if (rule.profileEnd != 1L) continue;
                return rule;
            }
        }
        return null;
    }

    /**
     * Two passes: rules whose start or end profile is the given one, then rules whose
     * ProfileStateCond lists its id. With one=true it returns as soon as the first match is found.
     * A null profile gives an empty list.
     */
    public final ArrayList<Profile> findRulesForProfile(Profile2 profile, boolean one) {
        final ArrayList<Profile> rs = new ArrayList<Profile>();
        if (profile == null) return rs;

        final long profileId = profile.id;
        synchronized (rules) {
            for (final Profile rule : rules) {
                if (rule.profileStart == profileId
                        || rule.hasEndProfile() && rule.profileEnd == profileId) {
                    rs.add(rule);
                    if (one) {
                        return rs;
                    }
                    continue;
                }
            }

            for (final Profile rule : rules) {
                final List<ConditionBase> conds = Collections.unmodifiableList(rule.conds);
                for (final ConditionBase cond : conds) {
                    if (cond instanceof ProfileStateCond) {
                        // A profile id of 0 never matches a condition state.
                        if (profileId != 0L) {
                            for (final ProfileStateCond.ProfileState state
                                    : ((ProfileStateCond) cond).profileStates) {
                                if (profileId == state.m_lId) {
                                    rs.add(rule);
                                    if (one) {
                                        return rs;
                                    }
                                    // Stops scanning this condition's states after the first
                                    // match.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return rs;
    }

    /**
     * Collects rules with a RuleStateCond naming the given rule's id. deleteRule uses it with
     * one=true to refuse deleting a rule that others depend on. A null rule or id 0 yields no
     * matches.
     */
    public final ArrayList<Profile> findDependentRules(Profile rule, boolean one) {
        final ArrayList<Profile> rs = new ArrayList<Profile>();
        if (rule == null) return rs;

        final long ruleId = rule.id;
        synchronized (rules) {
            for (final Profile enclosingRule : rules) {
                final List<ConditionBase> conds = Collections.unmodifiableList(enclosingRule.conds);
                for (final ConditionBase cond : conds) {
                    if (cond instanceof RuleStateCond) {
                        if (ruleId != 0L) {
                            for (final RuleStateCond.RuleState state : ((RuleStateCond) cond).ruleStates) {
                                if (ruleId == state.m_lId) {
                                    rs.add(enclosingRule);
                                    if (one) {
                                        return rs;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return rs;
    }

    /** Whether a running rule starts the specified profile. */
    public final boolean isProfileActiveByRule(Profile2 profile) {
        if (profile == null) return false;

        final long profileId = profile.id;

        synchronized (rules) {
            for (final Profile rule : rules) {
                // isRunning takes the runningIds lock while the rules lock is held here.
                if (rule.profileStart == profileId && isRunning(rule)) { // active
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Snapshot of runningIds. toArray on the synchronized list runs under its lock, and if the
     * list grew after size() was read, toArray allocates a larger array. Returns null instead of
     * an empty array when nothing runs.
     */
    public final Long[] getRunningIdsArray() {
        final List<Long> ids = runningIds;
        final int runningCount = ids.size();
        if (runningCount > 0) {
            return ids.toArray(new Long[runningCount]);
        }
        return null;
    }

    /**
     * Gives the index from which rules count as over the limit. dumpState and trimExcessRules
     * compare rule positions against it. Integer.MAX_VALUE means no limit.
     */
    public final int getMaxRules() {
        LaunchFlags.instance.pro.get();
        final boolean pro = true;
        if (!pro) {
            synchronized (rules) {
                final int totalSize = rules.size();
                int saveModeRuleCount = 0;
                for (int i = 0; i < totalSize; ++i) {
                    if (rules.get(i).deleteOnStop) {
                        continue;
                    }
                    if (++saveModeRuleCount > 3) {
                        return i;
                    }
                }
                return 3 - saveModeRuleCount + totalSize;
            }
        }
        return Integer.MAX_VALUE;
    }

    public final void updateAlarms() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        // Builds the alarm-oriented snapshot. setting02 starts as the set of alarm ids that the
        // rule conditions and running triggers still need.
        final PrefSnapshot ps = buildSnapshot(true);
        final Set<Long> activeAlarmIds = ps.setting02;

        // moves the application alarm ids into their own set
        final MutableScatterSet<Integer> activeAppAlarmIds = new MutableScatterSet<Integer>();
        final Iterator<Long> it = activeAlarmIds.iterator();
        while (it.hasNext()) {
            final Long id = it.next();
            // Ids from 1879048192 up to 2147483647 fit in an int and belong to AlarmScheduler
            // rather than AlarmScheduler2. They are removed here so the stale check below does not
            // cancel them. For example, 1879048200 moves to the int set, while 42 stays.
            if (id < 1879048192L || id > 2147483647L) continue;
            activeAppAlarmIds.add(id.intValue());
            it.remove();
        }

        final AlarmScheduler2 scheduler = AlarmScheduler2.Holder.instance;
        // The scheduler's alarm map is read and changed under the scheduler's own lock.
        synchronized (scheduler) {
            // cancels the alarms that are no longer active
            final MutableLongSet staleIds = new MutableLongSet();
            for (final Long id : scheduler.alarms.keySet()) {
                if (!activeAlarmIds.contains(id)) {
                    staleIds.add(id);
                }
            }
            // Every alarm that the snapshot no longer lists is cancelled, and the map is saved
            // only if something was removed.
            if (staleIds.getSize() > 0) {
                final AlarmManager alarmManager = (AlarmManager) app.getSystemService("alarm");
                staleIds.forEach(new CancelAlarmAction(scheduler, alarmManager, app));
                scheduler.save(app);
            }

            // finds the next active alarm
            final long now = System.currentTimeMillis();
            AlarmEntry nextAlarm = null;
            long nextTime = 0L;
            for (final Long id : activeAlarmIds) {
                final AlarmEntry alarm = scheduler.alarms.get(id);
                if (alarm == null) continue;
                final long time = alarm.time.getTimeInMillis();
                // Picks the earliest alarm at or after now. Alarms already in the past are
                // skipped.
                if (time >= now && (nextAlarm == null || time < nextTime)) {
                    nextAlarm = alarm;
                    nextTime = time;
                }
            }
            // Reschedules the nearest alarm through scheduleAlarm with mode 1 when it is not
            // exact, exact alarms are allowed, and it is due no later than 600000 ms (ten minutes)
            // after the time stored under "lfat". The old PendingIntent is cancelled first, and
            // any exception from the cancel is ignored.
            if (nextAlarm != null && !nextAlarm.exact && ExactAlarmPermission.canScheduleExact()
                    && nextTime <= AlarmScheduler2.getPrefs(app).getLong(0L, "lfat") + 600000L) {
                final AlarmManager alarmManager = (AlarmManager) app.getSystemService("alarm");
                final PendingIntent intent = nextAlarm.intent;
                try {
                    alarmManager.cancel(intent);
                } catch (Exception e) {
                }
                AlarmScheduler2.scheduleAlarm(alarmManager, nextAlarm, 1);
                AppLog.logTimed(app, "chg to t-alarm(c) #" + nextAlarm.id, nextTime);
            }
        }

        // Each remaining registry is handed its part of the snapshot: int alarm ids, battery ids
        // (setting12) and the strings in setting07. Then the receivers are switched through
        // applySettings.
        AlarmScheduler.Holder.INSTANCE.cancelStale(activeAppAlarmIds.new SetWrapper());
        ProfileManager.scheduleNextWakeup(app);
        BatteryAlarmManager.SingletonHolder.instance.removeMissing(ps.setting12);
        AlarmRegistry.InstanceHolder.INSTANCE.sync(ps.setting07);
        applySettings(app, ps);
    }

    /** Ids of all rules, or null when there is none. */
    public final Long[] getProfileIds() {
        synchronized (rules) {
            // Copied under the lock so the array matches one consistent list state.
            final Long[] ids = new Long[rules.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = rules.get(i).id;
            }
            return ids.length > 0 ? ids : null;
        }
    }

    /**
     * Linear search by id. Returns null when no rule has that id.
     */
    public final Profile getRuleById(long id) {
        synchronized (rules) {
            for (final Profile profile : rules) {
                if (profile.id == id) {
                    return profile;
                }
            }
        }
        return null;
    }

    /**
     * Stops every running rule and clears its start time. Each id is removed from runningIds
     * before stopRule runs, so rules that delete themselves on stop can be deleted.
     */
    public final void resetRunning() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final int runningCount = runningIds.size();
        final ArrayList<Long> runningIds2 = new ArrayList<Long>();
        if (runningCount > 0) {
            // Iterates over a copy of all rules because stopRule may remove rules from the live
            // list through deleteRule.
            final ArrayList<Profile> rules = copyRules(true, true);
            for (final Profile rule : rules) {
                if (isRunning(rule)) {
                    final long ruleId = rule.id;
                    runningIds.remove(Long.valueOf(ruleId));
                    runningIds2.add(ruleId);
                    // Called once for each rule that is stopped.
                    BluetoothSyncRegistrar.register();
                    stopRule(rule);
                }
            }
        }

        saveRunningIds(app);

        final SharedPreferences prefs = getPrefs(app);
        final SharedPreferences.Editor editor = prefs.edit();
        // Only ids of rules that were actually stopped lose their start time, both in memory and
        // as "rst_<id>" preferences.
        synchronized (startTimes) {
            for (final Long ruleId : runningIds2) {
                startTimes.remove(ruleId);
                editor.remove("rst_" + ruleId);
            }
        }
        PrefsEditorUtil.applyEdits(editor);
        updateAlarms();
    }

    /**
     * A true flag keeps rules of that kind; false removes them. For example, copyRules(false,
     * false) returns only enabled rules that are not being edited, and copyRules(true, true)
     * returns every rule. The copy is detached, so callers can iterate without holding the lock.
     */
    public final ArrayList<Profile> copyRules(boolean enabled, boolean editing) {
        synchronized (rules) {
            if (enabled && editing) return new ArrayList<Profile>(rules);

            final ArrayList<Profile> copiedRules = new ArrayList<Profile>(rules);
            for (final Iterator<Profile> it = copiedRules.iterator(); it.hasNext();) {
                final Profile rule = it.next();
                if (!enabled && !rule.enabled) {
                    it.remove();
                    continue;
                }
                if (!editing && rule.editing) {
                    it.remove();
                    continue;
                }
            }
            return copiedRules;
        }
    }

    /**
     * Returns a read-only view backed by the live list, so iterating it still needs synchronized
     * (rules).
     */
    public final List<Profile> getRules() {
        synchronized (rules) {
            return Collections.<Profile>unmodifiableList(rules);
        }
    }

    /**
     * Debounces checks: each call cancels the pending 100 and posts a new one one second later, so
     * a burst of calls yields one check. With the screen off it acquires the handler's lock
     * (created with 10000L) so the delayed message is delivered. RuleHandler releases that lock
     * once no check is pending.
     */
    public static void scheduleRuleCheck() {
        final RuleHandler handler = RuleHandler.HandlerHolder.INSTANCE;
        if (!AppHelpers.isScreenInteractive()) {
            if (handler.wakeLock == null) {
                handler.wakeLock = new CpuWakeLock(10000L, "RuleManager");
            }
            handler.wakeLock.acquire();
        }

        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 1000L);
    }

    public final void trimExcessRules() {
        // disable running rules if: a) exceed max limit; b) no longer matched
        final ArrayList<Profile> rulesToDeactivate = new ArrayList<Profile>();
        int matches = 0;
        int maxRules;
        ArrayList<Profile> rules;
        // The limit and the copy are taken under one lock, so both see the same rule list.
        synchronized (this.rules) {
            maxRules = getMaxRules();
            rules = copyRules(true, true);
        }
        for (final Profile profile : rules) {
            // The position counts every rule, including disabled, editing and stopped ones, so the
            // limit is compared against list position. For example, with maxRules 3 the fourth
            // rule in the list is stopped if it runs.
            ++matches;
            if (!profile.enabled) continue;
            if (profile.editing) continue;
            if (!isRunning(profile)) continue;
            // A running rule is stopped if it sits past the limit or if its conditions no longer
            // match.
            if (matches > maxRules) {
                rulesToDeactivate.add(profile);
            } else if (!profile.matches()) {
                rulesToDeactivate.add(profile);
            }
        }
        // The rules are stopped after the scan, outside the lock, because stopping runs profiles
        // and may delete rules.
        for (final Profile profile2 : rulesToDeactivate) {
            unrunRule(profile2);
        }
    }

    public final boolean isRunning(Profile rule) {
        final long ruleId = rule.id;
        // Compares ids against a snapshot, so a concurrent start or stop cannot break the loop.
        // Null entries are skipped.
        final Long[] runningIds = getRunningIdsArray();
        if (runningIds != null) {
            for (final Long runningId : runningIds) {
                if (runningId == null) continue;
                if (ruleId == runningId.longValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stops a running rule, and then its end profile gets executed.
     * @return
     *      false if the rule isn't running, is disabled or is being edited,
     *      else the result of {@link #stopRule(Profile)}. */
    public final boolean unrunRule(Profile rule) {
        if (!isRunning(rule)) return false;
        if (!rule.enabled) return false;
        if (rule.editing) return false;

        // The id is removed before stopRule runs, so a rule that deletes itself on stop passes
        // deleteRule's running check.
        runningIds.remove(Long.valueOf(rule.id));
        saveRunningIds((CoreApp) BaseApp.getInstance());
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final long ruleId = rule.id;
        synchronized (startTimes) {
            startTimes.remove(ruleId);
        }
        final SharedPreferences prefs = getPrefs(app);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("rst_" + ruleId);
        PrefsEditorUtil.applyEdits(editor);
        BluetoothSyncRegistrar.register();
        final boolean ok = stopRule(rule);
        return ok;
    }

    /**
     * With forAlarms false, every collecting set and setting33Value stay null; only condition
     * scheduling fills the snapshot. With forAlarms true they start empty, and setting33Value
     * starts at Long.MAX_VALUE.
     */
    @SuppressWarnings("unchecked")
    public final PrefSnapshot buildSnapshot(boolean forAlarms) {
        final PrefSnapshot ps = new PrefSnapshot();

        ps.setting12 = forAlarms ? new MutableScatterSet<Long>().asMutableSet() : null;
        ps.setting02 = forAlarms ? new MutableScatterSet<Long>().asMutableSet() : null;
        ps.setting11 = forAlarms ? new MutableScatterSet<String>().asMutableSet() : null;
        ps.setting07 = forAlarms ? new MutableScatterSet<String>().asMutableSet() : null;
        ps.setting33Value = forAlarms ? Long.MAX_VALUE : null;

        final CoreApp app = (CoreApp) BaseApp.getInstance();
        // When rules are switched off, the snapshot stays empty. updateAlarms then treats every
        // AlarmScheduler2 alarm as stale and cancels it.
        if (PrefWnd.isRuleEnabled(app)) {
            final RuleContext ruleContext = new RuleContext();
            ruleContext.calendarMap = forAlarms ? new ArrayMap<>() : null;
            ruleContext.offsetSet = forAlarms ? new ArraySet<>() : null;
            final ClosedMarker closedMarker = new ClosedMarker(3);
            closedMarker.collected = forAlarms ? new MutableScatterSet<Long>().asMutableSet() : null;

            // Only enabled rules that are not being edited contribute conditions.
            final ArrayList<Profile> rules = copyRules(false, false);
            // First pass: each condition adds itself to the shared context, so the second pass
            // schedules against the complete set of conditions.
            for (final Profile rule : rules) {
                final List<ConditionBase> conditions = Collections.unmodifiableList(rule.conds);
                for (final ConditionBase condition : conditions) {
                    condition.addToCache(ruleContext);
                }
            }

            for (final Profile rule : rules) {
                final List<ConditionBase> conditions = Collections.unmodifiableList(rule.conds);
                for (final ConditionBase condition : conditions) {
                    condition.scheduleNextTrigger(ruleContext, ps);
                }
            }

            if (forAlarms) {
                // lets the triggers of running rules add their ids
                for (final Profile profile : rules) {
                    if (!isRunning(profile)) continue;
                    final List<BaseTrigger> triggers = Collections.unmodifiableList(profile.triggers);
                    for (final BaseTrigger trigger : triggers) {
                        trigger.attach(closedMarker);
                    }
                }
                final Set<Long> collectedAlarmIds = (Set<Long>) closedMarker.collected;
                final Set<Long> alarmIds = ps.setting02;
                if (alarmIds != null
                        && collectedAlarmIds != null) {
                    alarmIds.addAll(collectedAlarmIds);
                }
            }
        }

        return ps;
    }

    /**
     * Turns the snapshot into receiver state. For apps targeting below Android 8, manifest
     * receivers are switched on or off. Otherwise a runtime receiver is registered once and kept
     * in its static instance field, or unregistered and the field cleared. The field guards
     * against registering the same receiver twice.
     */
    public static void applySettings(CoreApp app, PrefSnapshot ps) {
        final Long nextEventTime = ps.setting33Value;
        // A null value, as from a snapshot built with forAlarms false, counts like Long.MAX_VALUE:
        // calendar changes are not monitored.
        final boolean monitorTimeChange =
                (nextEventTime == null ? Long.MAX_VALUE : nextEventTime.longValue()) != Long.MAX_VALUE;
        if (DeviceInfoUtils.targetsBelowAndroid8(app)) {
            ComponentEnabler.setComponentEnabled(app, CalendarEventChangedRecv.class, monitorTimeChange);
        } else if (monitorTimeChange) {
            if (CalendarEventChangedRecv.instance == null) {
                CalendarEventChangedRecv.instance = new CalendarEventChangedRecv();
                final IntentFilter filter = new IntentFilter("android.intent.action.PROVIDER_CHANGED");
                filter.addDataScheme("content");
                // Limits the filter to content changes from the calendar provider authority.
                filter.addDataAuthority("com.android.calendar", null);
                SafeComponentCalls.registerReceiverCompat((CoreApp) BaseApp.getInstance(),
                        CalendarEventChangedRecv.instance, filter);
            }
        } else if (CalendarEventChangedRecv.instance != null) {
            SafeComponentCalls.unregisterReceiver((CoreApp) BaseApp.getInstance(), CalendarEventChangedRecv.instance);
            CalendarEventChangedRecv.instance = null;
        }

        // This receiver is always switched as a component, whatever the target version.
        ComponentEnabler.setComponentEnabled(app, TopAppChangedRecv.class, ps.setting15);

        final boolean monitorNfc = ps.setting24;
        if (DeviceInfoUtils.targetsBelowAndroid8(app)) {
            ComponentEnabler.setComponentEnabled(app, NfcRecv.class, monitorNfc);
        } else if (monitorNfc) {
            if (NfcRecv.instance == null) {
                NfcRecv.instance = new NfcRecv();
                final IntentFilter filter = new IntentFilter("android.nfc.action.ADAPTER_STATE_CHANGED");
                SafeComponentCalls.registerReceiverCompat((CoreApp) BaseApp.getInstance(), NfcRecv.instance, filter);
            }
        } else if (NfcRecv.instance != null) {
            SafeComponentCalls.unregisterReceiver((CoreApp) BaseApp.getInstance(), NfcRecv.instance);
            NfcRecv.instance = null;
        }

        // switches every activity of the app that handles the NFC tag action
        final boolean readNfcTag = ps.setting22;
        final PackageManager packageManager = app.getPackageManager();
        final int enabledSetting = packageManager.getComponentEnabledSetting(
                new ComponentName(app, ReadNfcTagWnd.class));
        // Components are changed only when ReadNfcTagWnd's current state differs from the wanted
        // one. The default state counts as different both ways, so a component still in its
        // default state is always written.
        if (readNfcTag ? enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            final ArraySet<ComponentName> names = new ArraySet<ComponentName>();
            // Collects every activity in this package that resolves the action, so aliases of the
            // window are switched too. Query failures are ignored.
            final Intent intent = new Intent("com.lorsaza.gphone.ap.wnd.NfcTag.ReadNfcTagWnd");
            intent.setPackage(app.getPackageName());
            try {
                for (final ResolveInfo info : packageManager.queryIntentActivities(intent, 512)) {
                    if (info != null) {
                        final ActivityInfo activityInfo = info.activityInfo;
                        if (activityInfo != null) {
                            names.add(new ComponentName(activityInfo.packageName, activityInfo.name));
                        }
                    }
                }
            } catch (Exception e) {
            }
            for (final ComponentName name : names) {
                final int newState = readNfcTag ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                try {
                    // DONT_KILL_APP keeps the running process alive while the component state
                    // changes. Failures for single components are ignored.
                    packageManager.setComponentEnabledSetting(name, newState,
                            PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                }
            }
        }

        final boolean monitorPhoneCall = ps.setting23;
        // Locks the receiver class so concurrent calls cannot register two phone-state receivers
        // or clear the field while another call is registering.
        synchronized (PhoneCallRecv.class) {
            if (DeviceInfoUtils.targetsBelowAndroid8(app)) {
                ComponentEnabler.setComponentEnabled(app, PhoneCallRecv.class, monitorPhoneCall);
            } else if (monitorPhoneCall) {
                if (PhoneCallRecv.instance == null) {
                    PhoneCallRecv.instance = new PhoneCallRecv();
                    final IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
                    SafeComponentCalls.registerReceiverCompat((CoreApp) BaseApp.getInstance(), PhoneCallRecv.instance, filter);
                }
            } else if (PhoneCallRecv.instance != null) {
                SafeComponentCalls.unregisterReceiver((CoreApp) BaseApp.getInstance(), PhoneCallRecv.instance);
                PhoneCallRecv.instance = null;
            }
        }

        // Bit 1 comes from setting27 and bit 2 from setting28. For example, both set gives 3 and
        // only setting28 gives 2.
        int phoneStateFlags = ps.setting27 ? 1 : 0;
        if (ps.setting28) {
            phoneStateFlags |= 2;
        }
        PhoneStateRecv.INSTANCE.setEnableType(phoneStateFlags);
        NfcHelper.NfcTag.loadLastTag(true);
    }
}
