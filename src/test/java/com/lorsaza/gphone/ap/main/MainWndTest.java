/*
 * Runs CoreApp and MainWnd as the manifest joins them: the application and crash handler wiring,
 * the tabs and their lists, the modes notifications open, the log page, the first-run wizard with
 * and without its permission page, the reorder entry and the last-run profile. Each test builds
 * its windows itself and reads the screen as text, idling the main looper and, for profile runs,
 * the command thread's looper. Work that ends on other threads is awaited in bounded polls of 50
 * ms. Each test begins with the package given a signing certificate.
 */
package com.lorsaza.gphone.ap.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Button;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import com.lorsaza.gphone.ap.setup.AppSetupWnd;
import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.wnd.EditListWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.ActionLog;
import unnamed.ActivityCrashHandler;
import unnamed.BaseApp;
import unnamed.EditRuleListFragment;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileListFrg;
import unnamed.ProfileManager;
import unnamed.RuleManager;
import unnamed.UserLogFragment;

/** Start and first-run setup, the main screen, the reorder entry and running a profile, through CoreApp and MainWnd as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainWndTest {
	@Before
	public void install() {
		// Runs before every test, so each one sees the package with a signing certificate, as an
		// installed package has.
		Installed.signed();
	}

	@Test
	public void startMakesCoreAppTheApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CoreApp);
		// The manifest's application is also the instance BaseApp hands out.
		assertSame(RuntimeEnvironment.getApplication(), BaseApp.getInstance());
	}

	/** The crash handler the app installs passes a worker thread's uncaught exception to the default it replaced. */
	@Test
	public void workerCrashReachesThePreviousHandler() throws Exception {
		final Throwable[] passed = new Throwable[1];
		final RuntimeException crash = new IllegalStateException("worker");
		// The handler is made directly; previousHandler is set to a lambda that records what it
		// receives in a one-element array, as a lambda can't assign a local.
		ActivityCrashHandler handler = new ActivityCrashHandler();
		handler.previousHandler = (t, e) -> passed[0] = e;
		Thread worker = new Thread(() -> { throw crash; });
		worker.setUncaughtExceptionHandler(handler);
		worker.start();
		// The uncaught handler runs on the worker before it ends, so join guarantees it has
		// finished before the check.
		worker.join();
		// The very exception thrown is passed on, not wrapped.
		assertSame(crash, passed[0]);
	}

	@Test
	public void mainWindowShowsTabsAndProfiles() {
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		String shown = Screen.texts(wnd.getWindow().getDecorView());
		// Each label is checked with a trailing newline, so it must be a text of its own on
		// screen.
		assertTrue(shown, shown.contains("Profiles\n") && shown.contains("Rules\n"));
		assertEquals(MainWnd.PAGE_PROFILES, wnd.pager.getCurrentItem());
	}

	/**
	 * Advances a second of main-looper time, then measures and lays out at 1080 by 1920: a
	 * RecyclerView binds no rows until laid out, so without this listed names would not appear.
	 */
	private static String shownText(MainWnd wnd) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View root = wnd.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		return Screen.texts(root);
	}

	@Test
	public void savedProfileAndRuleAreListedAndAnEmptyRuleListShowsNoRow() {
		Profile2 profile = ProfileManager.SingletonHolder.INSTANCE.addNewProfile();
		profile.setName("Library");
		// Saved before the window is built, so the profile list loads it.
		profile.save();
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class).setup().get();
		String shown = shownText(wnd);
		assertTrue(shown, shown.contains("Library\n"));

		RuleManager rules = RuleManager.ProfileRegistryHolder.INSTANCE;
		Profile rule = rules.createRule(0, false, false);
		rule.name = "Commute";
		// Marking it dirty makes saveIfDirty write it; otherwise nothing would be saved.
		rule.dirty = true;
		rule.saveIfDirty();
		wnd.pager.setCurrentItem(MainWnd.PAGE_RULES);
		assertTrue(shownText(wnd).contains("Commute\n"));

		// Deletes from a copy, so removal doesn't change the list being iterated.
		for (Profile each : new java.util.ArrayList<>(rules.getRules())) rules.deleteRule(each);
		// Mode 2 opens the rules tab, where the now empty rule list is checked.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWnd.class).putExtra(MainWnd.EXTRA_MODE, 2);
		MainWnd empty = Robolectric.buildActivity(MainWnd.class, intent).setup().get();
		shownText(empty);
		for (androidx.fragment.app.Fragment f : empty.getSupportFragmentManager().getFragments()) {
			if (f instanceof unnamed.RuleListFragment) {
				RecyclerView list = f.requireView().findViewById(com.lorsaza.gphone.aprofile.R.id.list);
				assertEquals(0, list.getAdapter().getItemCount());
				// Neither the adapter nor the laid-out list holds a row.
				assertEquals(0, list.getChildCount());
				return;
			}
		}
		// Reached only when no RuleListFragment was found.
		throw new AssertionError("no rule list");
	}

	/**
	 * EXTRA_MODE as the notifications pass it: 2 from a rule's, 3 from a failed action's (BaseAction.notifyExecError).
	 * The log is kept in MMKV, given by HostMmkv; this config has its own sandbox, so the app's log store opens in this test's data dir.
	 */
	@Config(shadows = HostMmkv.class, instrumentedPackages = "unnamed.MmkvStore")
	@Test
	public void modeExtraOpensTheRulesTabOrTheLogOfARunProfileWhichClearEmpties() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWnd.class).putExtra(MainWnd.EXTRA_MODE, 2);
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class, intent).setup().get();
		assertEquals(MainWnd.PAGE_RULES, wnd.pager.getCurrentItem());

		ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
		// Runs a default profile; its logged actions fill the log page opened next.
		assertTrue(pm.runProfile(pm.findProfileByName("Meeting"), null, false, false));
		Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
		// The same intent with its mode changed to 3 opens the log page.
		MainWnd log = Robolectric.buildActivity(MainWnd.class, intent.putExtra(MainWnd.EXTRA_MODE, 3)).setup().get();
		assertEquals(MainWnd.PAGE_LOG, log.pager.getCurrentItem());
		// The log store writes in the background, and the page reloads after each flush: wait for the run's group with its action.
		UserLogFragment page = (UserLogFragment) log.pagerAdapter.primaryFragment;
		// Waits up to 100 polls of 50 ms for the last group to hold at least two entries, the run
		// line and its action.
		for (int i = 0; i < 100 && (page.groups.isEmpty() || page.groups.get(page.groups.size() - 1).size() < 2); i++) {
			Thread.sleep(50);
			shownText(log);
		}
		// Expands all groups so the action lines are shown as well as the run line.
		Shadows.shadowOf(log).clickMenuItem(R.id.menu_expand_all);
		String shown = shownText(log);
		assertTrue(shown, shown.contains("Run profile \"Meeting\"\n") && shown.contains("Action \"Ringer mode\" failed\n"));

		View empty = page.requireView().findViewById(R.id.empty);
		// Returns true when the menu item was handled; the log then empties in the background, so
		// the empty view is polled for.
		assertTrue(Shadows.shadowOf(log).clickMenuItem(R.id.menu_clear_log));
		for (int i = 0; i < 100 && !empty.isShown(); i++) {
			Thread.sleep(50);
			shownText(log);
		}
		assertTrue(shownText(log), empty.isShown());
	}

	/** Away to the profiles tab and back, the log page's view is made anew without onCreate: a line logged then still shows. */
	@Config(shadows = HostMmkv.class, instrumentedPackages = "unnamed.MmkvStore")
	@Test
	public void theLogPageStillReloadsOnceItsViewIsMadeAgain() throws InterruptedException {
		// The log store is opened once a process: one an earlier test opened lies in that test's data dir.
		ActionLog.Holder.INSTANCE.crashReporter.handler.store = null;
		// Mode 3 opens straight onto the log page, so its view is made there first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWnd.class).putExtra(MainWnd.EXTRA_MODE, 3);
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class, intent).setup().get();
		// Without smooth scroll the page switches at once, so its view is dropped and remade by
		// the next switch back.
		wnd.pager.setCurrentItem(MainWnd.PAGE_PROFILES, false);
		shownText(wnd);
		wnd.pager.setCurrentItem(MainWnd.PAGE_LOG, false);
		shownText(wnd);
		// Written after the view was remade; the text is polled for, as the store writes in the
		// background.
		ActionLog.write(wnd, "Back on the log");
		String shown = shownText(wnd);
		for (int i = 0; i < 100 && !shown.contains("Back on the log\n"); i++) {
			Thread.sleep(50);
			shown = shownText(wnd);
		}
		assertTrue(shown, shown.contains("Back on the log\n"));
	}

	@Test
	public void aFreshInstallOpensTheSetupWizardFirstAndOnceDoneTheMainWindowOnly() {
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class).setup().get();
		// Started for a result, so the wizard's outcome can come back to the main window.
		Intent setup = Shadows.shadowOf(wnd).getNextStartedActivityForResult().intent;
		assertEquals(AppSetupWnd.class.getName(), setup.getComponent().getClassName());
		AppSetupWnd wizard = Robolectric.buildActivity(AppSetupWnd.class, setup).setup().get();
		Button action = wizard.findViewById(R.id.action);
		// Get started, Next, Next, Allow: the battery optimisation screen answers allowed; Continue.
		for (int i = 0; i < 4; i++) {
			action.performClick();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		Context app = RuntimeEnvironment.getApplication();
		// The battery optimisation answer is set before the result returns, so the wizard reads it
		// as allowed.
		Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		// Delivers OK for the screen the wizard opened, as if the user allowed it there.
		Shadows.shadowOf(wizard).receiveResult(Shadows.shadowOf(wizard).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		action.performClick();
		assertTrue(wizard.isFinishing());

		// Cleared so the check below sees only what the new window starts.
		Shadows.shadowOf((android.app.Application) app).clearNextStartedActivities();
		MainWnd next = Robolectric.buildActivity(MainWnd.class).setup().get();
		// Nothing started: the wizard doesn't open again.
		assertNull(Shadows.shadowOf(next).getNextStartedActivity());
	}

	/** Notifications on and battery optimisation already off: the wizard skips its permission page, and once done it doesn't open again. */
	@Test
	public void aWizardWithNoPermissionToAskOpensOnlyUntilDone() {
		Context app = RuntimeEnvironment.getApplication();
		// Optimisation is already off before the first window opens, so the wizard has no
		// permission page to show.
		Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class).setup().get();
		AppSetupWnd wizard = Robolectric.buildActivity(AppSetupWnd.class, Shadows.shadowOf(wnd).getNextStartedActivity()).setup().get();
		// Get started, Next, Continue
		for (int i = 0; i < 3; i++) {
			wizard.findViewById(R.id.action).performClick();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(wizard.isFinishing());

		MainWnd next = Robolectric.buildActivity(MainWnd.class).setup().get();
		assertNull(Shadows.shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void reorderEntryOpensTheListShown() {
		// Gives the state the finished wizard leaves, so the main window opens without it on top.
		Installed.setUpDone();
		MainWnd wnd = Robolectric.buildActivity(MainWnd.class).setup().get();
		for (int page : new int[] {MainWnd.PAGE_PROFILES, MainWnd.PAGE_RULES}) {
			wnd.pager.setCurrentItem(page);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// True means the menu item was handled; it starts the reorder window for the tab
			// shown.
			assertTrue(Shadows.shadowOf(wnd).clickMenuItem(R.id.menu_edit_list));
			EditListWnd edit = Robolectric.buildActivity(EditListWnd.class, Shadows.shadowOf(wnd).getNextStartedActivity()).setup().get();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Fragment list = edit.getSupportFragmentManager().findFragmentByTag("frg");
			// The profiles tab opens the profile list; the rules tab opens the rule list editor.
			assertTrue(page == MainWnd.PAGE_PROFILES ? list instanceof ProfileListFrg : list instanceof EditRuleListFragment);
		}
	}

	@Test
	public void runningAProfileRemembersItAsLastActivated() {
		ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
		Profile2 meeting = pm.findProfileByName("Meeting");
		// Meeting exists among the default profiles of a fresh install.
		assertNotNull(meeting);
		assertTrue(pm.runProfile(meeting, null, false, false));
		// The run was posted to the command thread; let it handle what is due now.
		Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Compared by id, as the stored last profile is read back as another object.
		assertEquals(meeting.id, ProfileManager.getLastActivatedProfile(RuntimeEnvironment.getApplication()).id);
	}
}
