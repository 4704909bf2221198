/*
 * Lets swipe-to-dismiss delete triggers from the profile shown in EditTriggersWnd. Swipes are
 * refused while the scroll helper has pending work, and on rows at or past the adapter's item
 * count.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import java.util.List;

import unnamed.BaseTrigger;
import unnamed.Profile;
import unnamed.SwipeDismissTouchListener;

public final class TriggerDeleteCallback implements SwipeDismissTouchListener.DismissCallback {
	public final EditTriggersWnd wnd;

	public TriggerDeleteCallback(final EditTriggersWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public boolean canDismiss(final int position) {
		if (wnd.scrollHelper.pendingCount > 0) {
			return false;
		}
		if (position < wnd.adapter.items.size()) {
			return true;
		}
		return false;
	}

	@Override
	public void onDismiss(int[] positions) {
		if (positions.length > 0) {
			for (int position : positions) {
				final EditTriggersWnd.TriggersAdapter adapter = wnd.adapter;
				if (position >= 0 && position < adapter.items.size()) {
					final Profile profile = adapter.trigger;
					final List<BaseTrigger> triggers = profile.triggers;
					// The adapter's item count can differ from the profile's trigger list, so the
					// index is also checked against triggers. The profile is marked dirty only
					// when a trigger is actually removed.
					if (position < triggers.size()) {
						triggers.remove(position);
						profile.dirty = true;
					}
					adapter.refresh();
				}
			}
			// The adapter is notified once, after all positions have been handled.
			wnd.adapter.notifyDataSetChanged();
		}
	}
}
