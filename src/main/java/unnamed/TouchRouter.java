package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class TouchRouter implements View.OnTouchListener {
	public final TimeSchedulerCondFrg delegate;

	public TouchRouter(TimeSchedulerCondFrg frg) {
		this.delegate = frg;
	}

	/**
	 * Processes the <code>touchEvent</code>.
	 *
	 * @param view
	 *            the view receiving the event
	 *
	 * @param event
	 *            the {@link MotionEvent}
	 *
	 * @return true if the event has been consumed, false if not.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		TimeSchedulerCondFrg fbs = delegate;
		boolean consumed = false;
		// The float manager always sees the event first. The touch controller gets it only when
		// the float manager did not consume it.
		fbs.floatManager.onTouch(view, event);
		if (!fbs.floatManager.dragStarted) {
			consumed = fbs.touchController.onTouch(view, event);
		}
		return consumed;
	}
}
