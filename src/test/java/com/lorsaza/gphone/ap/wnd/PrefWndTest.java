package com.lorsaza.gphone.ap.wnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc;
import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.aprofile.R;

import java.io.File;

import unnamed.FragmentHelper;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.RuleManager;

/** Issue 10: backup/restore (J19) and settings (J20) through PrefWnd, as its entries start them. */
// A tall screen, so that the settings list lays out all its rows.
@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner.class)
public class PrefWndTest {
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Clicks the list row (a preference, a dialog item) that shows the text. */
	static void click(Activity wnd, String text) {
		View v = find(wnd.getWindow().getDecorView(), text);
		assertNotNull(text + " in " + texts(wnd.getWindow().getDecorView()), v);
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		idle();
	}

	static void idle() {
		for (int i = 0; i < 3; i++) {
			for (Looper l : ShadowLooper.getAllLoopers()) Shadows.shadowOf(l).idle();
		}
	}

	/** The stores write on background threads, each edit a moment after the one before, as a user makes them. */
	private static void settle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	/** Runs the service the window started, as the system would. */
	private static void runStartedService() {
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		Robolectric.buildService(LocalStorageBackupAgentSrvc.class, started).create().startCommand(0, 1);
		idle();
	}

	private static AlertDialog restoreDialog(PrefWnd wnd) {
		return (AlertDialog) ((DialogFragment) wnd.getSupportFragmentManager().findFragmentByTag("igk")).getDialog();
	}

	/** Opens the restore entry's list of backups and returns its rows. */
	private static String restoreList(PrefWnd wnd) {
		click(wnd, "Restore");
		ListView list = restoreDialog(wnd).getListView();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(list.getAdapter().getItem(i)).append('\n');
		return rows.toString();
	}

