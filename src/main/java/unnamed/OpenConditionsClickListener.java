/*
 * Opens the conditions screen for the rule being edited, passing the rule's id and asking for a
 * result under request code 100. A click does nothing while the window has no rule.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.AddConditionsWnd;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;

public final class OpenConditionsClickListener implements View.OnClickListener {
    public final EditRuleWnd ruleWindow;

    public OpenConditionsClickListener(EditRuleWnd ruleWnd) {
        this.ruleWindow = ruleWnd;
    }

    @Override
    public final void onClick(View view) {
        EditRuleWnd window = ruleWindow;
        if (window.rule != null) {
            Intent intent = new Intent(window, AddConditionsWnd.class);
            intent.putExtra(AddConditionsWnd.EXTRA_RULE_ID, window.rule.id);
            window.startActivityForResult(intent, 100);
        }
    }
}
