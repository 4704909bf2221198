package com.lorsaza.gphone.ap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;

import unnamed.BaseApp;
import unnamed.Profile2;
import unnamed.ProfileManager;

/** J01 start, J02 main screen, J04 running a profile, through CoreApp and MainWnd as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainWndTest {
	private static StringBuilder texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	@Test
	public void startMakesCoreAppTheApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CoreApp);
		assertSame(RuntimeEnvironment.getApplication(), BaseApp.getInstance());
	}

	@Test
	public void mainWindowShowsTabsAndProfiles() {
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		String shown = texts(wnd.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(shown, shown.contains("Profiles\n") && shown.contains("Rules\n"));
		assertEquals(MainWnd.PAGE_PROFILES, wnd.pager.getCurrentItem());
	}

	@Test
	public void modeExtraOpensTheRulesTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWnd.class).putExtra(MainWnd.EXTRA_MODE, MainWnd.PAGE_RULES);
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class, intent).setup().get();
		assertEquals(MainWnd.PAGE_RULES, wnd.pager.getCurrentItem());
	}

	@Test
	public void runningAProfileRemembersItAsLastActivated() {
		ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
		Profile2 meeting = pm.findProfileByName("Meeting");
		assertNotNull(meeting);
		assertTrue(pm.runProfile(meeting, null, false, false));
		// The run was posted to the command thread; let it handle what is due now.
		Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(meeting.id, ProfileManager.getLastActivatedProfile(RuntimeEnvironment.getApplication()).id);
	}
}
