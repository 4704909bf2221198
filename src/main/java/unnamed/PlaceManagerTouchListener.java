/*
 * Forwards each touch on a view to the PlaceManagerWnd's drag controller and returns false, so the
 * event is never consumed and normal view handling continues.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.ap.loc.ui.PlaceManagerWnd;

public final class PlaceManagerTouchListener implements View.OnTouchListener {
    public final PlaceManagerWnd wnd;

    public PlaceManagerTouchListener(PlaceManagerWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        wnd.dragController.onTouch(v, event);
        return false;
    }
}
