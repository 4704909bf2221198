package com.lorsaza.gphone.ap.trigger.ui;

import com.mobeta.android.dslv.DragSortListView;

public final class EditWifiApDragListener implements DragSortListView.DropListener {
	public final EditWifiApListWnd wnd;

	public EditWifiApDragListener(EditWifiApListWnd wnd) {
		this.wnd = wnd;
	}

	/**
	 * Reorders wnd.mSsids. From 2 to 0 in [A,B,C] gives [C,A,B]: remove leaves [A,B], then C is
	 * inserted at 0.
	 */
	@Override
	public void drop(int from, int to) {
		if (from == to) {
			return;
		}
		if (null == wnd.mAdapter) {
			return;
		}

		int size = wnd.mSsids.size();
		if (from >= 0 && from < size && to >= 0 && to < size && from != to) {
			String ssid = wnd.mSsids.remove(from);
			wnd.mSsids.add(to, ssid);
		}
		// The adapter is refreshed even when an index was out of range and the list stayed
		// unchanged.
		wnd.mAdapter.notifyDataSetChanged();
	}
}
