/*
 * Action that turns a stored rule, found by its numeric id in the shared rule registry, on or off.
 * parseJson and toJson map the id and the target state to the "id" and "ea" keys under type "ear",
 * and parseJson falls back to a default instance (id 0, enable) on null or malformed input.
 * isEnabled runs the action: it looks the rule up, changes it only when its current state differs,
 * and logs the outcome. copy, isConfirmable and getDescription resolve the rule by id on each
 * call, so a rule missing from the registry yields null, false or a placeholder name.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.lorsaza.gphone.aprofile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class EnableRule extends BaseAction {
    /**
     * Id used for every registry lookup through findRule; 0 after the no-argument constructor or a
     * failed parse.
     */
    public long ruleId;
    /**
     * Target state: true switches the rule on, false switches it off.
     */
    public boolean enabled;

    public EnableRule() {
        this(0, true);
    }

    public EnableRule(final long ruleId0, final boolean enabled0) {
        this.ruleId = ruleId0;
        this.enabled = enabled0;
    }

    @Override
    public final String getLabel() {
        return "EnableRule";
    }

    @Override
    public final boolean isSuppressed() {
        return true;
    }

    @Override
    public final BaseAction parseJson(JSONObject actionJson) {
        // A null object yields the default action, so this method returns an instance on every
        // path.
        if (actionJson == null) {
            return new EnableRule();
        }

        // getLong and getBoolean throw when a key is missing or mistyped; the exception is
        // reported and the default instance is returned instead.
        try {
            final long id = actionJson.getLong("id");
            final boolean enabled = actionJson.getBoolean("ea");
            return new EnableRule(id, enabled);
        } catch (JSONException ignored) {
            BaseApp.reportException("parse enable rule", ignored);
        }
        return new EnableRule();
    }

    @Override
    public final BaseAction copy() {
        // The copy takes the rule's current enabled state, not this action's target, and no copy
        // is made when the rule can't be found.
        final Profile profile = findRule();
        return profile == null ? null : new EnableRule(ruleId, profile.enabled);
    }

    @Override
    public final boolean isRunnable() {
        return true;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("t", "ear");
            json.put("id", ruleId);
            json.put("ea", enabled);
        } catch (JSONException e) {
            BaseApp.reportException("enable rule", e);
            json = null;
        }
        return json;
    }

    @Override
    public final boolean isConfirmable() {
        // Confirmable only while the referenced rule can still be found in the registry.
        return findRule() != null;
    }

    public final Profile findRule() {
        return RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(ruleId);
    }

    @Override
    public final boolean isEnabled() {
        boolean isSuccess = false;
        Profile profile = findRule();
        if (profile != null) {
            // When the rule already has the target state nothing is changed, yet the run counts as
            // a success and is logged as ignored.
            if (profile.enabled == enabled) {
                isSuccess = true;
                AppLog.logInfo((CoreApp) BaseApp.getInstance(), "EnableRule: ignored as #" + ruleId +
                        " is " + (enabled ? "enable" : "disable") +'d');
            } else {
                // Otherwise the registry update decides success; a rule that isn't found leaves
                // isSuccess false.
                isSuccess = RuleManager.ProfileRegistryHolder.INSTANCE.setRuleEnabled(profile, enabled);
            }
        }
        // The outcome is logged on every run, with ", error" appended on failure, e.g.
        // "EnableRule: disable #5, error".
        AppLog.appendAndLog(new StringBuilder("EnableRule: ").append(enabled ? "enable" : "disable")
                        .append(" #").append(ruleId), isSuccess ? "" : ", error",
                (CoreApp) BaseApp.getInstance());

        return isSuccess;
    }

    @Override
    public final String getKey() {
        return "ear";
    }

    @Override
    public final String getName() {
        final CoreApp context = (CoreApp) BaseApp.getInstance();
        return context.getString(R.string.pref_enable_rule_title);
    }

    @Override
    public final void bindView(final EditProfileWnd m, final int position, final EditProfileWnd c, final View view,
                               final Profile2 rule) {
        // Stores the list position in the inherited type field before binding.
        this.type = position;
        final Object tag = view.getTag();
        RuleActionPrefWnd pref = null;

        // Reuses the holder cached in the view's tag when present, otherwise creates one and
        // caches it, so a recycled view keeps one holder.
        if (tag instanceof RuleActionPrefWnd) {
            pref = (RuleActionPrefWnd) tag;
        } else {
            pref = new RuleActionPrefWnd(m, c, view);
            view.setTag(pref);
        }
        pref.bind(this, rule);
    }

    @Override
    public final String getDescription() {
        final StringBuilder builder = new StringBuilder();
        final CoreApp context = (CoreApp) BaseApp.getInstance();
        builder.append(context.getString(enabled ? R.string.menu_enable : R.string.menu_disable))
                .append(' ');
        final Profile rule = findRule();
        // Falls back to the "not specified" string when the rule can't be found or has no name.
        builder.append(rule == null || rule.name == null ? context.getString(R.string.not_specified) : rule.name);
        return builder.toString();
    }

    @Override
    public final void appendLogDescription(final BaseApp ctx, StringBuilder description) {
        // The log entry ends with "$\n", e.g. "EnableRule, enable #3$\n".
        description.append("EnableRule")
                .append(", ")
                .append(enabled ? "enable" : "disable")
                .append(" #")
                .append(ruleId)
                .append("$\n");
    }
}
