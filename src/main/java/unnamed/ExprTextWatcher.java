/*
 * Text watcher for an expression editing window; only the after-change callback acts, calling the
 * window's onExprChanged once each edit has been applied to the Editable, while the before and
 * during callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorsaza.gphone.ap.trigger.ui.EditExprForRulesWnd;

public final class ExprTextWatcher implements TextWatcher {

    public final EditExprForRulesWnd wnd;

    public ExprTextWatcher(EditExprForRulesWnd wnd) {
        super();
        this.wnd = wnd;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String tag = EditExprForRulesWnd.TAG;
        wnd.onExprChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
