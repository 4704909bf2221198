/*
 * Applies a drag-and-drop reorder to the profile's action list. A move is a remove followed by an
 * insert, so for [A, B, C, D], dropping 1 on 3 gives [A, C, D, B].
 */
package com.lorsaza.gphone.ap.mode.ui;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

import unnamed.BaseAction;
import unnamed.Profile2;

public final class ItemMoveListener implements DragSortListView.DropListener {
    public final EditProfileWnd wnd;

    public ItemMoveListener(EditProfileWnd wnd) {
        this.wnd = wnd;
    }

    @Override // com.mobeta.android.dslv.DragSortListView.DropListener
    public final void drop(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            EditProfileWnd.ActionListAdapter actionListAdapter = this.wnd.adapter;
            if (actionListAdapter != null) {
                if (fromPosition >= 0 && fromPosition < actionListAdapter.getCount()) {
                    Profile2 profile = actionListAdapter.profile;
                    List<BaseAction> list = profile.actionList;
                    int count = list.size();
                    // Both indices must lie inside the list, and only a real move marks the
                    // profile dirty.
                    if (fromPosition >= 0 && fromPosition < count && toPosition >= 0 && toPosition < count && fromPosition != toPosition) {
                        list.add(toPosition, list.remove(fromPosition));
                        profile.dirty = true;
                    }
                    // The items are rebuilt whenever the source index is valid, even if no move
                    // happened.
                    actionListAdapter.rebuildItems();
                }
                // The window refreshes for every drop between different positions while an adapter
                // exists.
                this.wnd.refreshAdapter();
            }
        }
    }
}
