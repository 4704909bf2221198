package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * forwards touch to the float manager, then to the scroll helper unless dragging
 */
public final class ChainedTouchListener implements View.OnTouchListener {
    public final ActionAppListFrg primary;

    public ChainedTouchListener(ActionAppListFrg frg) {
        primary = frg;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The float manager always sees the event first, so its dragging flag is current for the
        // check below.
        primary.floatManager.onTouch(view, event);
        // While dragging, the scroll helper is skipped and the event is reported as not consumed.
        return !primary.floatManager.dragStarted && primary.scrollHelper.onTouch(view, event);
    }
}
