/*
 * Starts SetBrightnessDummyWnd with an explicit intent carrying brightness extras and checks its
 * timing. It sets its own window brightness at once, writes the system brightness setting on a
 * retry a second later, and then finishes. The second test sends a newer request while that retry
 * is pending. It checks that the window stays open until the newer value has been written. Both
 * tests step the main looper's clock by fixed amounts.
 */
package com.lorsaza.gphone.ap.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The brightness window, started as the manifest lets the system start it. */
@RunWith(RobolectricTestRunner.class)
public class SetBrightnessDummyWndTest {
	@Test
	public void startedWithItsExtrasSetsTheBrightnessAndCloses() throws Exception {
		// Adaptive brightness is off, so the value 77 is expected in the manual brightness
		// setting.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetBrightnessDummyWnd.class)
				.putExtra(SetBrightnessDummyWnd.EXTRA_ADAPTIVE, false)
				.putExtra(SetBrightnessDummyWnd.EXTRA_BRIGHTNESS, 77)
				.putExtra(SetBrightnessDummyWnd.EXTRA_ADAPTIVE_LEVEL, 0f);
		SetBrightnessDummyWnd wnd = Robolectric.buildActivity(SetBrightnessDummyWnd.class, i).setup().get();
		// The window's own brightness at once, then the system setting on the retry a second later.
		assertNotEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, wnd.getWindow().getAttributes().screenBrightness, 0f);
		// 1100 ms passes the one-second retry with 100 ms to spare.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(77, Settings.System.getInt(wnd.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(wnd.isFinishing());
	}

	@Test
	public void aSecondRequestBeforeTheRetryIsSetBeforeTheWindowCloses() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetBrightnessDummyWnd.class)
				.putExtra(SetBrightnessDummyWnd.EXTRA_ADAPTIVE, false)
				.putExtra(SetBrightnessDummyWnd.EXTRA_BRIGHTNESS, 77)
				.putExtra(SetBrightnessDummyWnd.EXTRA_ADAPTIVE_LEVEL, 0f);
		ActivityController<SetBrightnessDummyWnd> c = Robolectric.buildActivity(SetBrightnessDummyWnd.class, i).setup();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// At 500 ms a copy of the first intent arrives with only the brightness changed, to 120.
		c.newIntent(new Intent(i).putExtra(SetBrightnessDummyWnd.EXTRA_BRIGHTNESS, 120));
		// The first retry runs; the second, two seconds after its request, is still to come.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// At 1100 ms the window is still open even though the first retry has run.
		assertFalse(c.get().isFinishing());
		// Another 2000 ms reaches 3100 ms, past the second request's two-second retry at 2500 ms.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(120, Settings.System.getInt(c.get().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(c.get().isFinishing());
	}
}
