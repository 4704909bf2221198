/*
 * Sends each touch on the edit-profile window to its float manager first, then to its drag
 * controller; once a float drag has started, the event is reported as unhandled.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.ap.mode.ui.EditProfileWnd;

public final class EditProfileTouchListener implements View.OnTouchListener {
	public final EditProfileWnd wnd;

	public EditProfileTouchListener(EditProfileWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		final EditProfileWnd wnd = this.wnd;
		wnd.floatManager.onTouch(v, event);
		return !wnd.floatManager.dragStarted && wnd.dragController.onTouch(v, event);
	}
}
