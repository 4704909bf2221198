/*
 * A rule that switches to a start profile when its conditions hold and names an end profile for
 * when it stops. It also carries triggers and display settings (name, icon, colour, notification).
 * matches() decides activation either by requiring every condition or by evaluating a boolean
 * expression over the conditions. toJson and fromJson persist the rule under short keys, and
 * saveIfDirty writes that JSON to private storage named by ruleTag. Mutators set dirty so
 * saveIfDirty knows when to write, and a successful parse or write clears it. Conditions and
 * triggers are stamped with this rule's id when they are added or copied in.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.expreval.ExprEvaluator;
import com.lorsaza.gphone.ap.expreval.ExprVariables;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class Profile {
    public final long id;
    public String name;
    public int icon;
    public int bgColor;

    public boolean notify;
    public boolean enabled;
    /**
     * Start profile id; 0 means no start profile, so getStartProfile returns null.
     */
    public long profileStart;
    /**
     * End profile id: 0 means no end profile, 1 means whatever profile is active when
     * getEndProfile is called, and any other value is looked up by id.
     */
    public long profileEnd;
    public boolean ignorePriority;
    public boolean useExpression;
    public String expression;
    public boolean deleteOnStop;
    public boolean deleteStartProfileOnStop;

    public final List<ConditionBase> conds;
    public final List<BaseTrigger> triggers;

    /**
     * Set by the constructors and by mutators; cleared only by a successful fromJson or a
     * successful write in saveIfDirty.
     */
    public boolean dirty;

    // not persistent data
    public boolean editing;
    public boolean deleted;

    /**
     * Builds a copy under a new id. Every condition and trigger is cloned through a
     * toJson/fromJson round trip, so the copy shares no condition or trigger objects with the
     * source. The copy starts disabled, without the delete-on-stop flags, and dirty so it gets
     * saved.
     */
    public Profile(long id, Profile other) {
        this.id = id;
        name = BaseApp.getInstance().getString(R.string.copy_of, other.name);
        icon = other.icon;
        bgColor = other.bgColor;
        notify = other.notify;
        enabled = false;
        profileStart = other.profileStart;
        profileEnd = other.profileEnd;
        ignorePriority = other.ignorePriority;
        useExpression = other.useExpression;
        expression = other.expression;
        deleteOnStop = false;
        deleteStartProfileOnStop = false;
        conds = Collections.synchronizedList(new ArrayList<>());
        for (final ConditionBase cond : other.conds) {
            // addCond restamps the cloned condition's ruleId with the new id; the trigger loop
            // below does the same by hand.
            addCond(cond.fromJson(cond.toJson()));
        }
        triggers = Collections.synchronizedList(new ArrayList<>());
        for (final BaseTrigger other_trigger : other.triggers) {
            final BaseTrigger trigger = other_trigger.fromJson(other_trigger.toJson());
            trigger.ruleId = id;
            triggers.add(trigger);
        }
        dirty = true;
        editing = false;
        deleted = false;
    }

    /**
     * Defaults for a new rule: no start profile (0), the end restores the active profile (1), and
     * notifications are on.
     */
    public Profile(long id) {
        this.id = id;
        name = "";
        icon = ActionIconCodes.idOf("nom");
        bgColor = ContextCompat.getColor((CoreApp) BaseApp.getInstance(), R.color.color_light_primary);
        notify = true;
        enabled = false;
        profileStart = 0;
        profileEnd = 1;
        ignorePriority = false;
        useExpression = false;
        expression = null;
        deleteOnStop = false;
        deleteStartProfileOnStop = false;
        conds = Collections.synchronizedList(new ArrayList<>());
        triggers = Collections.synchronizedList(new ArrayList<>());
        dirty = true;
        editing = false;
        deleted = false;
    }

    /**
     * Without conditions the rule never matches. If expressions are turned off app-wide or for
     * this rule, the result is the AND of all conditions, stopping at the first false. Otherwise
     * the expression decides, and an empty expression or a non-boolean result counts as no match.
     */
    public final boolean matches() {
        if (conds.size() == 0) {
            return false;
        }

        final boolean useExpression = this.useExpression;
        if (!((CoreApp) BaseApp.getInstance()).isExpressionEnabled() || !useExpression) {
            for (final ConditionBase c : conds) {
                if (!c.matches()) {
                    return false;
                }
            }
            return true;
        }

        boolean ret = false;
        if (!TextUtils.isEmpty(expression)) {
            // The class lock is held across storing the variables and evaluating, so these steps
            // run as one unit with respect to other code locking the same class.
            synchronized (ExprEvaluator.class) {
                final ExprEvaluator evaluator = ExprEvaluatorHolder.getEvaluator();
                int i = 0;
                for (final ConditionBase c : conds) {
                    // Condition i becomes variable i; with three conditions they fill slots 0, 1
                    // and 2, the same order dump labels with ExprVariables.indexedName.
                    evaluator.storeVarValue(i++, c);
                }
                final ExprResult result = evaluator.evaluate(expression);
                if (result.type == ValueType.BOOLEAN) {
                    ret = result.booleanValue();
                }
            }
        }
        return ret;
    }

    public final boolean hasEndProfile() {
        return profileEnd != 0;
    }

    public static String ruleTag(long id) {
        return StringUtils.concat("rule_", id);
    }

    /**
     * Returns null when there is no end profile (0); for 1 it returns the manager's currently
     * active profile, and otherwise the profile stored under profileEnd.
     */
    public final Profile2 getEndProfile() {
        Profile2 ret = null;
        if (hasEndProfile()) {
            final ProfileManager manager = ProfileManager.SingletonHolder.INSTANCE;
            if (profileEnd == 1) {
                ret = manager.getActiveProfile();
            } else {
                ret = manager.getProfileById(profileEnd);
            }
        }
        return ret;
    }

    public final Profile2 getStartProfile() {
        Profile2 p = null;
        if (profileStart != 0) {
            p = ProfileManager.SingletonHolder.INSTANCE.getProfileById(profileStart);
        }
        return p;
    }

    /**
     * Returns null when the stored id differs from ruleId. It also returns null when a required
     * key (id, ni, ea, bp, ep, cd) is missing or mistyped; that case throws JSONException, which
     * is reported. Conditions and triggers that parse to null are skipped rather than failing the
     * whole rule.
     */
    public static Profile fromJson(long ruleId, JSONObject json) {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        Profile rule = null;
        try {
            rule = new Profile(ruleId);
            if (ruleId != json.getLong("id")) {
                return null;
            }
            rule.name = json.optString("nm");
            rule.icon = ActionIconCodes.idOf(json.optString("ic"));
            rule.bgColor = json.optInt("bc", ContextCompat.getColor(app, R.color.color_light_primary));
            rule.notify = json.getBoolean("ni");
            rule.enabled = json.getBoolean("ea");
            rule.profileStart = json.getLong("bp");
            rule.profileEnd = json.getLong("ep");
            rule.deleteOnStop = json.optBoolean("ds", false);
            rule.deleteStartProfileOnStop = json.optBoolean("db", false);
            rule.ignorePriority = json.optBoolean("ip", false);
            rule.useExpression = json.optBoolean("ue", false);
            // optString yields an empty string when "ce" is absent, which is also what toJson
            // writes for a null expression; matches() treats that empty text as no match.
            rule.expression = json.optString("ce");

            final JSONArray jsonConds = json.getJSONArray("cd");
            final int condCount = jsonConds.length();
            for (int i = 0; i < condCount; ++i) {
                final ConditionBase cond = ConditionBase.parse(jsonConds.getJSONObject(i));
                if (cond != null) {
                    rule.addCond(cond);
                }
            }
            // Triggers are optional in stored JSON, so a record without "tg" loads with no
            // triggers.
            if (json.has("tg")) {
                final JSONArray jsonTriggers = json.getJSONArray("tg");
                final int count = jsonTriggers.length();
                for (int i = 0; i < count; ++i) {
                    final BaseTrigger trigger = BaseTrigger.parse(jsonTriggers.getJSONObject(i));
                    if (trigger != null) {
                        trigger.ruleId = rule.id;
                        rule.triggers.add(trigger);
                    }
                }
            }

            // The object now mirrors what is stored, so nothing needs rewriting until it changes.
            rule.dirty = false;
        } catch (JSONException e) {
            BaseApp.reportException("parse rule", e);
            rule = null;
        }
        return rule;
    }

    /**
     * Serialises with the same keys fromJson reads. Conditions or triggers whose own toJson
     * returns null are left out, and any JSONException makes the whole result null.
     */
    public final JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("id", id);
            json.put("nm", name);
            json.put("ic", ActionIconCodes.codeOf(icon));
            json.put("bc", bgColor);
            json.put("ni", notify);
            json.put("ea", enabled);
            json.put("bp", profileStart);
            json.put("ep", profileEnd);
            json.put("ip", ignorePriority);
            json.put("ue", useExpression);
            json.put("ce", expression == null ? "" : expression);
            json.put("ds", deleteOnStop);
            json.put("db", deleteStartProfileOnStop);

            JSONArray jsonConds = new JSONArray();
            for (final ConditionBase cond : conds) {
                final JSONObject jsonCond = cond.toJson();
                if (jsonCond != null) {
                    jsonConds.put(jsonCond);
                }
            }
            json.put("cd", jsonConds);
            final JSONArray jsonTriggers = new JSONArray();
            for (final BaseTrigger trigger : triggers) {
                final JSONObject jsonTrigger = trigger.toJson();
                if (jsonTrigger != null) {
                    jsonTriggers.put(jsonTrigger);
                }
            }
            json.put("tg", jsonTriggers);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    /**
     * dirty is cleared only when the write reports success, so a failed write is retried on the
     * next call.
     */
    public final void saveIfDirty() {
        if (!dirty) {
            return;
        }

        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final String tag = ruleTag(id);
        final ProfileFile file = new ProfileFile(Context.MODE_PRIVATE, app, tag);
        if (file.write(toJson())) {
            dirty = false;
        }
    }

    /**
     * Out-of-range or equal indices are ignored. Example: with [A,B,C], moveCond(0,2) removes A to
     * give [B,C], then inserts it at 2 to give [B,C,A].
     */
    public final void moveCond(int from, int to) {
        final List<ConditionBase> conds = this.conds;
        int condCount = conds.size();
        if ((from >= 0 && from < condCount) && (to >= 0 && to < condCount) && (from != to)) {
            conds.add(to, conds.remove(from));
            dirty = true;
        }
    }

    /**
     * Posts the rule notification when notify is on and the force-hide preference is off,
     * returning without posting if app notifications are disabled. Otherwise it cancels any
     * existing one. The text reads "start -> end", with " (summary)" appended only when there is
     * exactly one condition; a missing profile shows the not-specified string.
     */
    public final void showNotification() {
        final Context c = BaseApp.getInstance();

        if (notify && !PreferenceManager.getDefaultSharedPreferences(c).getBoolean("profile_noty_force_hide", false)) {
            if (!NotificationHelper.areNotificationsEnabled(c)) {
                return;
            }
            final PendingIntent pi = NotificationHelper2.createMainIntent(c, 2, 3);
            final Profile2 start = getStartProfile();
            final Profile2 end = getEndProfile();

            String prof = c.getString(R.string.not_specified);
            String profName_start = start == null ? prof : start.name;
            String profName_end = end == null ? prof : end.name;
            String detail = null;
            if (conds.size() == 1) {
                detail = conds.get(0).getSummary();
            }
            if (detail != null) {
                detail = StringUtils.concat(" (", detail, ")");
            } else {
                detail = "";
            }

            AppLocale.getCurrentLocale();
            prof = profName_start
                    + " -> "
                    + profName_end
                    + detail;

            // Posting and cancelling both hash "rule_" + id, so they address the same notification
            // for this rule.
            final int tagCode = ("rule_" + id).hashCode();
            final ChannelNotificationBuilder n =
                    new ChannelNotificationBuilder(c, NotificationHelper2.NotificationChannels.createChannel(c, "profile_and_rule"));
            n.setColor(bgColor);
            n.setSmallIcon(icon);
            n.setOnlyAlertOnce(true);
            n.setOngoing(
                    PreferenceManager.getDefaultSharedPreferences(c).getBoolean("profile_noty_sticky", true));
            n.setPriority(PrefWnd.getProfileNotyPriority(c));
            n.setContentTitle(name);
            n.setContentText(prof);
            n.setContentIntent(pi);
            n.setDefaults(0);
            n.setWhen(System.currentTimeMillis());
            // The sensitive preference maps to -1, otherwise to 1.
            NotificationHelper.setNotificationPriority(
                    PreferenceManager.getDefaultSharedPreferences(c).getBoolean("profile_noty_sensitive", false)
                            ? -1 : 1, n);
            NotificationHelper2.applyChannelSettings(n, 105, id);

            NotificationHelper2.showSafely(tagCode, n);
        } else {
            final int tagCode = ("rule_" + id).hashCode();
            NotificationHelper2.cancelNotification(tagCode);
        }
    }

    /**
     * A null profile stores 0, meaning no end profile; otherwise the profile's id is stored.
     */
    public final void setEndProfile(Profile2 profile) {
        if (profile == null) {
            profileEnd = 0;
        } else {
            profileEnd = profile.id;
        }
        dirty = true;
    }

    /**
     * Does nothing when the state is unchanged, so only real transitions are logged and mark the
     * rule dirty.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            AppLog.logInfo(app, (enabled ? "enable" : "disable") + " rule [" + name + "] #" + id);
            ActionLog.log(app, enabled ? R.string.log_enable_rule : R.string.log_disable_rule, name);

            this.enabled = enabled;
            dirty = true;
        }
    }

    /**
     * Stamps the condition with this rule's id before adding it.
     */
    public final void addCond(ConditionBase cond) {
        cond.ruleId = this.id;
        conds.add(cond);
    }

    /**
     * Always true when no expression is used. A null expression fails, and otherwise the
     * expression is validated against the current condition count with a non-strict parser; any
     * evaluator exception means invalid.
     */
    public final boolean checkExpression() {
        if (useExpression) {
            LaunchFlags.instance.started.get();
            final String expr = expression;
            if (expr == null) {
                return false;
            }

            try {
                final int condCount = conds.size();
                final ExprEvaluator eval = new ExprEvaluator();
                eval.parser.strict = false;
                ExprEvaluator.validateExpression(eval, expr, condCount);
            } catch (ExpressionEvaluatorException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks in order: the start profile exists and is set up, the end profile (if any) exists and
     * is set up, there is at least one condition, every condition is valid, all permissions
     * gathered from conditions and triggers are granted, and the expression is valid. The first
     * failure returns false.
     */
    public final boolean isSetupComplete() {
        boolean ret = true;
        final Profile2 start = getStartProfile();
        if (start == null || !start.isSetupCompleted()) {
            // no start profile
            ret = false;
        } else {
            if (hasEndProfile()) {
                final Profile2 end = getEndProfile();
                if (end == null || !end.isSetupCompleted()) {
                    // no end profile
                    ret = false;
                }
            }
        }
        if (!ret) {
            return false;
        }

        final List<ConditionBase> conds = this.conds;
        if (conds.size() == 0) {
            // no conditions
            return false;
        }

        // Permissions from every condition and trigger are collected into one set and checked
        // together.
        final PermissionSet permissions = new PermissionSet();
        for (final ConditionBase cond : conds) {
            if (!cond.isValid()) {
                ret = false;
                break;
            }
            cond.addPermissions(permissions);
        }
        if (!ret) {
            return false;
        }

        for (final BaseTrigger trigger : triggers) {
            trigger.addPermissions(permissions);
        }

        // check permissions
        if (!permissions.areGranted((CoreApp) BaseApp.getInstance())) {
            return false;
        }
        // check expression
        if (!checkExpression()) {
            return false;
        }

        return true;
    }

    /**
     * Writes a "$\n"-separated diagnostic text: identity, flags (including the result of
     * isSetupComplete), profile ids, a restored profile, conditions, expression, live condition
     * values and triggers.
     */
    public final void dump(BaseApp c, StringBuilder sb) {
        final String sep = "$\n";
        sb.append("#").append(id).append(":").append(name).append(sep);
        sb.append("enable:").append(enabled).append(", del on stop:").append(deleteOnStop)
                .append(", del start profile on stop:").append(deleteStartProfileOnStop).append(sep);
        sb.append("ignore rule priority:").append(ignorePriority).append(sep);
        sb.append("noty:").append(notify).append(", dirty:").append(dirty)
                .append(", editing:").append(editing)
                .append(", deleted:").append(deleted)
                .append(", setup_completed:").append(isSetupComplete()).append(sep);
        sb.append("profile start #").append(profileStart).append(", end #").append(profileEnd).append(sep);

        // A restored profile is shown only when the end mode is "active profile" (1) and this rule
        // is registered; it is read from the storage name formed from ruleTag plus "-prev_prof".
        if (profileEnd == 1 && RuleManager.ProfileRegistryHolder.INSTANCE.rules.contains(this)) {
            final String tag = ruleTag(id);
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final Profile2 p_prev = Profile2.loadFromStore(app, new ProfileFile(1, app, StringUtils.concat(tag, "-prev_prof")), StringUtils.concat(tag, "-prev_prof"), 1);
            if (p_prev != null) {
                sb.append("restored profile:").append(sep);
                p_prev.dumpState(c, sb);
            }
        }

        sb.append("conds:").append(sep);
        final List<ConditionBase> conds = this.conds;
        int condCount = conds.size();
        if (condCount > 0) {
            int i = 0;
            for (final ConditionBase cond : conds) {
                cond.describe(i++, c, sb);
                if (!cond.isValid()) {
                    sb.append("  setup_completed:").append(false).append(sep);
                }
            }
        }
        if (useExpression) {
            sb.append("expression:").append(expression).append(sep);
        }

        // Evaluates each condition now, e.g. printing a list such as name0(T),name1(F) using the
        // expression variable names in condition order.
        if (enabled && conds.size() > 0) {
            sb.append("cond_values:");
            int i = 0;
            for (final ConditionBase cond : conds) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(ExprVariables.indexedName(i++))
                        .append('(')
                        .append(cond.matches() ? 'T' : 'F')
                        .append(')');
            }
            sb.append(sep);
        }

        sb.append("triggers:").append(sep);
        final List<BaseTrigger> trigs = this.triggers;
        if (trigs.size() > 0) {
            for (final BaseTrigger trigger : trigs) {
                trigger.describeTo(c, sb);
            }
        }
    }

}
