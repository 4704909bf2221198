/*
 * Splits touches on a list window between drag handling and scrolling. Every event goes to the
 * float manager first. Once a drag has started, the scroll helper is skipped, and otherwise the
 * scroll helper decides whether the event is consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditWifiApListWnd;

public final class WifiApListTouchListener implements View.OnTouchListener {
    public final EditWifiApListWnd wnd;

    public WifiApListTouchListener(EditWifiApListWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        EditWifiApListWnd wnd = this.wnd;
        wnd.mFloatManager.onTouch(v, event);
        // The && short-circuits, so during a drag the scroll helper never sees the event and the
        // listener returns false.
        return (!wnd.mFloatManager.dragStarted)
                && wnd.mScrollHelper.onTouch(v, event);
    }
}
