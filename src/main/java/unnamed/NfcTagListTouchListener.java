package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class NfcTagListTouchListener implements View.OnTouchListener {
    public final NfcTagListFragment target;

    public NfcTagListTouchListener(NfcTagListFragment target) {
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The floating manager always gets the event first, before the dragging flag is read.
        target.floatManager.onTouch(v, event);

        // The list's scroller only gets the event while the floating manager is not dragging
        if (!target.floatManager.dragStarted)
            return target.dragScroller.onTouch(v, event);

        // While dragging, the event is reported as not consumed.
        return false;
    }
}
