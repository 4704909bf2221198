/*
 * Lets rows of the profile's action list be swiped away. canDismiss accepts a swipe only while no
 * drag is pending and the row maps to a real adapter item, and onDismiss removes the swiped items.
 */
package com.lorsaza.gphone.ap.mode.ui;

import unnamed.SwipeDismissTouchListener;

public final class ActionSelectionListener implements SwipeDismissTouchListener.DismissCallback {
    public final EditProfileWnd wnd;

    public ActionSelectionListener(EditProfileWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public final boolean canDismiss(int position) {
        if (this.wnd.dragController.pendingCount > 0) {
            return false;
        }
        // List positions count header views, so subtracting them gives the adapter index; for
        // example, with one header, row 1 is item 0 and row 0 is refused.
        int pos = position - this.wnd.actionsList.getHeaderViewsCount();
        if (pos < 0) {
            return false;
        }
        return pos < this.wnd.adapter.getCount();
    }

    @Override
    public final void onDismiss(int[] reverseSortedPositions) {
        EditProfileWnd wnd = this.wnd;
        int headersNumber = wnd.actionsList.getHeaderViewsCount();
        if (reverseSortedPositions.length > 0) {
            // Each removal shifts later items down, so the indices stay valid only if the higher
            // positions come first.
            for (int pos : reverseSortedPositions) {
                wnd.adapter.removeItem(pos - headersNumber);
            }
            // The adapter is refreshed once, after all removals, and not at all when the array is
            // empty.
            wnd.refreshAdapter();
        }
    }
}
