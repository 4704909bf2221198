/*
 * Scroll listener for the EditProfileWnd action list. It suspends the drag controller during a
 * touch scroll and clears the selected index whenever the list leaves the idle state.
 */
package unnamed;

import android.widget.AbsListView;

import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;

public final class ProfileListScrollListener implements AbsListView.OnScrollListener {
    public final EditProfileWnd wnd;

    public ProfileListScrollListener(EditProfileWnd editProfileWnd) {
        this.wnd = editProfileWnd;
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
        EditProfileWnd editProfileWnd = this.wnd;
        // State 1 is SCROLL_STATE_TOUCH_SCROLL, so dragging is suspended only while a finger
        // scrolls; fling (2) and idle (0) both lift the suspension.
        editProfileWnd.dragController.suspended = !(i != 1);
        // Touch scroll and fling both reset selectedIndex to -1; idle keeps it.
        if (i != 0) {
            editProfileWnd.selectedIndex = -1;
        }
    }
}
