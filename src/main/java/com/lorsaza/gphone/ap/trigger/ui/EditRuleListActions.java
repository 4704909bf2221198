/*
 * Swipe-to-dismiss callback for the rule editor's conditions list. List positions include header
 * views, so each position is lowered by the header count before it is checked or removed.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import unnamed.SwipeDismissTouchListener;

public final class EditRuleListActions implements SwipeDismissTouchListener.DismissCallback {
	public final EditRuleWnd wnd;

	public EditRuleListActions(EditRuleWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public boolean canDismiss(int position) {
		// Dismissal is blocked while the drag controller has a pending count. With one header,
		// list position 1 maps to adapter item 0, and position 0 is refused.
		return !(wnd.dragController.pendingCount > 0)
				&& (position = position - wnd.conditionsList.getHeaderViewsCount()) >= 0
				&& position < wnd.conditionsAdapter.getCount();
	}

	@Override
	public void onDismiss(int[] positions) {
		int headerVC = wnd.conditionsList.getHeaderViewsCount();
		if (positions.length > 0) {
			for (int position : positions) {
				wnd.conditionsAdapter.removeItem(position - headerVC);
			}
			wnd.refreshAll();
		}
	}
}
