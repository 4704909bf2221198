/*
 * Forwards each touch to the owner's float view manager, then lets the sort controller handle it
 * only if no drag has started, returning that result.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class VibrateTouchListener implements View.OnTouchListener {
	public VibrateTouchListener(CalendarEventListFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CalendarEventListFragment owner = this.owner;
		owner.floatViewManager.onTouch(v, event);
		return !owner.floatViewManager.dragStarted && owner.sortController.onTouch(v, event);
	}

	public final CalendarEventListFragment owner;
}
