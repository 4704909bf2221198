/*
 * Dismissal is allowed only while mScrollHelper has no pending count and the position is below the
 * adapter count. Dismissed positions are removed one at a time from mSsids, and then the adapter
 * is notified once.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import unnamed.SwipeDismissTouchListener;

/**
 * Swipe-to-dismiss callback for the Wi-Fi list. Dismissed rows are removed from wnd.mSsids.
 */
public final class EditWifiApListActions implements
		SwipeDismissTouchListener.DismissCallback {

	public final EditWifiApListWnd wnd;

	public EditWifiApListActions(EditWifiApListWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public boolean canDismiss(int position) {
		return !(wnd.mScrollHelper.pendingCount > 0)
				&& position < wnd.mAdapter.getCount();
	}

	@Override
	public void onDismiss(int[] positions) {
		// An empty positions array removes nothing and skips the notify.
		if (positions.length > 0) {
			for (int position : positions) {
				remove(position);
			}
			wnd.mAdapter.notifyDataSetChanged();
		}
	}

	private void remove(int position) {
		int size = wnd.mSsids.size();
		// Negative positions and positions at or past the current size are ignored.
		if (position >= 0 && position < size) {
			// remove
			wnd.mSsids.remove(position);
		}
	}
}
