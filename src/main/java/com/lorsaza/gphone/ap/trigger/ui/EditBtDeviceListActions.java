/*
 * Swipe-to-dismiss callback for the Bluetooth device list. A row can be dismissed only while the
 * window's scroll helper has no pending count and the position is below the adapter count.
 * Dismissed positions are removed from wnd.devices, followed by one adapter refresh.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import unnamed.SwipeDismissTouchListener;

public final class EditBtDeviceListActions implements SwipeDismissTouchListener.DismissCallback {
	public final EditBtDeviceListWnd wnd;

	public EditBtDeviceListActions(EditBtDeviceListWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public boolean canDismiss(int position) {
		return !(wnd.scrollHelper.pendingCount > 0)
				&& position < wnd.adapter.getCount();
	}

	@Override
	public void onDismiss(int[] positions) {
		// An empty positions array changes nothing and skips the refresh.
		if (positions.length > 0) {
			for (int position : positions) {
				remove(position);
			}
			wnd.adapter.notifyDataSetChanged();
		}
	}

	private void remove(int position) {
		int size = wnd.devices.size();
		// Positions that are negative or at or past the current size are skipped.
		if (position >= 0 && position < size) {
			// remove
			wnd.devices.remove(position);
		}
	}
}
