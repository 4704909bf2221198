/*
 * Transform whose effect depends on the mode given at construction. Mode 0 resumes the postponed
 * enter transition of an EditProfileWnd and returns true. Any other mode finds the visible action
 * row whose key matches the window's pendingActionName, handles a click on it, and returns Unit.
 * In the second mode the pending name is cleared afterwards, so it is acted on at most once.
 */
package unnamed;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

public final class ProfileAction implements Transform {
    public final int mode;
    public final EditProfileWnd wnd;

    public ProfileAction(EditProfileWnd editProfileWnd, int i) {
        this.mode = i;
        this.wnd = editProfileWnd;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        EditProfileWnd editProfileWnd = this.wnd;
        View view = (View) obj;
        switch (i) {
            case 0:
                String str = EditProfileWnd.EXTRA_PROFILE_ID;
                editProfileWnd.getClass();
                ActivityCompat.startPostponedEnterTransition(editProfileWnd);
                return Boolean.TRUE;
            default:
                EditProfileWnd.ActionListAdapter adapter = editProfileWnd.adapter;
                DragSortListView dragSortListView = editProfileWnd.actionsList;
                String str2 = editProfileWnd.pendingActionName;
                adapter.getClass();
                // Only rows on screen are searched. An adapter index is firstVisiblePosition plus
                // the child index minus the header count, e.g. first visible 5, child 2 and one
                // header give item 6.
                int headerViewsCount = dragSortListView.getHeaderViewsCount();
                int firstVisiblePosition = dragSortListView.getFirstVisiblePosition();
                // Children are scanned from last to first, and the scan stops at the first match.
                for (int childCount = dragSortListView.getChildCount() - 1; childCount >= 0; childCount--) {
                    int i2 = (firstVisiblePosition + childCount) - headerViewsCount;
                    // Negative indices belong to header rows and are skipped.
                    if (i2 >= 0) {
                        BaseAction item = adapter.getItem(i2);
                        // A null pendingActionName matches no item, while an item whose key is
                        // null throws NullPointerException.
                        if (item != null && item.getKey().equals(str2)) {
                            View childAt = dragSortListView.getChildAt(childCount);
                            // The list wraps each row in a DragSortItemView; the click goes to its
                            // first child, the row view itself.
                            if (childAt instanceof DragSortItemView) {
                                childAt = ((DragSortItemView) childAt).getChildAt(0);
                            }
                            if (childAt != null) {
                                EditProfileWnd.handleActionClick(adapter.activity, item, childAt, i2);
                            }
                            break;
                        }
                    }
                }
                // Cleared even when no visible row matched, e.g. when the wanted row is scrolled
                // off screen.
                editProfileWnd.pendingActionName = null;
                return UnitValue.INSTANCE;
        }
    }
}
