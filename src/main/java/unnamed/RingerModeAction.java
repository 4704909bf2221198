/*
 * Stores a ringer or do-not-disturb mode, plus an optional priority policy, applies it through the
 * notification listener service, and writes it to and reads it from compact JSON. isEnabled makes
 * the change and confirms it by reading back getCurrentRingerMode, which copy also uses to capture
 * the device's present state as a new action. ringerModeToString and senderToString build the log
 * lines written by isEnabled and appendLogDescription. The keys written by toJson are the same
 * keys parseJson reads.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class RingerModeAction extends BaseAction {
    /**
     * These mode values extend AudioManager's three ringer modes for the do-not-disturb states;
     * several switches use them next to the platform constants, so they must differ from SILENT,
     * VIBRATE and NORMAL or those switches no longer compile.
     */
    private static final int RINGER_MODE_PRIORITY = 3;
    private static final int RINGER_MODE_ALARMS = 4;

    /**
     * The target mode is an AudioManager ringer mode, RINGER_MODE_PRIORITY or RINGER_MODE_ALARMS;
     * any other value makes isEnabled reset the ringer to normal and report failure.
     */
    public int mode;
    /**
     * When true, the five fields below (category bitmask, call, message and conversation sender
     * levels, suppressed visual effects) are sent to the listener service as a priority policy;
     * parseJson clears this flag below API 28.
     */
    public boolean policyEnabled;
    public int categories;
    public int callSenders;
    public int messageSenders;
    public int suppressedEffects;
    public int conversationSenders;

    /**
     * Defaults to normal ringing, which is also what parseJson returns for null or unreadable
     * JSON.
     */
    public RingerModeAction() {
        this(AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Builds an action with the policy off but filled with defaults that depend on the OS level:
     * calls are always a category, alarms are added on Android 9+, and conversations on Android
     * 11+. Calls and messages come from contacts, no visual effects are suppressed, and no
     * conversation senders are allowed.
     */
    @SuppressLint("InlinedApi")
    public RingerModeAction(int mode) {
        this(mode, false,
                (DeviceInfoUtils.isAndroid9OrNewer()
                        ? NotificationManager.Policy.PRIORITY_CATEGORY_CALLS | NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS
                        : NotificationManager.Policy.PRIORITY_CATEGORY_CALLS)
                        | (DeviceInfoUtils.isAndroid11OrNewer() ? NotificationManager.Policy.PRIORITY_CATEGORY_CONVERSATIONS : 0),
                NotificationManager.Policy.PRIORITY_SENDERS_CONTACTS,
                NotificationManager.Policy.PRIORITY_SENDERS_CONTACTS,
                0,
                NotificationManager.Policy.CONVERSATION_SENDERS_NONE);
    }

    public RingerModeAction(int mode, boolean policyEnabled, int categories, int callSenders, int messageSenders,
                            int suppressedEffects, int conversationSenders) {
        this.mode = mode;
        this.policyEnabled = policyEnabled;
        this.categories = categories;
        this.callSenders = callSenders;
        this.messageSenders = messageSenders;
        this.suppressedEffects = suppressedEffects;
        this.conversationSenders = conversationSenders;
    }

    @Override
    public final boolean isSuppressed() {
        return true;
    }

    @Override
    public final void bindView(final EditProfileWnd activity, final int pos, final EditProfileWnd wnd, final View itemView,
                               final Profile2 state) {
        // type is set from pos before binding; the row's view holder is cached in the item view's
        // tag and reused when it is already a TextActionViewHolder, so a recycled row is only
        // rebound.
        type = pos;
        Object holder = itemView.getTag();
        if (!(holder instanceof TextActionViewHolder)) {
            holder = new TextActionViewHolder(activity, wnd, itemView);
            itemView.setTag(holder);
        }
        ((TextActionViewHolder) holder).bind(this, state);
    }

    @Override
    public final String getName() {
        Context context = BaseApp.getInstance();
        return context.getString(R.string.action_ringer_mode);
    }

    @Override
    public final String getDescription() {
        Context context = BaseApp.getInstance();
        int res;
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                res = R.string.silent;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                res = R.string.normal;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                res = R.string.vibrate;
                break;
            case RINGER_MODE_ALARMS:
                res = R.string.alarms_only;
                break;
            case RINGER_MODE_PRIORITY:
                res = R.string.priority_only;
                break;
            // Unknown mode values are described as normal, matching the reset that isEnabled
            // applies for them.
            default:
                res = R.string.normal;
                break;
        }
        return context.getString(res);
    }

    /**
     * This applies the stored mode and returns whether the device confirmed it. Each mode is
     * requested through NotyListenerSrvc and needs notification-listener access; without it the
     * attempt is logged and fails. When isRingerModeChangeable is false, no change is attempted
     * and the result is false.
     */
    @Override
    public final boolean isEnabled() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        boolean ok = false;
        if (isRingerModeChangeable()) {
            // A second attempt is allowed only off the main thread, because each attempt waits and
            // sleeps on the calling thread.
            int tryCount = 2;
            if (ProcessUtils.isMainThread()) {
                tryCount = 1;
            }
            for (int i = 0; i < tryCount; ++i) {
                switch (mode) {
                    case AudioManager.RINGER_MODE_SILENT:
                        if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                            ok = NotyListenerSrvc.requestChangeMode(3, app, false);
                        } else {
                            AppLog.logInfo(app, "noty access is not allowed!");
                            ok = false;
                        }
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                            ok = NotyListenerSrvc.requestChangeMode(0, app, false);
                        } else {
                            AppLog.logInfo(app, "noty access is not allowed!");
                            ok = false;
                        }
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                            ok = NotyListenerSrvc.requestChangeMode(4, app, false);
                        } else {
                            AppLog.logInfo(app, "noty access is not allowed!");
                            ok = false;
                        }
                        break;
                    case RINGER_MODE_PRIORITY:
                        // With a policy on Android 9+, the policy request decides success; before
                        // Android 9 the plain priority request is still sent, but ok is set false,
                        // so the loop then exits.
                        if (policyEnabled) {
                            if (DeviceInfoUtils.isAndroid9OrNewer()) {
                                ok = false;
                                if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                                    ok = NotyListenerSrvc.requestSetPriorityPolicy(app,
                                            categories, callSenders,
                                            messageSenders, suppressedEffects, conversationSenders, false);
                                } else {
                                    AppLog.logInfo(app, "noty access is not allowed!");
                                }
                            } else {
                                if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                                    NotyListenerSrvc.requestChangeMode(1, app, false);
                                } else {
                                    AppLog.logInfo(app, "noty access is not allowed!");
                                }
                                ok = false;
                            }
                        } else {
                            if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                                ok = NotyListenerSrvc.requestChangeMode(1, app, false);
                            } else {
                                AppLog.logInfo(app, "noty access is not allowed!");
                                ok = false;
                            }
                        }
                        break;
                    case RINGER_MODE_ALARMS:
                        if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                            ok = NotyListenerSrvc.requestChangeMode(2, app, false);
                        } else {
                            AppLog.logInfo(app, "noty access is not allowed!");
                            ok = false;
                        }
                        break;
                    default:
                        // An unrecognised mode resets the ringer to normal directly through
                        // AudioManager; a thrown exception is reported, and the attempt counts as
                        // failed either way.
                        try {
                            AudioManager am = app.getAudioManager();
                            if (null != am) {
                                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            }
                        } catch (Exception e) {
                            BaseApp.reportException("set ringer mode", e);
                        }
                        ok = false;
                        break;
                }
                // A rejected request ends the loop at once without a retry.
                if (!ok) {
                    break;
                }
                // After an accepted request, this waits on IntEqualsPredicate(mode) for the device
                // to reach the target mode, then reads the mode back to confirm it.
                ChannelHelper.waitUntil(100L, 5000L, null, new IntEqualsPredicate(mode), 4);
                final int curMode = getCurrentRingerMode();
                // On a match, it sleeps 500 ms, ignores any interruption, and leaves the loop with
                // ok still true.
                if (mode == curMode) {//change mode succesfully
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }
                    break;
                }
                // Still not matching: the last attempt sets ok to false, while an earlier one logs
                // and loops to request again; off the main thread tryCount is 2, so i = 0 retries
                // and i = 1 aborts.
                if (i == tryCount - 1) {//reach max try count
                    AppLog.logInfo(app, "cur is still " + ringerModeToString(curMode)
                            + " after changed to " + ringerModeToString(mode) + ", abort");
                    ok = false;
                } else {
                    AppLog.logInfo(app, "cur is still " + ringerModeToString(curMode)
                            + " after changed to " + ringerModeToString(mode) + ", try to change again");
                }
            }
        }

        // After a confirmed change, with the policy on, API 28+ and a state whose id is 1, the
        // policy is also sent to the listener service; the intent extra keys are the JSON keys
        // with an m prefix.
        if (ok && null != state && 1L == state.id
                && policyEnabled && isApi28OrLater()) {
            app = (CoreApp) BaseApp.getInstance();
            if (NotyListenerSrvc.isNotificationAccessGranted(app)) {
                Intent moreIntent = new Intent(app, NotyListenerSrvc.class);
                moreIntent.setAction(NotyListenerSrvc.ACTION_SET_PRIORITY_POLICY);
                moreIntent.putExtra("mpg", categories);
                moreIntent.putExtra("mpc", callSenders);
                moreIntent.putExtra("mpm", messageSenders);
                moreIntent.putExtra("mse", suppressedEffects);
                moreIntent.putExtra("mpv", conversationSenders);
                SafeComponentCalls.startService(app, moreIntent);
            } else {
                AppLog.logInfo(app, "noty access is not allowed!");
            }
        }

        // The log line gets ", error" added whenever the change was not confirmed.
        StringUtils.logResult(new StringBuilder("set ringer mode: ").append(ringerModeToString(mode)),
                (ok ? "" : ", error"), (CoreApp) BaseApp.getInstance());
        return ok;
    }

    /**
     * Combines the do-not-disturb state with the ringer state into one of this class's mode
     * values, and falls back to normal when there is no AudioManager or anything throws.
     */
    public static int getCurrentRingerMode() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        try {
            AudioManager am = app.getAudioManager();
            if (null == am) {
                return AudioManager.RINGER_MODE_NORMAL;
            }
            final int ringerMode = am.getRingerMode();
            int zenMode = 0;
            try {
                // A missing or unreadable zen_mode setting counts as 0.
                zenMode = Settings.Global.getInt(app.getContentResolver(), "zen_mode", 0);
            } catch (Exception ignored) {
            }
            int mode = DoNotDisturbUtil.mapInterruptionFilter(zenMode);
            // A negative mapped value counts as normal; for example, a mapped -1 with the ringer
            // on vibrate ends as VIBRATE through the check below.
            if (mode <= -1) {
                mode = AudioManager.RINGER_MODE_NORMAL;
            }
            // without do-not-disturb the ringer's own vibrate or silent state decides
            if (mode == AudioManager.RINGER_MODE_NORMAL) {
                if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    mode = AudioManager.RINGER_MODE_VIBRATE;
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    mode = AudioManager.RINGER_MODE_SILENT;
                }
            }
            return mode;
        } catch (Exception e) {
            BaseApp.reportException("get cur ringer mode", e);
        }
        return AudioManager.RINGER_MODE_NORMAL;
    }

    public static String ringerModeToString(int ringerMode) {
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                return "SILENT";
            case AudioManager.RINGER_MODE_NORMAL:
                return "NORMAL";
            case AudioManager.RINGER_MODE_VIBRATE:
                return "VIBRATE";
            case RINGER_MODE_ALARMS:
                return "ALARMS_ONLY";
            case RINGER_MODE_PRIORITY:
                return "PRIORITY_ONLY";
            default:
                return StringUtils.format("UNKNOWN(", ringerMode, ")");
        }
    }

    /**
     * On MIUI without the system add-on, the action needs the system-settings feature; in every
     * other case the not-supported feature is returned.
     */
    @Override
    public final Feature getCondition() {
        if (DeviceInfoUtils.isMiui() && !AddonSettings.isSysAddonInstalled()) {
            return Feature.sysSettings();
        }
        return Feature.sysNotSupported();
    }

    @Override
    public final boolean isRunnable() {
        return isRingerModeChangeable();
    }

    /**
     * Returns false when there is no AudioManager or its volume is fixed. On MIUI it also needs
     * root access with the cached flag set, or the system add-on; otherwise it returns true.
     * isRunnable and isEnabled both depend on this.
     */
    @SuppressLint("NewApi")
    public static boolean isRingerModeChangeable() {
        CoreApp app = (CoreApp) BaseApp.getInstance();
        AudioManager am = app.getAudioManager();
        if (null == am || am.isVolumeFixed()) {
            return false;
        }
        if (DeviceInfoUtils.isMiui()) {
            if ((PrefWnd.isRootAccessEnabled(app) && PrefWnd.getCachedFlag()) ||
                    AddonSettings.isSysAddonInstalled()) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Writes the type tag "rgm" and every field under short keys that parseJson reads back;
     * returns null if a put throws.
     */
    @Override
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", "rgm");
            json.put("md", mode);
            json.put("ps", policyEnabled);
            json.put("pg", categories);
            json.put("pc", callSenders);
            json.put("pm", messageSenders);
            json.put("se", suppressedEffects);
            json.put("pv", conversationSenders);
            return json;
        } catch (JSONException e) {
            BaseApp.reportException("ringer mode", e);
        }
        return null;
    }

    /**
     * The notification-listener binding permission is always added; notification-policy access is
     * added only when DoNotDisturbUtil reports support.
     */
    @Override
    public final void onInit(PermissionSet pm) {
        pm.addPermission("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE");
        if (DoNotDisturbUtil.isSupported()) {
            pm.addPermission("android.permission.ACCESS_NOTIFICATION_POLICY");
        }
    }

    @Override
    public final String getKey() {
        return "rgm";
    }

    public static boolean isApi28OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Captures the device's current state as an action that would restore it, or returns null when
     * the device is already in this action's mode. The live policy is captured only when this
     * action is priority-only, with its policy on, at API 28+, and the system returns a policy;
     * otherwise the one-argument constructor fills in defaults.
     */
    @Override
    public final BaseAction copy() {
        final int curMode = getCurrentRingerMode();
        if (curMode == mode) {
            return null;
        } else if (mode != RINGER_MODE_PRIORITY || !policyEnabled || !isApi28OrLater()) {
            return new RingerModeAction(curMode);
        }
        NotificationManager.Policy policy = DoNotDisturbUtil.getNotificationPolicy2();
        if (null == policy) {
            return new RingerModeAction(curMode);
        }
        // Conversation senders exist only from Android 11; on earlier versions the captured action
        // uses CONVERSATION_SENDERS_NONE.
        if (DeviceInfoUtils.isAndroid11OrNewer()) {
            return new RingerModeAction(curMode, true, policy.priorityCategories,
                    policy.priorityCallSenders, policy.priorityMessageSenders,
                    policy.suppressedVisualEffects,
                    policy.priorityConversationSenders);
        }
        return new RingerModeAction(curMode, true, policy.priorityCategories,
                policy.priorityCallSenders, policy.priorityMessageSenders,
                policy.suppressedVisualEffects,
                NotificationManager.Policy.CONVERSATION_SENDERS_NONE);
    }

    @SuppressLint("NewApi")
    @Override
    public final void appendLogDescription(BaseApp context, StringBuilder sb) {
        // Appends a single log entry: the mode name, then, if the policy is on, the decoded
        // categories, sender levels for the categories that are set, and suppressed effects on
        // Android 10+, ending with a dollar sign and a newline.
        sb.append("RingerMode").append(", ")
                .append(ringerModeToString(mode));
        if (policyEnabled) {
            if (categories != 0) {
                sb.append(", categories:");
                // Each matched flag is cleared from work by XOR once it is named, and
                // conversations are checked last and left set; for example, categories = CALLS |
                // MESSAGES appends "[calls, messages]".
                int work = categories;
                ArrayList<String> catArray = new ArrayList<>();
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_CALLS) != 0) {
                    catArray.add("calls");
                    work ^= NotificationManager.Policy.PRIORITY_CATEGORY_CALLS;
                }
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_REPEAT_CALLERS) != 0) {
                    catArray.add("repeat_callers");
                    work ^= NotificationManager.Policy.PRIORITY_CATEGORY_REPEAT_CALLERS;
                }
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES) != 0) {
                    catArray.add("messages");
                    work ^= NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES;
                }
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS) != 0) {
                    catArray.add("events");
                    work ^= NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS;
                }
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_REMINDERS) != 0) {
                    catArray.add("reminders");
                    work ^= NotificationManager.Policy.PRIORITY_CATEGORY_REMINDERS;
                }
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS) != 0) {
                    catArray.add("alarms");
                    work ^= NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS;
                }
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA) != 0) {
                    catArray.add("media");
                    work ^= NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA;
                }
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_SYSTEM) != 0) {
                    catArray.add("system");
                    work ^= NotificationManager.Policy.PRIORITY_CATEGORY_SYSTEM;
                }
                if ((work & NotificationManager.Policy.PRIORITY_CATEGORY_CONVERSATIONS) != 0) {
                    catArray.add("conversation");
                }
                sb.append(catArray.toString());
            }

            if ((categories & NotificationManager.Policy.PRIORITY_CATEGORY_CALLS) != 0) {
                sb.append(", ")
                        .append("call sender")
                        .append(":")
                        .append(senderToString(callSenders));
            }

            if ((categories & NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES) != 0) {
                sb.append(", ")
                        .append("message sender")
                        .append(":")
                        .append(senderToString(messageSenders));
            }

            // Conversation senders are logged only on Android 11+ and only when the conversations
            // category is set.
            if (DeviceInfoUtils.isAndroid11OrNewer()) {
                if ((categories & NotificationManager.Policy.PRIORITY_CATEGORY_CONVERSATIONS) != 0) {
                    sb.append(", ")
                            .append("conversation sender")
                            .append(":");
                    switch (conversationSenders) {
                        case NotificationManager.Policy.CONVERSATION_SENDERS_ANYONE:
                            sb.append("ANY");
                            break;

                        case NotificationManager.Policy.CONVERSATION_SENDERS_IMPORTANT:
                            sb.append("IMPORTANT");
                            break;

                        case NotificationManager.Policy.CONVERSATION_SENDERS_NONE:
                            sb.append("NONE");
                            break;

                        default:
                            sb.append(StringUtils.format("UNKNOWN(", conversationSenders, ")"));
                            break;
                    }
                }
            }

            if (DeviceInfoUtils.isAndroid10OrNewer()) {
                sb.append(", ").append("suppressed effects:");
                // A value of 0 is logged as mute and a negative value as its raw number; a value
                // with every flag FlagChecker looks for is logged as hide, and anything else goes
                // through the platform's suppressedEffectsToString.
                if (0 == suppressedEffects) {
                    sb.append("mute");
                } else if (suppressedEffects < 0) {
                    sb.append(suppressedEffects);
                } else if (NotificationHelper.FlagChecker.hasAllFlags(suppressedEffects)) {
                    sb.append("hide");
                } else {
                    sb.append(NotificationManager.Policy.suppressedEffectsToString(suppressedEffects));
                }
            }
        }
        sb.append("$\n");
    }

    @Override
    public final String getLabel() {
        return "RingerMode";
    }

    /**
     * Maps a priority sender level to its log name; unknown levels are formatted with an
     * "UNKNOWN(" prefix and a closing parenthesis.
     */
    public static String senderToString(int sender) {
        switch (sender) {
            case NotificationManager.Policy.PRIORITY_SENDERS_ANY:
                return "ANY";
            case NotificationManager.Policy.PRIORITY_SENDERS_CONTACTS:
                return "CONTACTS";
            case NotificationManager.Policy.PRIORITY_SENDERS_STARRED:
                return "STARRED";
            default:
                return StringUtils.format("UNKNOWN(", sender, ")");
        }
    }

    /**
     * Null JSON gives the default action. "md" is required; when "ps" is present, "pg", "pc" and
     * "pm" are required too, "se" defaults to 0 and "pv" to CONVERSATION_SENDERS_NONE. Without
     * "ps", the one-argument constructor's defaults apply. A missing required key or a wrong type
     * is reported and gives the normal-mode default, and the stored mode is lost.
     */
    @Override
    public final BaseAction parseJson(JSONObject json) {
        if (null == json) {
            return new RingerModeAction();
        } else {
            try {
                final int mode = json.getInt("md");
                if (json.has("ps")) {
                    boolean enabled = json.getBoolean("ps");
                    if (enabled && !isApi28OrLater()) {//not supported before API 28
                        enabled = false;
                    }
                    final int categories = json.getInt("pg");
                    final int callSenders = json.getInt("pc");
                    final int messageSenders = json.getInt("pm");
                    final int suppressedEffects = json.optInt("se", 0);
                    final int conversationSenders = json.optInt("pv",
                            NotificationManager.Policy.CONVERSATION_SENDERS_NONE);
                    return new RingerModeAction(mode, enabled, categories, callSenders, messageSenders,
                            suppressedEffects, conversationSenders);
                } else {
                    return new RingerModeAction(mode);
                }
            } catch (JSONException e) {
                BaseApp.reportException("parse ringer mode", e);
            }
            return new RingerModeAction();
        }
    }
}
