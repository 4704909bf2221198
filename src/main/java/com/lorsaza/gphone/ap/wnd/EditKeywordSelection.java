/*
 * Swipe-to-dismiss callback for the keyword list. It refuses to dismiss while the drag scroller
 * has pending work or for rows past the adapter's count. It removes dismissed positions from the
 * window's keyword list, then refreshes the adapter once.
 */
package com.lorsaza.gphone.ap.wnd;

import unnamed.SwipeDismissTouchListener;

public final class EditKeywordSelection implements SwipeDismissTouchListener.DismissCallback {
    public final EditKeywordListWnd listWnd;

    public EditKeywordSelection(EditKeywordListWnd wnd) {
        listWnd = wnd;
    }

    @Override
    public final boolean canDismiss(int position) {
        if (listWnd.dragScroller.pendingCount > 0) {
            return false;
        }
        return position < listWnd.adapter.getCount();
    }

    @Override
    public final void onDismiss(int[] itemPositions) {
        if (itemPositions.length <= 0) {
            return;
        }
        // Positions are removed in the given order, so each removal shifts later indices. For
        // example, dismissing [1, 3] from four keywords removes index 1, then finds index 3 out of
        // range in the three left, and removePosition skips it.
        for (final int position : itemPositions) {
            removePosition(position);
        }
        listWnd.adapter.notifyDataSetChanged();
    }

    private void removePosition(int position) {
        final EditKeywordListWnd wnd = listWnd;
        if (position >= 0 && position < wnd.keywords.size()) {
            wnd.keywords.remove(position);
        }
    }
}
