/*
 * Passes every touch on a view to the delegate fragment's floatManager.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class ProfileListTouchListener implements View.OnTouchListener {
    @SuppressWarnings("all")
	public final ProfileListFrg delegate;

	@SuppressWarnings("all")
	public ProfileListTouchListener(ProfileListFrg delegate) {
		this.delegate = delegate;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		this.delegate.floatManager.onTouch(view, event);
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
