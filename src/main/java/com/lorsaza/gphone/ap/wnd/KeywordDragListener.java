/*
 * Drop handler for the draggable keyword list: moves the dragged keyword from its old index to the
 * new one in the window's list, then refreshes the adapter.
 */
package com.lorsaza.gphone.ap.wnd;

import com.mobeta.android.dslv.DragSortListView;

public final class KeywordDragListener implements DragSortListView.DropListener {
    public final EditKeywordListWnd listWnd;

    public KeywordDragListener(EditKeywordListWnd wnd) {
        listWnd = wnd;
    }

    @Override
    public final void drop(int from, int to) {
        if (from == to) {
            return;
        }

        final EditKeywordListWnd wnd = listWnd;
        if (null == wnd.adapter) {
            return;
        }

        final int count = wnd.keywords.size();
        // Out-of-range indices leave the list as it is but still refresh the adapter. With [a, b,
        // c], drop(0, 2) removes a to give [b, c], then inserts it at 2 to give [b, c, a].
        if (from >= 0 && from < count && to >= 0 && to < count && from != to) {
            String item = wnd.keywords.remove(from);
            wnd.keywords.add(to, item);
        }
        wnd.adapter.notifyDataSetChanged();
    }
}
