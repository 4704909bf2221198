/*
 * Reorders a trigger's conditions when a dragged row is dropped by calling moveCond on the
 * adapter's trigger. It then refreshes the adapter and notifies it of the change.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import com.mobeta.android.dslv.DragSortListView;

public final class EditTriggersDragListener implements DragSortListView.DropListener {
    public final EditTriggersWnd wnd;

    public EditTriggersDragListener(EditTriggersWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public void drop(int from, int to) {
        if (from == to) return;

        if (null == wnd.adapter) return;

        // A from index outside adapter.items skips the move and the refresh, but
        // notifyDataSetChanged still runs.
        if (from >= 0 && from < wnd.adapter.items.size()) {
            wnd.adapter.trigger.moveCond(from, to);
            wnd.adapter.refresh();
        }
        wnd.adapter.notifyDataSetChanged();
    }
}
