/*
 * Drags the first profile row of EditListWnd one row down by sending touch events to the window,
 * then checks that the first two profiles swap places. It checks the order both in
 * ProfileManager's shared instance and in a new manager that reads the stored order. PrefWndTest's
 * idle and settle helpers drain the loopers and let background writes finish.
 */
package com.lorsaza.gphone.ap.wnd;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

import com.lorsaza.gphone.aprofile.R;

import unnamed.Profile2;
import unnamed.ProfileManager;

/** Reordering profiles by dragging in EditListWnd (its own JVM: the managers are singletons). */
@RunWith(RobolectricTestRunner.class)
public class EditListWndTest {
	private static void touch(View screen, int action, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime, and meta state 0 means no modifier
		// keys.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void draggingAProfileReordersTheListAndTheOrderPersists() {
		EditListWnd wnd = Robolectric.buildActivity(EditListWnd.class).setup().get();
		PrefWndTest.idle();
		ListView list = wnd.findViewById(R.id.list);
		ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
		Profile2 first = pm.getProfiles().get(0), second = pm.getProfiles().get(1);
		View grip = list.getChildAt(0).findViewById(R.id.drag_handler);
		int[] at = new int[2];
		grip.getLocationOnScreen(at);
		// The touch point is the grip's centre in screen coordinates: a 48-pixel grip at (10, 200)
		// gives (34, 224).
		float x = at[0] + grip.getWidth() / 2f, y = at[1] + grip.getHeight() / 2f;
		// The finger goes down on the first row's grip and moves one row down.
		View screen = wnd.getWindow().getDecorView();
		int rowHeight = list.getChildAt(0).getHeight();
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		// Ten moves of 0.12 row each carry the finger 1.2 rows. It starts at the first row's
		// midpoint (0.5 row) and ends at 1.7 rows, past the second row's midpoint at 1.5.
		for (int i = 1; i <= 10; i++) touch(screen, MotionEvent.ACTION_MOVE, x, y + rowHeight * 1.2f * i / 10);
		touch(screen, MotionEvent.ACTION_UP, x, y + rowHeight * 1.2f);
		// The row settles in its new place; the list animates it frame by frame.
		for (int i = 0; i < 100; i++) {
			// The shadowed clock moves 10 ms before each task so the time-based animation frames
			// advance, 100 steps giving one simulated second.
			ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(second.id, pm.getProfiles().get(0).id);
		assertEquals(first.id, pm.getProfiles().get(1).id);
		PrefWndTest.settle();
		// A new manager reads what was stored rather than the singleton's memory, so the swap must
		// have been written out once settle let the background write finish.
		ProfileManager reloaded = new ProfileManager();
		assertEquals(second.id, reloaded.getProfiles().get(0).id);
		assertEquals(first.id, reloaded.getProfiles().get(1).id);
	}

}
