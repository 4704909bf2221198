/*
 * Observer that asks the held window's activity to rebuild its options menu whenever it receives a
 * non-null value.
 */
package unnamed;

import androidx.lifecycle.Observer;

import com.lorsaza.gphone.ap.wnd.TopWnd;

public final class MenuInvalidateObserver implements Observer {
    public final WndComponent.Host target;

    public MenuInvalidateObserver(TopWnd.Holder target) {
        this.target = target;
    }

    @Override
    final
    public void onChanged(Object o) {
        // A value that is not an Integer would throw ClassCastException here.
        if ((Integer) o != null) {
            ((TopWnd.Holder) target).activity.supportInvalidateOptionsMenu();
        }
    }
}
