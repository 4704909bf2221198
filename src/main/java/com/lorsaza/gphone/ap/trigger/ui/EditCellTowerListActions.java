/*
 * Swipe-to-dismiss callback for the cell tower list. A row can be dismissed only while the
 * window's scroll helper has no pending count and the position is below the adapter count. Each
 * dismissed position is removed from wnd.towers, followed by one adapter refresh.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import java.util.ArrayList;

import unnamed.SwipeDismissTouchListener;

public final class EditCellTowerListActions implements SwipeDismissTouchListener.DismissCallback {
	public final EditCellTowerListWnd wnd;

	public EditCellTowerListActions(EditCellTowerListWnd wnd) {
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
		if (!(positions.length == 0)) {
			for (int position : positions) {
				remove(position);
			}
			wnd.adapter.notifyDataSetChanged();
		}
	}

	private void remove(int position) {
		ArrayList<String> list = wnd.towers;
		// Positions outside the current towers list are skipped without error.
		if (position >= 0 && position < list.size()) {
			// remove
			list.remove(position);
		}
	}
}
