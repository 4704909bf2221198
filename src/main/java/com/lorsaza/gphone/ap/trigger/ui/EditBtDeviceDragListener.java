/*
 * Moves a Bluetooth device entry within the window's devices list when a dragged row is dropped,
 * then refreshes the adapter.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import com.mobeta.android.dslv.DragSortListView;

public final class EditBtDeviceDragListener implements DragSortListView.DropListener {
	public final EditBtDeviceListWnd wnd;

	public EditBtDeviceDragListener(EditBtDeviceListWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public void drop(int from, int to) {
		if (from == to) {
			return;
		}
		if (null == wnd.adapter) {
			return;
		}

		int size = wnd.devices.size();
		// Out-of-range indices leave the list unchanged, but the adapter is still notified. Moving
		// 0 to 2 in [A,B,C] removes A to leave [B,C], then inserts it at 2, giving [B,C,A].
		if (from >= 0 && from < size && to >= 0 && to < size && from != to) {
			String uuid = wnd.devices.remove(from);
			wnd.devices.add(to, uuid);
		}
		wnd.adapter.notifyDataSetChanged();
	}
}
