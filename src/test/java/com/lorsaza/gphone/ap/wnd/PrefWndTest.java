/*
 * Drives PrefWnd's entries end to end: the rule switch and its broadcast, and the theme choice
 * that restarts MainWnd in the dark theme. It also covers the permissions window with its grant
 * flow, the editors opened after it, and the About page in light and dark themes. The static
 * helpers are shared with the other window tests in this package. find and click locate and press
 * a row by its text, idle drains every looper, and settle waits for background store writes.
 * Before each test the app is marked signed and set up.
 */
package com.lorsaza.gphone.ap.wnd;

import com.lorsaza.gphone.ap.main.Screen;

import com.lorsaza.gphone.ap.main.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.lorsaza.gphone.ap.main.MainWnd;

import unnamed.FragmentHelper;

/** Settings, the permission list and About, as PrefWnd's entries start them. */
// A tall screen, so that the settings list lays out all its rows.
@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner.class)
public class PrefWndTest {
	private static TextView find(View v, String text) {
		// contentEquals compares the characters whatever the CharSequence type, so a spanned label
		// still matches; the first match in depth-first order wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		// Null for a leaf or a subtree with no match; click asserts on that.
		return null;
	}

	/** Clicks the list row (a preference, a dialog item) that shows the text. */
	static void click(Activity wnd, String text) {
		View v = find(wnd.getWindow().getDecorView(), text);
		// On a miss, the failure message lists every text on screen, to show what was there
		// instead.
		assertNotNull(text + " in " + Screen.texts(wnd.getWindow().getDecorView()), v);
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		// The click goes to the first clickable view found walking up, such as a row's container
		// rather than its title. If none is clickable, the topmost view reached gets it.
		v.performClick();
		idle();
	}

	static void idle() {
		// Three passes, because running one looper's tasks can post new work to a looper already
		// drained earlier in the same pass.
		for (int i = 0; i < 3; i++) {
			for (Looper l : ShadowLooper.getAllLoopers()) Shadows.shadowOf(l).idle();
		}
	}

	/** The stores write their lists on background threads; lets those writes land. */
	static void settle() {
		try {
			// Real time, because the shadow loopers do not drive background threads.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure instead of being swallowed.
			throw new AssertionError(e);
		}
		idle();
	}

	/** Installed as on a device: signed (the lists and editors hash the certificate), set up. */
	@Before
	public void install() {
		// Runs before every test, so each window starts as on a device that is signed and past
		// setup.
		Installed.signed();
		Installed.setUpDone();
	}

	@Test
	public void changedSettingsTakeEffect() {
		PrefWnd wnd = Robolectric.buildActivity(PrefWnd.class).setup().get();
		idle();
		click(wnd, "Enable rules");
		// isRuleEnabled reads the setting back from the context, so the click changed it; the loop
		// below checks that the change was also broadcast.
		assertTrue(PrefWnd.isRuleEnabled(wnd));
		boolean told = false;
		for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The |= keeps told true once any sent intent carries the rule-option action.
			told |= "com.lorsaza.gphone.ap.ActionEnableRuleOptionChanged".equals(sent.getAction());
		}
		assertTrue(told);

