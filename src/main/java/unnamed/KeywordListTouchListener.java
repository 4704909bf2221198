/*
 * Forwards each touch on the keyword list to the window's float-view manager, then to its drag
 * scroller.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.lorsaza.gphone.ap.wnd.EditKeywordListWnd;

public final class KeywordListTouchListener implements View.OnTouchListener {
	public final EditKeywordListWnd wnd;

	public KeywordListTouchListener(EditKeywordListWnd wnd) {
		super();
		this.wnd = wnd;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		EditKeywordListWnd wnd = this.wnd;
		wnd.floatViewManager.onTouch(view, event);
		// The scroller gets the event only while no drag has started.
		return !wnd.floatViewManager.dragStarted && wnd.dragScroller.onTouch(view, event);
	}
}
