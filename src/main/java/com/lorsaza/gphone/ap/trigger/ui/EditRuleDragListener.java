/*
 * Moves a condition within the edited rule when a dragged row is dropped, reloads the conditions
 * adapter, then refreshes the whole window.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import com.mobeta.android.dslv.DragSortListView;

public final class EditRuleDragListener implements DragSortListView.DropListener {
	public final EditRuleWnd wnd;

	public EditRuleDragListener(EditRuleWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public void drop(int from, int to) {
		if (from == to) {
			return;
		}

		if (null == wnd.conditionsAdapter) {
			return;
		}
		// A from index outside the adapter count skips the move and the reload, but refreshAll
		// still runs.
		if (from >= 0 && from < wnd.conditionsAdapter.getCount()) {
			wnd.conditionsAdapter.rule.moveCond(from, to);
			wnd.conditionsAdapter.reload();
		}
		wnd.refreshAll();
	}
}
