/*
 * Confirm button handler for the rule enable/disable dialog: when pressed, it asks the rule
 * manager to set the stored rule's enabled state to the stored flag.
 */
package unnamed;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final RuleManager ruleManager;
    public final Profile rule;
    public final boolean enable;

    public ConfirmClickListener(RuleManager ruleMan, Profile rule, boolean enable) {
        this.ruleManager = ruleMan;
        this.rule = rule;
        this.enable = enable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ruleManager.setRuleEnabled(rule, enable);
    }
}
