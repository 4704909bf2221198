/*
 * Drives two home-screen widget flows through ShadowAppWidgetManager: the rule toggle widget, and
 * the last-activated and quick-switch profile widgets as profiles run. Each widget is created by
 * provider class, then clicked or read through the view the shadow holds for its id. After each
 * action the main looper is idled, and for profile runs the command handler's looper too, so the
 * posted broadcasts and redraws land before any check. The quick-switch title is polled with short
 * sleeps, as that redraw finishes on another thread.
 */
package com.lorsaza.gphone.ap.appwidget;

import com.lorsaza.gphone.ap.main.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.srvc.InitAppWorker;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.ap.wnd.ShowDialogDummyWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.ProfileManager;

/** Widgets: placed through ShadowAppWidgetManager, driven by the broadcasts the app and the system send. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	@Test
	public void enableRuleWidgetClickTogglesRules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Boots the app first: by Installed's rule, SysRecv drops other events until init is done,
		// so the widget's click broadcast could go unhandled without it.
		Installed.booted();
		ShadowAppWidgetManager awm = Shadows.shadowOf(AppWidgetManager.getInstance(app));
		int id = awm.createWidget(EnableRule1x1WidgetProvider.class, R.layout.widget_enable_rule1x1);
		// Starts from whatever the rule state is; the two rounds flip it and flip it back, so the
		// test holds either way.
		boolean enabled = PrefWnd.isRuleEnabled(app);
		for (int round = 0; round < 2; round++) {
			// The click fires the intent set on icon_container; idling the main looper delivers it
			// and lets the provider redraw.
			awm.getViewFor(id).findViewById(R.id.icon_container).performClick();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			enabled = !enabled;
			assertEquals(enabled, PrefWnd.isRuleEnabled(app));
			ImageView icon = awm.getViewFor(id).findViewById(R.id.icon);
			// The view is fetched again after the redraw; getCreatedFromResId tells which drawable
			// resource the icon was made from, on for enabled and off otherwise.
			assertEquals(enabled ? R.drawable.ic_action_toggle_on : R.drawable.ic_action_toggle_off,
					Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void lastActivatedWidgetShowsTheProfileJustRunAndQuickSwitchRunsThePickedOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager awm = Shadows.shadowOf(AppWidgetManager.getInstance(app));
		int id = awm.createWidget(LastActivatedProfile1x1WidgetProvider.class, R.layout.widget_enable_rule1x1);
		int quick = awm.createWidget(QuickProfileSwitch1x1WidgetProvider.class, R.layout.widget_enable_rule1x1);
		Intent conf = new Intent(app, LastActivatedProfile1x1WidgetConfWnd.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// Runs the configuration screen through setup and pause; idling next lets the widget
		// update it posts run, so the widget shows a profile title before any run.
		Robolectric.buildActivity(LastActivatedProfile1x1WidgetConfWnd.class, conf).setup().pause();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
		for (String name : new String[] {"Meeting", "Normal"}) {
			assertTrue(pm.runProfile(pm.findProfileByName(name), null, false, false));
			// The run is posted to BgCmdSrvc's handler thread; idling its looper performs it, then
			// a second of main-looper time delivers the redraw broadcasts.
			Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(name, ((TextView) awm.getViewFor(id).findViewById(R.id.title)).getText().toString());
			// The quick-switch widget redraws off the main thread, through BroadcastGoAsync.
			for (int i = 0; i < 40 && !name.equals(((TextView) awm.getViewFor(quick).findViewById(R.id.title)).getText().toString()); i++) Thread.sleep(50);
			// The loop above gives up after 40 polls of 50 ms, about two seconds, so a redraw that
			// never comes fails here with the title actually shown.
			assertEquals(name, ((TextView) awm.getViewFor(quick).findViewById(R.id.title)).getText().toString());
		}
		// A tap on the quick switch lists the profiles; with rules off the picked one runs at once.
		awm.getViewFor(quick).findViewById(R.id.icon_container).performClick();
		// The click starts ShowDialogDummyWnd; its intent is taken from the application shadow and
		// built into a live activity so the profile list dialog exists.
		ShowDialogDummyWnd wnd = Robolectric.buildActivity(ShowDialogDummyWnd.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
		ListView list = ((AlertDialog) ((DialogFragment) wnd.getSupportFragmentManager()
				.findFragmentByTag("show_profile_list")).getDialog()).getListView();
		// One row per profile, every profile listed.
		assertEquals(pm.getProfiles().size(), list.getAdapter().getCount());
		// The row index is taken from the manager's order, as the list shows profiles in that
		// order.
		int meeting = pm.indexOfProfile(pm.findProfileByName("Meeting").id);
		assertEquals("Meeting", ((TextView) list.getAdapter().getView(meeting, null, list)).getText().toString());
		// Picks Meeting after Normal ran last, so the last-activated widget showing Meeting again
		// proves the pick ran.
		list.performItemClick(null, meeting, list.getAdapter().getItemId(meeting));
		Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Meeting", ((TextView) awm.getViewFor(id).findViewById(R.id.title)).getText().toString());
		// The dialog's host window finishes once a profile is picked.
		assertTrue(wnd.isFinishing());
	}
}
