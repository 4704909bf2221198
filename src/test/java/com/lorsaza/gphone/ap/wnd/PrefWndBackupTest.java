package com.lorsaza.gphone.ap.wnd;

import com.lorsaza.gphone.ap.main.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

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

import com.lorsaza.gphone.ap.io.LocalStorageBackupAgentSrvc;

import java.io.File;

import unnamed.FileUtils;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.RuleManager;

/** A backup to a picked folder and a restore from it, through PrefWnd's backup screen (its own JVM: the managers are singletons). */
// A tall screen, so that the settings list lays out all its rows.
@Config(qualifiers = "h4000dp")
@RunWith(RobolectricTestRunner.class)
public class PrefWndBackupTest {
	/** Runs the service the window started, as the system would. */
	private static void runStartedService() {
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		Robolectric.buildService(LocalStorageBackupAgentSrvc.class, started).create().startCommand(0, 1);
		PrefWndTest.idle();
	}

	private static AlertDialog restoreDialog(PrefWnd wnd) {
		return (AlertDialog) ((DialogFragment) wnd.getSupportFragmentManager().findFragmentByTag("igk")).getDialog();
	}

	/** Opens the settings on the storage backup screen, with storage mounted. */
	private static ActivityController<PrefWnd> openBackupScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PrefWnd.class).putExtra(PrefWnd.PREF_EXTRA_KEY, 2);
		ActivityController<PrefWnd> ctl = Robolectric.buildActivity(PrefWnd.class, open).setup();
		PrefWndTest.idle();
		PrefWndTest.click(ctl.get(), "Back up to storage");
		return ctl;
	}

	/** Opens the restore entry's list of backups and returns its rows. */
	private static String restoreList(PrefWnd wnd) {
		PrefWndTest.click(wnd, "Restore");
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
		Profile2 b = pm.createProfile(0);
		b.setName("Backed B");
		b.save();
		Profile rule = rm.createRule(0, false, false);
		rule.name = "Backed rule";
		rule.dirty = true;
		rule.saveIfDirty();
		PrefWndTest.settle();

		ActivityController<PrefWnd> ctl = openBackupScreen();
		PrefWnd wnd = ctl.get();
		// The folder comes from the system's tree picker.
		PrefWndTest.click(wnd, "Backup folder");
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
		folder.mkdirs();
		Intent picked = Shadows.shadowOf(wnd).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picked.getAction());
		ctl.pause();
		Shadows.shadowOf(wnd).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		ctl.resume();
		PrefWndTest.idle();

		// The empty folder offers no backup, only the file chooser.
		assertEquals("Choose a file…\n", restoreList(wnd));
		restoreDialog(wnd).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		PrefWndTest.idle();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		PrefWndTest.click(wnd, "Back up now");
		runStartedService();
		String[] backups = folder.list();
		assertEquals(1, backups.length);
		String shown = Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("Backed up to " + backups[0]));

		rm.deleteRule(rule);
		pm.deleteProfile(a);
		pm.deleteProfile(b);
		assertNull(new ProfileManager().findProfileByName("Backed A"));

		assertEquals(backups[0] + "\nChoose a file…\n", restoreList(wnd));
		ListView list = restoreDialog(wnd).getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		PrefWndTest.idle();
		runStartedService();
		// After the restart the managers load what the restore put back.
		ProfileManager reloaded = new ProfileManager();
		assertNotNull(reloaded.findProfileByName("Backed A"));
		assertNotNull(reloaded.findProfileByName("Backed B"));
		assertNotNull(new RuleManager().getRuleById(rule.id));
	}

	@Test
	public void backupScreenLeftForTheFolderPickerStillReportsTheBackup() {
		ActivityController<PrefWnd> ctl = openBackupScreen();
		PrefWnd wnd = ctl.get();
		PrefWndTest.click(wnd, "Backup folder");
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked");
		folder.mkdirs();
		Intent picked = Shadows.shadowOf(wnd).getNextStartedActivityForResult().intent;
		// The picker covers the screen, which stops; the screen starts again when the picker returns.
		ctl.pause().stop();
		Shadows.shadowOf(wnd).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		ctl.restart().start().resume();
		PrefWndTest.idle();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		PrefWndTest.click(wnd, "Back up now");
		runStartedService();
		String shown = Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("Backed up to " + folder.list()[0]));
	}

	/** A leftover restore folder holding a file that can't be deleted (say, by its permissions) is wiped as far as it goes, and the wipe ends. */
	@Test
	public void restoreTempFolderWipeEndsWhenAFileWontDelete() throws Exception {
		File tmp = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".bl_restore_tmp");
		tmp.mkdirs();
		final File stuck = new File(tmp, "stuck") {
			@Override public boolean delete() { return false; }
		};
		File leftover = new File(tmp.getPath()) {
			@Override public File[] listFiles() { return new File[] {stuck}; }
		};
		Thread wipe = new Thread(() -> FileUtils.deleteRecursively(leftover));
		wipe.setDaemon(true);
		wipe.start();
		wipe.join(10000);
		assertFalse(wipe.isAlive());
	}
}
