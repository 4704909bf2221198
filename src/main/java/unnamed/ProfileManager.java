/*
 * Keeps the app's ordered list of Profile2 objects, loaded from the "prof_mgr" store when the
 * singleton is built, with new ids taken from a persisted counter. runProfile shows a per-profile
 * notification, then runs or defers the profile's actions and records a manual choice in
 * userProfileId. activateProfile stops a profile, and a nonzero userProfileId blocks rule-driven
 * calls to both. Each run stores the last activated profile/rule pair in "prof_mgr_pref", and that
 * pair feeds the ongoing notification. profilesLock guards the list, and the constructor also
 * prunes stored profile files about once per 2592000000 ms.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.MutableLongLongMap;
import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterSet;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public final class ProfileManager
{
    /**
     * Guards every iteration and structural change of profiles; the synchronized list wrapper
     * alone does not make a for-each loop atomic.
     */
    public final Object profilesLock;

    /**
     * Holds the id counter ("npid"), the ordered id list ("pids") and the default-profiles flag
     * ("dpc").
     */
    public final ProfileStorage profileStorage;
    /**
     * Order matters: indexOfProfile reports positions in it, saveProfileList persists ids in this
     * order, and createProfile inserts at a given index.
     */
    public final List<Profile2> profiles;
    // id of profile that were active by user.
    public final AtomicLong userProfileId;
    /**
     * Next id to hand out, starting at 10000 and persisted as "npid" after each createProfile.
     */
    public final AtomicLong nextProfileId;
    public final Object activeCacheLock;
    /**
     * Volatile so the double-checked locking in getActiveProfile and clearActiveCache sees a fully
     * published value.
     */
    public volatile Profile2 activeProfileCache;

    /**
     * Maps a profile id to a long index; written by mapProfileIndex, cleared per id in
     * deleteProfile, and locked on its own monitor rather than profilesLock.
     */
    public final MutableLongLongMap profileIndexMap;

    /**
     * The instance is created on first access to this holder, so the constructor's disk reads run
     * lazily and once.
     */
    public static final class SingletonHolder {
        public static final ProfileManager INSTANCE = new ProfileManager();
    }

    /**
     * Counters are restored before profiles are loaded. The default profiles are created once,
     * guarded by the "dpc" flag, and the stale-file cleanup runs last so it sees the full list.
     */
    public ProfileManager() {
        profilesLock = new Object();
        activeCacheLock = new Object();
        userProfileId = new AtomicLong(0);
        nextProfileId = new AtomicLong(10000L);
        profileIndexMap = new MutableLongLongMap();

        CoreApp ctx = (CoreApp) BaseApp.getInstance();
        profileStorage = new ProfileStorage(ctx, "prof_mgr");
        profiles = Collections.synchronizedList(new ArrayList<>());
        // Argument order here is (default, key), so a missing "npid" yields 10000.
        nextProfileId.set(profileStorage.getLong(10000L, "npid"));
        // The user profile id lives in "prof_mgr_pref" SharedPreferences, not in profileStorage.
        userProfileId.set(getPrefs(ctx).getLong("mapid", 0));
        ArrayList<Long> pidList = new ArrayList<>();
        profileStorage.readLongList("pids", pidList);
        for (long pid : pidList) {
            // Ids below 10000 are never issued by the counter, so such entries are ignored.
            if (pid < 10000L) {
                continue;
            }
            CoreApp app = (CoreApp) BaseApp.getInstance();
            String sId = StringUtils.prefixedId("prof_", pid);
            ProfileFile file = new ProfileFile(0, app, sId);
            // A profile that fails to load is skipped. Its id then drops out of "pids" the next
            // time saveProfileList runs.
            Profile2 prof = Profile2.loadFromStore(app, file, sId, pid);
            if (prof != null) {
                synchronized (profilesLock) {
                    profiles.add(prof);
                }
            }
        }
        // The flag is applied before the defaults are created, so later constructions skip this
        // block. The manager is passed in because SingletonHolder.INSTANCE is not assigned until
        // this constructor returns.
        if (!profileStorage.getBoolean("dpc", false)) {
            JsonPrefs.Editor editor = profileStorage.new Editor();
            editor.putBoolean("dpc", true);
            editor.apply();
            AppUtils.createDefaultProfiles(ctx, this);
        }

        SharedPreferences prefs = ctx.getSharedPreferences("prof_mgr_pref", Context.MODE_PRIVATE);
        long lastClean = prefs.getLong("lupdt", 0);
        long now = System.currentTimeMillis();
        // Example: with no stored "lupdt" the value is 0, and 0 + 2592000000 is below any current
        // epoch time, so the first run cleans. The new timestamp is saved before cleaning starts.
        if (lastClean + 2592000000L < now) {
            // clean profile files
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("lupdt", now);
            PrefsEditorUtil.applyEdits(editor);
            // Ids of every loaded profile. The filter receives them through the wrapper, and the
            // keys it lets through are deleted below.
            MutableScatterSet<Long> profileIds = new MutableScatterSet<>();
            for (Profile2 prof : profiles) {
                profileIds.add(prof.id);
            }
            ScatterSet<Long>.SetWrapper wrapper = profileIds.new SetWrapper();
            CoreApp app = (CoreApp) BaseApp.getInstance();
            // Mode 0 is Context.MODE_PRIVATE; getDir creates the directory when it is absent.
            File profileStore = app.getDir("db", 0);
            if (profileStore.exists() && profileStore.canRead()) {
                FileNameFilter filter = new FileNameFilter(wrapper);
                String[] filesToDelete = JsonFileStore.listKeys(profileStore, filter);
                if (filesToDelete != null && filesToDelete.length > 0) {
                    for (String entry : filesToDelete) {
                        new ProfileFile(0, app, entry).tryDelete();
                    }
                    // A backup is scheduled only when at least one file was removed.
                    LocalStorageBackupAgentSrvc.scheduleAutoBackup(app);
                    AppLog.logInfo(app, filesToDelete.length + " profile files deleted");
                }
            }
        }
    }

    /**
     * Takes the earliest entry.id among tracked entries; runExpiredTasks treats that field as a
     * run time. It looks for an existing alarm at that time, first in AlarmScheduler2 and then in
     * AlarmScheduler, where a negative index becomes 0. A local-time alarm is scheduled only while
     * the resulting id is 0. An empty tracker returns without scheduling. Example: entries with
     * ids 5000 and 3000 give min 3000.
     */
    public static void scheduleNextWakeup(CoreApp app) {
        final ProfileTracker trackerInstance = ProfileTracker.SingletonHolder.INSTANCE;
        synchronized (trackerInstance.entries) {
            if (trackerInstance.entries.size() == 0) {
                return;
            }
            long min = Long.MAX_VALUE;
            for (ProfileTracker.TrackedEntry entry : trackerInstance.entries) {
                final long targetTime = entry.id;
                if (targetTime < min) {
                    min = targetTime;
                }
            }
            {
                long id = AlarmScheduler2.Holder.instance.findIdByTime(min);
                if (id == 0) {
                    int index = AlarmScheduler.Holder.INSTANCE.indexOfTime(min);
                    id = index < 0 ? 0 : index;
                }
                if (id == 0) {
                    AppHelpers.scheduleLocalTimeAlarm(app, min);
                }
            }
        }
    }

    /**
     * Same file name the constructor uses for "lupdt" and "mapid".
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("prof_mgr_pref", Context.MODE_PRIVATE);
    }

    /**
     * Records when and what was last activated. With no rrr, the rule record is cleared and ppp is
     * stored. With rrr and ppp.id of 1L, the profile record is restored from "lap_prev_pnst";
     * otherwise the current record moves to "lap_prev_pnst" before ppp is stored. Example: a
     * manual run of A stores pinst=A; rule R running B gives prev=A, pinst=B, rinst=R. A null
     * toJson result stores null, which SharedPreferences treats as removing the key.
     */
    public static void saveLastActivated(CoreApp context, Profile2 ppp, Profile rrr) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lap_time", System.currentTimeMillis());
        JSONObject json;
        if (rrr == null) {
            editor.putString("lap_rinst", null);
            json = ppp.toJson();
            editor.putString("lap_pinst", json != null ? json.toString() : null);
        } else {
            if (ppp.id == 1L) {
                editor.putString("lap_pinst", prefs.getString("lap_prev_pnst", null));
            } else {
                editor.putString("lap_prev_pnst", prefs.getString("lap_pinst", null));
                json = ppp.toJson();
                editor.putString("lap_pinst", json != null ? json.toString() : null);
            }
            json = rrr.toJson();
            editor.putString("lap_rinst", json != null ? json.toString() : null);
        }
        PrefsEditorUtil.applyEdits(editor);
    }

    /**
     * Returns early when notifications are disabled. When the user turned the feature off,
     * notification 103 is cancelled; otherwise it is rebuilt and posted under the same id.
     */
    public static void updateLastActivatedNotification(Context context) {
        if (!NotificationHelper.areNotificationsEnabled(context)) {
            return;
        }

        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noty_last_activated_profile_enable", true)) {
            NotificationHelper2.cancelNotification(103);
            return;
        }
        Notification noty = buildLastActivatedNotification(context);
        NotificationHelper2.postOrShow(103, noty, 0L);
    }

    /**
     * Title cases: with no profile and no rule it reads "none"; with only a rule it reads "*
     * <restore previous> (<last activated>)"; with a profile it reads "<name> (<last activated>)".
     * The subtext names the rule when present, says "manually" when only a profile exists, and is
     * omitted when neither exists. Color and icon fall back to app defaults when no profile was
     * loaded.
     */
    public static Notification buildLastActivatedNotification(Context ctx) {
        Profile2 prof = null;
        Profile rule = null;
        Object[] result = null;
        result = loadLastActivated(ctx);
        if (result != null) {
            prof = (Profile2) result[0];
            rule = (Profile) result[1];
        }
        PendingIntent pIntent = NotificationHelper2.createMainIntent(ctx, 1, 8);
        String sTitle = null;
        if (prof == null) {
            if (rule == null) {
                sTitle = ctx.getString(R.string.last_activated_profile_none);
            } else {
                String restoreProf = ctx.getString(R.string.profile_restore_previous);
                String lastActivatedProf = ctx.getString(R.string.pref_last_activated_profile_title);
                sTitle = String.format("* %s (%s)", restoreProf, lastActivatedProf);
            }
        } else {
            String lastActivatedProf = ctx.getString(R.string.pref_last_activated_profile_title);
            sTitle = String.format("%s (%s)", prof.name, lastActivatedProf);
        }
        String sText = null;
        if (rule == null) {
            if (prof != null) {
                sText = ctx.getString(R.string.last_activated_profile_manually);
            }
        } else {
            sText = ctx.getString(R.string.last_activated_profile_by_rule, rule.name);
        }

        final String channelId = NotificationHelper2.NotificationChannels.createChannel(ctx, "profile_last_activated");
        ChannelNotificationBuilder builder = new ChannelNotificationBuilder(ctx, channelId);
        builder.setColor(prof == null ? ContextCompat.getColor(ctx, R.color.color_light_primary) : prof.color);
        builder.setSmallIcon(prof == null ? R.drawable.ic_action_normal : prof.icon);
        builder.setOngoing(true);
        builder.setPriority(PrefWnd.getLastActivatedProfilePriority(ctx));
        builder.setContentTitle(sTitle);
        builder.setContentIntent(pIntent);
        builder.setCategory(NotificationCompat.CATEGORY_STATUS);
        builder.setDefaults(0);
        builder.setWhen(System.currentTimeMillis());

        // The Hide action needs API 26+, a supported device and granted notification-listener
        // access. FLAG_IMMUTABLE gives the PendingIntent the explicit mutability that API 31+
        // requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotificationAccess.isSupportedDevice() && NotyListenerSrvc.isNotificationAccessGranted(ctx)) {
            String sHide = ctx.getString(R.string.bl_hide);
            Intent intent = new Intent(ctx, NotyListenerSrvc.class);
            intent.setAction(NotyListenerSrvc.ACTION_SNOOZE_LAST_ACTIVATED_PROFILE_NOTIFICATION);
            intent.putExtra("s", true);
            PendingIntent pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(R.drawable.ic_action_delete, sHide, pi);
        }
        NotificationHelper.setNotificationPriority(-1, builder);
        NotificationHelper2.notifyById(103, builder);
        if (sText != null) {
            builder.setSubText(sText);
        }

        return builder.build();
    }

    /**
     * Returns {Profile2, Profile} from the stored JSON, with either slot possibly null, or null
     * when both are missing. The do/while(false) lets an empty rule record exit early with break.
     */
    public static Object[] loadLastActivated(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        final String pnst = prefs.getString("lap_pinst", null);
        Profile2 prof = Profile2.parseJson(pnst);
        Profile rule = null;
        do {
            final String rnst = prefs.getString("lap_rinst", null);
            if (TextUtils.isEmpty(rnst)) {
                break;
            }
            try {
                JSONObject obj = new JSONObject(rnst);
                // A record without a numeric "id", or with bad JSON, throws. The catch below turns
                // that into a null rule.
                rule = Profile.fromJson(obj.getLong("id"), obj);
            } catch (Exception e) {
                // a malformed rule record is treated as no rule
            }
        } while (false);
        if (prof == null && rule == null) {
            return null;
        }
        return new Object[]{prof, rule};
    }

    /**
     * Returns only the profile slot, or null when nothing was recorded.
     */
    public static Profile2 getLastActivatedProfile(Context context) {
        Object[] result = loadLastActivated(context);
        return result != null ? (Profile2) result[0] : null;
    }

    /**
     * Lazily builds the restore point once and keeps it until clearActiveCache resets the field.
     * The second null check inside the lock stops two threads from both building it.
     */
    public Profile2 getActiveProfile() {
        if (activeProfileCache == null) {
            synchronized (activeCacheLock) {
                if (activeProfileCache == null) {
                    activeProfileCache = Profile2.createRestorePoint(null);
                }
            }
        }
        return activeProfileCache;
    }

    /**
     * Zero is the "none" id used by userProfileId, so it short-circuits. Otherwise a linear scan
     * returns the first profile with that id.
     */
    public Profile2 getProfileById(long id) {
        if (id == 0) {
            return null;
        }
        Profile2 ret = null;
        synchronized (profilesLock) {
            for (Profile2 prof : profiles) {
                if (prof.id == id) {
                    ret = prof;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Writes a debug block. "run by rule:" lists id(count) for profiles with active rules, for
     * example "10001(2),10004(1)", or "nil". Then come the user profile id, the next id and each
     * profile's own dump, all under profilesLock so the list cannot change midway.
     */
    public void dumpState(BaseApp ctx, StringBuilder sb) {
        sb.append("\nprofiles\n=======================\n");
        sb.append("run by rule:");
        synchronized (profilesLock) {
            if (profiles.size() > 0) {
                // Stays true until the first entry is written; it decides whether a comma is
                // needed and whether "nil" is printed.
                boolean pointGoer = true;

                for (Profile2 prof : profiles) {
                    final int activeRuleSize = prof.activeRules.size();
                    if (activeRuleSize == 0) {
                        continue;
                    }
                    if (pointGoer) {
                        pointGoer = false;
                    } else {
                        sb.append(',');
                    }
                    sb.append(prof.id);
                    sb.append('(');
                    sb.append(activeRuleSize);
                    sb.append(')');
                }
                if (pointGoer) {
                    sb.append("nil");
                }
            } else {
                sb.append("nil");
            }

            sb.append("$\n");
            sb.append("run by user:");
            sb.append(userProfileId.get() == 0 ? "nil" : userProfileId.get());
            sb.append("$\n");

            sb.append("next:");
            sb.append(nextProfileId.get());
            sb.append("$\n");

            if (profiles.size() > 0) {
                for (Profile2 prof : profiles) {
                    sb.append('\n');
                    prof.dumpState(ctx, sb);
                }
            }
        }
    }

    /**
     * Logs the run, then calls activate and stopInBackground with the rule id, or 0 without a
     * rule. Both steps run even if the first fails, and any nonzero return makes the result false.
     * The last-activated record is saved whatever the outcome.
     */
    public static boolean execProfile(Profile2 prof, Profile rule) {
        boolean ret = true;
        CoreApp context = (CoreApp) BaseApp.getInstance();
        final long profileId = prof.id;
        if (rule == null) {
            AppLog.logInfo(context, "exec profile [" + prof.name + "] #" + profileId);
        } else {
            AppLog.logInfo(context, "exec profile [" + prof.name + "] #" + profileId + " by rule #" + rule.id);
        }
        if (rule == null) {
            ActionLog.logAction(context, R.string.log_exec_actions, prof.name);
        } else {
            ActionLog.logActionByRule(context, R.string.log_exec_actions_by_rule, prof.name, rule.name);
        }
        do {
            int aRet = 0;
            aRet = prof.activate(context, rule == null ? 0 : rule.id);
            if (aRet != 0) {
                ret = false;
            }
            aRet = prof.stopInBackground(context, rule == null ? 0 : rule.id);
            if (aRet != 0) {
                ret = false;
            }
        } while (false);
        CoreApp app = (CoreApp) BaseApp.getInstance();
        ProfileManager.saveLastActivated(app, prof, rule);
        LastProfileNotifier.notifyProfileChanged();
        return ret;
    }

    /**
     * Under the tracker lock, entries whose id is at or before now are removed and collected. They
     * are activated after the lock is released, so activate never runs while the tracker is
     * locked. Example: now=1000 with entries 900, 1000 and 1100 runs the first two and keeps 1100.
     */
    public static void runExpiredTasks() {
        List<ProfileTracker.TrackedEntry> profileToRun = new ArrayList<>();
        final ProfileTracker trackerInstance = ProfileTracker.SingletonHolder.INSTANCE;
        synchronized (trackerInstance.entries) {
            long now = System.currentTimeMillis();
            if (trackerInstance.entries.size() == 0) {
                return;
            }
            for (Iterator<ProfileTracker.TrackedEntry> iter = trackerInstance.entries.iterator(); iter.hasNext(); ) {
                ProfileTracker.TrackedEntry entry = iter.next();
                final long runAt = entry.id;
                if (runAt <= now) {
                    iter.remove();
                    profileToRun.add(entry);
                }
            }
        }
        if (profileToRun.size() > 0) {
            CoreApp app = (CoreApp) BaseApp.getInstance();
            for (ProfileTracker.TrackedEntry entry : profileToRun) {
                entry.profile.activate(app, entry.timestamp);
            }
        }
        profileToRun.size();
    }

    /**
     * A rule-driven call returns false without changes while a manual profile is recorded. The
     * first block attaches the rule or shows the profile notification. The second runs or defers
     * the actions, a manual run then becomes the user profile, and deactivateFirst calls prof.stop
     * after that. Listeners and the last-activated record are updated at the end. Any failing step
     * turns the result false.
     */
    public boolean runProfile(Profile2 prof, Profile rule, boolean deactivateFirst, boolean deferredAction) {
        boolean ret = true;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        final long cuserProfileId = userProfileId.get();
        if (rule != null && cuserProfileId != 0) {
            return false;
        }
        CoreApp context = (CoreApp) BaseApp.getInstance();
        final long profileId = prof.id;
        if (rule == null) {
            AppLog.logInfo(context, "run profile [" + prof.name + "] #" + profileId);
        } else {
            AppLog.logInfo(context, "run profile [" + prof.name + "] #" + profileId + " by rule #" + rule.id);
        }
        do {
            if (rule != null) {
                // Rule runs only track the rule and post no per-profile notification.
                prof.activeRules.add(rule);
                break;
            }
            if (deferredAction) {
                // In the deferred stage the notification is shown only when it is configured as
                // sticky.
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("profile_noty_sticky", true)) {
                    break;
                }
            }
            CoreApp notyApp = (CoreApp) BaseApp.getInstance();
            if (!prof.notify || PreferenceManager.getDefaultSharedPreferences(notyApp).getBoolean("profile_noty_force_hide", false)) {
                // The id is derived from the same "profile_" + id string as below, so this cancels
                // the notification a previous run posted.
                NotificationHelper2.cancelNotification(("profile_" + profileId).hashCode());
                break;
            }
            if (!NotificationHelper.areNotificationsEnabled(notyApp)) {
                break;
            }

            PendingIntent pIntent = NotificationHelper2.createMainIntent(notyApp, 1, 2);

            final int notificationId = ("profile_" + profileId).hashCode();
            String channelId = NotificationHelper2.NotificationChannels.createChannel(notyApp, "profile_and_rule");
            ChannelNotificationBuilder builder = new ChannelNotificationBuilder(notyApp, channelId);
            builder.setColor(prof.color);
            builder.setSmallIcon(prof.icon);
            builder.setOnlyAlertOnce(true);
            builder.setOngoing(PreferenceManager.getDefaultSharedPreferences(notyApp).getBoolean("profile_noty_sticky", true));
            builder.setPriority(PrefWnd.getProfileNotyPriority(notyApp));
            builder.setContentTitle(prof.name);
            builder.setSubText(prof.summary());
            builder.setContentIntent(pIntent);
            builder.setDefaults(0);
            builder.setWhen(System.currentTimeMillis());
            // -1 is passed when the sensitive option is on, 1 otherwise.
            NotificationHelper.setNotificationPriority(PreferenceManager.getDefaultSharedPreferences(notyApp).getBoolean("profile_noty_sensitive", false) ? -1 : 1, builder);
            NotificationHelper2.applyChannelSettings(builder, 104, profileId);
            NotificationHelper2.showSafely(notificationId, builder);
        } while (false);
        do {
            // In the deferred stage, actions are not activated. On the main thread the profile is
            // sent as JSON to BgCmdSrvc. Elsewhere, resumeActions runs directly.
            if (deferredAction) {
                AppLog.logInfo(context, "not run actions in resume stage");

                final long ruleId = rule == null ? 0 : rule.id;
                if (ProcessUtils.isMainThread()) {
                    String sProfileJson = null;
                    String ACTION = BgCmdSrvc.resumeProfileAction;
                    Intent intent = new Intent(context, BgCmdSrvc.class);
                    intent.setAction(ACTION);
                    intent.putExtra("id", ruleId);
                    JSONObject json = prof.toJson();
                    sProfileJson = json != null ? json.toString() : null;
                    // A profile that cannot be serialized cannot be sent to the service, so the
                    // run reports failure.
                    if (sProfileJson == null) {
                        ret = false;
                        break;
                    }
                    intent.putExtra("prof", sProfileJson);
                    // A rejected post also reports failure, but the remaining steps after this
                    // block still run.
                    if (!BgCmdSrvc.postIntent(intent)) {
                        ret = false;
                    }
                    break;
                }
                if (prof.resumeActions(context) != 0) {
                    ret = false;
                }
                break;
            }
            if (rule == null) {
                ActionLog.logAction(context, R.string.log_run_profile, prof.name);
            } else {
                // The log text depends on whether the rule is currently running in RuleManager.
                final int resId = RuleManager.ProfileRegistryHolder.INSTANCE.isRunning(rule) ? R.string.log_run_start_profile : R.string.log_run_end_profile;
                ActionLog.logActionByRule(context, resId, prof.name, rule.name);
            }
            int aRet = prof.activate(context, rule == null ? 0 : rule.id);
            if (aRet != 0) {
                ret = false;
            }
        } while (false);
        // Only manual runs become the user profile, and the id is persisted right away so it
        // survives a restart.
        if (rule == null) {
            userProfileId.set(profileId);
            saveUserProfileId(app);
        }

        if (deactivateFirst) {
            if (!prof.stop(rule)) {
                ret = false;
            }
        }
        EventBusHolder.BusHolder.INSTANCE.post(new ProfilesChangedEvent());
        NotificationHelper2.updateSummary();
        ProfileManager.saveLastActivated(app, prof, rule);
        LastProfileNotifier.notifyProfileChanged();
        return ret;
    }

    /**
     * Returns an unmodifiable view of the live list, not a copy. The lock covers only creating the
     * view, so callers iterating it are not under profilesLock.
     */
    public List<Profile2> getProfiles() {
        synchronized (profilesLock) {
            return Collections.unmodifiableList(profiles);
        }
    }

    /**
     * Position in the list, or -1 when no profile has that id.
     */
    public int indexOfProfile(long id) {
        synchronized (profilesLock) {
            int idx = 0;
            for (Profile2 prof : profiles) {
                if (prof.id == id) {
                    return idx;
                }
                ++idx;
            }
        }
        return -1;
    }

    public boolean isUserProfile(Profile2 prof) {
        return prof.id == userProfileId.get();
    }

    /**
     * Appends at the end; createProfile takes profilesLock again, which is allowed because Java
     * monitors are reentrant.
     */
    public Profile2 addNewProfile() {
        synchronized (profilesLock) {
            return createProfile(profiles.size());
        }
    }

    /**
     * Stops the profile. As in runProfile, a rule-driven call is refused while a manual profile is
     * set. A manual call clears userProfileId and persists 0. The result is prof.stop's.
     */
    public boolean activateProfile(Profile2 prof, Profile rule) {
        final long userProfId = userProfileId.get();
        if (rule != null && userProfId != 0) {
            return false;
        }
        boolean ret = prof.stop(rule);
        if (rule == null) {
            userProfileId.set(0);
            saveUserProfileId((CoreApp) BaseApp.getInstance());
        }
        EventBusHolder.BusHolder.INSTANCE.post(new ProfilesChangedEvent());
        NotificationHelper2.updateSummary();
        return ret;
    }

    /**
     * Id 0 is never mapped.
     */
    public void mapProfileIndex(long profId, long index) {
        if (profId == 0) {
            return;
        }
        synchronized (profileIndexMap) {
            profileIndexMap.put(profId, index);
        }
    }

    /**
     * Does nothing when no manual profile is set. Otherwise it passes the recorded profile to
     * activateProfile with no rule, which stops it and clears userProfileId.
     */
    public void restoreUserProfile() {
        long userProfId = userProfileId.get();
        if (userProfId == 0) {
            return;
        }
        Profile2 userProf = getProfileById(userProfId);
        if (userProf != null) {
            activateProfile(userProf, null);
        }
    }

    /**
     * Collects profiles that hold an EnableRule action whose ruleId matches the rule's id. With
     * firstOnly the list returns at the first match. A rule id of 0 yields an empty list.
     */
    public ArrayList<Profile2> findProfilesByRule(Profile rule, boolean firstOnly) {
        ArrayList<Profile2> ret = new ArrayList<>();
        final long ruleId = rule.id;
        if (ruleId == 0) {
            return ret;
        }
        synchronized (profilesLock) {
            for (Profile2 p : profiles) {
                List<BaseAction> actions = Collections.unmodifiableList(p.actionList);
                for (BaseAction a : actions) {
                    if (a instanceof EnableRule) {
                        if (((EnableRule) a).ruleId == ruleId) {
                            ret.add(p);
                            if (firstOnly) {
                                return ret;
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The unlocked check skips locking when already clear; the next getActiveProfile builds a
     * fresh restore point.
     */
    public void clearActiveCache() {
        if (activeProfileCache == null) {
            return;
        }
        synchronized (activeCacheLock) {
            if (activeProfileCache == null) {
                return;
            }
            activeProfileCache = null;
        }
    }

    /**
     * First profile whose name equals the argument, or null.
     */
    public Profile2 findProfileByName(String name) {
        synchronized (profilesLock) {
            for (Profile2 p : profiles) {
                if (p.name.equals(name)) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Deletion is refused for the user profile, a profile that any rule refers to, or one with a
     * pending rule. Otherwise the profile leaves the list and index map, the id list is saved,
     * listeners are told, the object is marked deleted and its file is removed. The
     * do/while(false) lets each refusal exit with break.
     */
    public void deleteProfile(Profile2 prof) {
        if (isUserProfile(prof)) {
            return;
        }
        do {
            RuleManager ruleMgr = RuleManager.ProfileRegistryHolder.INSTANCE;
            if (ruleMgr.findRulesForProfile(prof, true).size() != 0) {
                break;
            }
            if (ruleMgr.findPendingRule(prof) != null) {
                break;
            }
            CoreApp app = (CoreApp) BaseApp.getInstance();
            if (userProfileId.get() == prof.id) {
                userProfileId.set(0);
                saveUserProfileId(app);
            }

            synchronized (profilesLock) {
                profiles.remove(prof);
            }
            synchronized (profileIndexMap) {
                profileIndexMap.remove(prof.id);
            }
            // Null source: the change event carries no new profile.
            saveProfileList(null);
            ProfileChangeNotifier.notifyProfileChanged(prof);
            prof.deleted = true;
            CoreApp ctx = (CoreApp) BaseApp.getInstance();
            final long profileId = prof.id;
            AppLog.logInfo(ctx, "del profile [" + prof.name + "] #" + profileId);
            String id = StringUtils.prefixedId("prof_", profileId);
            ProfileFile file = new ProfileFile(0, ctx, id);
            file.tryDelete();
        } while (false);
    }

    public void saveUserProfileId(CoreApp ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("mapid", userProfileId.get());
        PrefsEditorUtil.applyEdits(editor);
    }

    /**
     * Copies the ids under the lock so the store write happens without holding it. It then posts a
     * DataHolder whose value is source, which may be null.
     */
    public void saveProfileList(Profile2 source) {
        ArrayList<Long> idList = new ArrayList<>();
        synchronized (profilesLock) {
            for (Profile2 p : profiles) {
                idList.add(p.id);
            }
        }
        JsonPrefs.Editor editor = profileStorage.new Editor();
        editor.putList("pids", idList);
        editor.apply();
        DataHolder event = new DataHolder();
        event.value = source;
        EventBusHolder.BusHolder.INSTANCE.post(event);
    }

    /**
     * The new profile takes the current counter value and is saved before the counter advances,
     * and the advanced counter is persisted at once. The index is clamped into the list bounds:
     * with 4 profiles, -3 becomes 0 and 7 becomes 4.
     */
    public Profile2 createProfile(int index) {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        Profile2 prof = new Profile2(nextProfileId.get(), null);
        prof.save();
        nextProfileId.incrementAndGet();
        JsonPrefs.Editor editor = profileStorage.new Editor();
        // Argument order is (value, key), matching getLong in the constructor.
        editor.putLong(nextProfileId.get(), "npid");
        editor.apply();
        synchronized (profilesLock) {
            if (index < 0) {
                index = 0;
            } else if (index > profiles.size()) {
                index = profiles.size();
            }
            profiles.add(index, prof);
        }
        saveProfileList(prof);
        return prof;
    }
}