	@Test
	public void backupToAPickedFolderAndRestoreBringsProfilesAndRuleBack() {
		ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
		RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
		Profile2 a = pm.createProfile(0);
		a.setName("Backed A");
		a.save();
		settle();
		Profile2 b = pm.createProfile(0);
		b.setName("Backed B");
		b.save();
		settle();
		Profile rule = rm.createRule(0, false, false);
		rule.name = "Backed rule";
		rule.dirty = true;
		rule.saveIfDirty();
		settle();

				ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PrefWnd.class).putExtra(PrefWnd.PREF_EXTRA_KEY, 2);
		ActivityController<PrefWnd> ctl = Robolectric.buildActivity(PrefWnd.class, open).setup();
		PrefWnd wnd = ctl.get();
		idle();
		click(wnd, "Back up to storage");
		// The folder comes from the system's tree picker.
		click(wnd, "Backup folder");
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
		folder.mkdirs();
		Intent picked = Shadows.shadowOf(wnd).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picked.getAction());
		ctl.pause();
		Shadows.shadowOf(wnd).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		ctl.resume();
		idle();

		// The empty folder offers no backup, only the file chooser.
		assertEquals("Choose a file…\n", restoreList(wnd));
		restoreDialog(wnd).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		click(wnd, "Back up now");
		runStartedService();
		String[] backups = folder.list();
		assertEquals(1, backups.length);
		String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("Backed up to " + backups[0]));

		rm.deleteRule(rule);
		pm.deleteProfile(a);
		pm.deleteProfile(b);
		assertNull(new ProfileManager().findProfileByName("Backed A"));

		assertEquals(backups[0] + "\nChoose a file…\n", restoreList(wnd));
		ListView list = restoreDialog(wnd).getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		runStartedService();
		// After the restart the managers load what the restore put back.
		ProfileManager reloaded = new ProfileManager();
		assertNotNull(reloaded.findProfileByName("Backed A"));
		assertNotNull(reloaded.findProfileByName("Backed B"));
		assertNotNull(new RuleManager().getRuleById(rule.id));
	}

	@Test
	public void changedSettingsTakeEffect() {
		PrefWnd wnd = Robolectric.buildActivity(PrefWnd.class).setup().get();
		idle();
		click(wnd, "Enable rules");
		assertTrue(PrefWnd.isRuleEnabled(wnd));
		boolean told = false;
		for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "com.lorsaza.gphone.ap.ActionEnableRuleOptionChanged".equals(sent.getAction());
		}
		assertTrue(told);

		assertFalse(FragmentHelper.isDarkTheme(Robolectric.buildActivity(MainWnd.class).setup().get()));
		click(wnd, "Theme");
		ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		themes.performItemClick(themes.getChildAt(1), 1, 1);
		idle();
		// The main window comes to the front and is drawn with the dark theme.
		Intent next = Shadows.shadowOf(wnd).getNextStartedActivity();
		assertEquals(MainWnd.class.getName(), next.getComponent().getClassName());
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
		int settings = -1, calendar = -1;
		for (int i = 0; i < perms.items.size(); i++) {
			if (Manifest.permission.WRITE_SETTINGS.equals(perms.items.get(i).permission)) settings = i;
			if (Manifest.permission.READ_CALENDAR.equals(perms.items.get(i).permission)) calendar = i;
		}
		// Each row names the actions and conditions that need the permission.
		String row = list.getAdapter().getItem(settings).toString();
		assertTrue(row, row.contains("\nActions: ") && row.contains("Brightness"));
		assertTrue(list.getAdapter().getItem(calendar).toString().endsWith("Conditions: Calendar event"));
		assertFalse(list.isItemChecked(calendar));
		// Tapping a missing one asks the system for it; once granted the row is checked.
		list.performItemClick(list.getChildAt(calendar), calendar, calendar);
		assertEquals(Manifest.permission.READ_CALENDAR, Shadows.shadowOf(perms).getLastRequestedPermission().requestedPermissions[0]);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
		ctl.pause().resume();
		assertTrue(list.isItemChecked(calendar));
	}

	private static void touch(View screen, int action, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void draggingAProfileReordersTheListAndTheOrderPersists() {
		EditListWnd wnd = Robolectric.buildActivity(EditListWnd.class).setup().get();
		idle();
		ListView list = wnd.findViewById(R.id.list);
		ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;
		Profile2 first = pm.getProfiles().get(0), second = pm.getProfiles().get(1);
		View grip = list.getChildAt(0).findViewById(R.id.drag_handler);
		int[] at = new int[2];
		grip.getLocationOnScreen(at);
		float x = at[0] + grip.getWidth() / 2f, y = at[1] + grip.getHeight() / 2f;
		// The finger goes down on the first row's grip and moves one row down.
		View screen = wnd.getWindow().getDecorView();
		int rowHeight = list.getChildAt(0).getHeight();
		touch(screen, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 10; i++) touch(screen, MotionEvent.ACTION_MOVE, x, y + rowHeight * 1.2f * i / 10);
		touch(screen, MotionEvent.ACTION_UP, x, y + rowHeight * 1.2f);
		// The row settles in its new place; the list animates it frame by frame.
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
			Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(second.id, pm.getProfiles().get(0).id);
		assertEquals(first.id, pm.getProfiles().get(1).id);
		settle();
		ProfileManager reloaded = new ProfileManager();
		assertEquals(second.id, reloaded.getProfiles().get(0).id);
		assertEquals(first.id, reloaded.getProfiles().get(1).id);
	}

	@Test
	public void aboutEntryShowsTheAboutPage() throws java.io.IOException {
		PrefWnd wnd = Robolectric.buildActivity(PrefWnd.class).setup().get();
		idle();
		click(wnd, "About");
		AboutWnd about = Robolectric.buildActivity(AboutWnd.class, Shadows.shadowOf(wnd).getNextStartedActivity()).setup().get();
		String url = Shadows.shadowOf(about.webView).getLastLoadedUrl();
		assertEquals("file:///android_asset/en/about.htm", url);
		String page = new String(about.getAssets().open(url.substring("file:///android_asset/".length())).readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("<h3>Profiles</h3>"));
	}
}