		// MainWnd starts in the light theme, so the dark result later comes from the choice made
		// below.
		assertFalse(FragmentHelper.isDarkTheme(Robolectric.buildActivity(MainWnd.class).setup().get()));
		click(wnd, "Theme");
		ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Picks row 1 of the theme dialog; the final assert shows this choice gives the dark
		// theme.
		themes.performItemClick(themes.getChildAt(1), 1, 1);
		idle();
		// The main window comes to the front and is drawn with the dark theme.
		Intent next = Shadows.shadowOf(wnd).getNextStartedActivity();
		assertEquals(MainWnd.class.getName(), next.getComponent().getClassName());
		// A MainWnd built from the started intent is dark, so the choice reaches newly created
		// windows.
		assertTrue(FragmentHelper.isDarkTheme(Robolectric.buildActivity(MainWnd.class, next).setup().get()));
	}

	@Test
	public void permissionsWindowListsWhatTheItemsNeed() {
		PrefWnd wnd = Robolectric.buildActivity(PrefWnd.class).setup().get();
		idle();
		click(wnd, "Permissions");
		Intent next = Shadows.shadowOf(wnd).getNextStartedActivity();
		ActivityController<ManagePermissionsWnd> ctl = Robolectric.buildActivity(ManagePermissionsWnd.class, next).setup();
		ManagePermissionsWnd perms = ctl.get();
		ListView list = perms.listView;
		// -1 marks a permission not yet found; both are expected among the items.
		int settings = -1, calendar = -1;
		for (int i = 0; i < perms.items.size(); i++) {
			if (Manifest.permission.WRITE_SETTINGS.equals(perms.items.get(i).permission)) settings = i;
			if (Manifest.permission.READ_CALENDAR.equals(perms.items.get(i).permission)) calendar = i;
		}
		// Each row names the actions and conditions that need the permission.
		String row = list.getAdapter().getItem(settings).toString();
		// The WRITE_SETTINGS row has an Actions heading on a new line and names Brightness.
		assertTrue(row, row.contains("\nActions: ") && row.contains("Brightness"));
		assertTrue(list.getAdapter().getItem(calendar).toString().endsWith("Conditions: Calendar event"));
		assertFalse(list.isItemChecked(calendar));
		// Tapping a missing one asks the system for it; once granted the row is checked.
		list.performItemClick(list.getChildAt(calendar), calendar, calendar);
		// The tap records a runtime permission request whose first entry is the calendar
		// permission.
		assertEquals(Manifest.permission.READ_CALENDAR, Shadows.shadowOf(perms).getLastRequestedPermission().requestedPermissions[0]);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
		// Pausing and resuming the window lets it see the new grant, after which the calendar row
		// is checked.
		ctl.pause().resume();
		assertTrue(list.isItemChecked(calendar));
	}

	@Test
	public void editorsOpenAfterThePermissionsWindow() {
		PrefWnd wnd = Robolectric.buildActivity(PrefWnd.class).setup().get();
		idle();
		click(wnd, "Permissions");
		// The permissions window is set up before any editor is opened, the order this test is
		// about.
		Robolectric.buildActivity(ManagePermissionsWnd.class, Shadows.shadowOf(wnd).getNextStartedActivity()).setup();
		// A new profile and a new rule, from MainWnd's add button on each tab (EXTRA_MODE is the page + 1).
		for (int page : new int[] {MainWnd.PAGE_PROFILES, MainWnd.PAGE_RULES}) {
			MainWnd main = Robolectric.buildActivity(MainWnd.class, new Intent().putExtra(MainWnd.EXTRA_MODE, page + 1)).setup().get();
			idle();
			main.findViewById(com.lorsaza.gphone.aprofile.R.id.add).performClick();
			idle();
			Intent next = Shadows.shadowOf(main).getNextStartedActivity();
			// The profiles tab's add button must start the profile editor, and the rules tab's
			// button the rule editor.
			Class<? extends FragmentActivity> cls = page == MainWnd.PAGE_PROFILES
					? com.lorsaza.gphone.ap.mode.ui.EditProfileWnd.class : com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd.class;
			assertEquals(cls.getName(), next.getComponent().getClassName());
			FragmentActivity editor = Robolectric.buildActivity(cls, next).setup().get();
			idle();
			assertFalse(editor.isFinishing());
			// The editor stays open and attaches its required-permissions fragment under this tag.
			assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("CheckRequiredPermissionsFrg"));
		}
	}

	@Test
	public void aboutEntryShowsTheAboutPage() throws java.io.IOException {
		PrefWnd wnd = Robolectric.buildActivity(PrefWnd.class).setup().get();
		idle();
		click(wnd, "About");
		AboutWnd about = Robolectric.buildActivity(AboutWnd.class, Shadows.shadowOf(wnd).getNextStartedActivity()).setup().get();
		String url = Shadows.shadowOf(about.webView).getLastLoadedUrl();
		// The English locale selects the en asset folder.
		assertEquals("file:///android_asset/en/about.htm", url);
		String page = new String(about.getAssets().open(url.substring("file:///android_asset/".length())).readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("<h3>Profiles</h3>"));
	}

	@Test
	public void aboutInTheDarkThemeAddsItsStyleSheet() throws java.io.IOException {
		// The app follows the system theme, which is dark.
		RuntimeEnvironment.setQualifiers("+night");
		AboutWnd about = Robolectric.buildActivity(AboutWnd.class).setup().get();
		android.webkit.WebView web = about.webView;
		// The shadow WebView loads nothing, so the page-finished callback is called by hand with
		// the last loaded URL.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
		String script = Shadows.shadowOf(web).getLastEvaluatedJavascript();
		// Takes the asset path from the first single-quoted href in the script the page-finished
		// handler ran.
		java.util.regex.Matcher css = java.util.regex.Pattern.compile("href='file:///android_asset/([^']+)'").matcher(script);
		assertTrue(script, css.find());
		String sheet = new String(about.getAssets().open(css.group(1)).readAllBytes(), "UTF-8");
		// A background-color rule shows the file is a real style sheet, not just any asset the
		// pattern matched.
		assertTrue(sheet, sheet.contains("background-color"));
	}
}
