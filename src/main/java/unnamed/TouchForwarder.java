/*
 * Hands each touch to the fragment's floatViewManager and then to dragController only if no drag
 * has started, returning false while one has.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class TouchForwarder implements View.OnTouchListener
{
	public final TimeEventListFragment delegate;

	public TouchForwarder(TimeEventListFragment delegate) {
		this.delegate = delegate;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		delegate.floatViewManager.onTouch(v, event);
		return !delegate.floatViewManager.dragStarted && delegate.dragController.onTouch(v, event);
	}
}
