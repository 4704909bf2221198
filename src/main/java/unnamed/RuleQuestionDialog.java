/*
 * Lets the user pick one of six fixed durations for a rule, then builds a temporary profile and
 * rule that carry out the change. onCreateDialog only labels the durations and forwards the
 * choice. scheduleFor does the work and can also be called directly.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.ap.trigger.condition.TimeEventCond;

/**
 * Asks for how long a rule is to be enabled or disabled. The choice becomes a temporary rule that
 * starts now with a created profile holding the EnableRule action, and restores the previous
 * state when its time event ends (see RuleManager.findStartableRuleTargeting).
 */
public final class RuleQuestionDialog extends BaseDialogFragment3 {
    public static final String TAG = "EnableRuleQuestionDlgFrg";
    public static final String ARG_RULE_ID = RuleQuestionDialog.class.getName().concat(".r");
    public static final String ARG_ENABLE = RuleQuestionDialog.class.getName().concat(".e");

    /**
     * Durations in ms: 15 min, 30 min, 1 h, 2 h, 4 h and 8 h; e.g. 3600000 / 60000 = 60 minutes.
     */
    public static final long[] DURATIONS = {900000L, 1800000L, 3600000L, 7200000L, 14400000L, 28800000L};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context ctx = getContext();
        final long ruleId = getArguments().getLong(ARG_RULE_ID, 0);
        final boolean enable = getArguments().getBoolean(ARG_ENABLE);
        final Profile rule = 0 == ruleId ? null : RuleManager.ProfileRegistryHolder.INSTANCE.getRuleById(ruleId);
        if (null == rule) {
            return null;
        }
        final String[] labels = new String[DURATIONS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = TimeFormat.formatDuration(ctx, DURATIONS[i], 0, Integer.MAX_VALUE);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(rule.name);
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a list position, and labels was built in the same order, so
                // DURATIONS[which] is the duration the user read.
                scheduleFor(rule, enable, DURATIONS[which]);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    public static void scheduleFor(Profile target, boolean enable, long duration) {
        final ProfileManager profileMgr = ProfileManager.SingletonHolder.INSTANCE;
        final Profile2 profile = profileMgr.addNewProfile();
        // The "* " prefix sets the copy apart from the target; e.g. a rule "Work" yields a profile
        // and a rule both named "* Work".
        profile.name = "* " + target.name;
        profile.icon = target.icon;
        profile.color = target.bgColor;
        profile.createdByRule = true;
        profile.addAction(new EnableRule(target.id, enable));
        profile.dirty = true;
        // The profile is saved before the rule is built, so the id that profileStart refers to
        // already names a stored profile.
        profile.save();

        final long now = System.currentTimeMillis();
        final Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, true, true);
        rule.name = "* " + target.name;
        rule.notify = target.notify;
        rule.icon = target.icon;
        rule.bgColor = target.bgColor;
        rule.profileStart = profile.id;
        // The restore point (id 1) puts the rule back into its state from before.
        rule.setEndProfile(profileMgr.getActiveProfile());
        // The window runs from now to now + duration; e.g. picking 1 h at time T covers T to T +
        // 3600000.
        rule.addCond(new TimeEventCond(now, now + duration));
        rule.dirty = true;
        rule.setEnabled(true);
        rule.saveIfDirty();
        // Runs after the save, so the rule check sees the new enabled rule.
        RuleManager.scheduleRuleCheck();
    }
}
