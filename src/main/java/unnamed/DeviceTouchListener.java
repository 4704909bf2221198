package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditBtDeviceListWnd;

public final class DeviceTouchListener implements View.OnTouchListener {
    public final EditBtDeviceListWnd wnd;

    public DeviceTouchListener(EditBtDeviceListWnd wnd) {
        this.wnd = wnd;
    }

    /**
     * The float manager always sees the event. The scroll helper sees it only when no drag is in
     * progress and decides whether it is consumed.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        EditBtDeviceListWnd wnd = this.wnd;
        wnd.floatViewManager.onTouch(v, event);
        return !wnd.floatViewManager.dragStarted && wnd.scrollHelper.onTouch(v, event);
    }
}
