/*
 * Passes each touch on to the fragment's floatViewManager, then returns false so the event is not
 * consumed and the touched view still handles it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class EditRuleListTouchListener implements View.OnTouchListener {
    public final EditRuleListFragment delegate;

    public EditRuleListTouchListener(EditRuleListFragment delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        delegate.floatViewManager.onTouch(v, event);
        return false;
    }
}
