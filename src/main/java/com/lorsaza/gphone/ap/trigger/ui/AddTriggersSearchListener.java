/*
 * Forwards search events from the owning triggers list fragment to its adapter's filter. Start and
 * finish clear the filter by passing null, and report filters by the keyword. Each call first
 * checks that the fragment has a view and an adapter.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import unnamed.Worker;

public final class AddTriggersSearchListener implements Worker {
	public final AddTriggersWnd.TriggersListFragment owner;

	public AddTriggersSearchListener(AddTriggersWnd.TriggersListFragment tlf) {
		owner = tlf;
	}

	@Override
	public void start() {
		if (null != owner.getView() && null != owner.adapter) {
			owner.adapter.getFilter().filter(null);
		}
	}

	@Override
	public boolean isCancelled() {
		// Reports cancelled whenever the owner's search helper holds a search view, and reports
		// not cancelled when it holds none.
		return null != owner.searchHelper.searchView;
	}

	@Override
	public void report(String keyword) {
		if (null != owner.getView() && null != owner.adapter) {
			owner.adapter.getFilter().filter(keyword);
		}
	}

	@Override
	public void finish() {
		if (null != owner.getView() && null != owner.adapter) {
			owner.adapter.getFilter().filter(null);
		}
	}
}
