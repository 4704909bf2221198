package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditTriggersWnd;

public final class TriggersTouchListener implements View.OnTouchListener {

    public final EditTriggersWnd wnd;

    public TriggersTouchListener(EditTriggersWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent e) {
        EditTriggersWnd wnd = this.wnd;

        // The float manager always sees the event first, and its consumed flag decides whether the
        // scroll helper gets it.
        wnd.floatManager.onTouch(v, e);

        boolean consumed = wnd.floatManager.dragStarted;
        boolean handled = false;
        if (!consumed) {
            // The scroll helper only gets the event when the float manager did not consume it
            handled = wnd.scrollHelper.onTouch(v, e);
        }

        // This is false whenever the float manager consumed the event.
        return handled;
    }
}
