/*
 * Handles a click in EditExprForRulesWnd by validating its expression with true, then refreshing
 * the window's back callback.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditExprForRulesWnd;

public final class ExprRulesClickListener implements View.OnClickListener {
    public final EditExprForRulesWnd wnd;

    public ExprRulesClickListener(EditExprForRulesWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public final void onClick(View v) {
        String tag = EditExprForRulesWnd.TAG;
        wnd.validateExpr(true);
        wnd.updateBackCallback();
    }
}
