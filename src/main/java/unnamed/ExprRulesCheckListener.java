/*
 * Keeps the rule expression window in step with its enable switch. The expression field, check
 * button, result view and hint follow the switch state, and the back callback is then refreshed.
 */
package unnamed;

import com.lorsaza.gphone.ap.trigger.ui.EditExprForRulesWnd;

public final class ExprRulesCheckListener implements ListItemHolder.ItemCallback {
    public final EditExprForRulesWnd wnd;
    
    public ExprRulesCheckListener(EditExprForRulesWnd wnd) {
        super();
        this.wnd = wnd;
    }

    @Override
    public final void onItemChanged(ListItemHolder cardView) {
        boolean enable = wnd.enableSwitch.switchView.isChecked();
        wnd.exprField.editText.setEnabled(enable);
        wnd.checkButton.setEnabled(enable);
        wnd.checkResultView.setEnabled(enable);
        wnd.hintView.setEnabled(enable);
        wnd.updateBackCallback();
    }
}
