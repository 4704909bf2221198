/*
 * Takes a new profile from MainWnd's add button through EditProfileWnd and AddActionsWnd and back,
 * handing each window's result to the one that started it with receiveResult. Each test first
 * calls installAsOnADevice so the app is in its installed, set-up state before MainWnd is built.
 * The result is then checked two ways: through the profile's file read by ProfileFile, and through
 * the row text MainWnd's profile list draws, read with Screen.texts.
 */
package com.lorsaza.gphone.ap.mode.ui;

import com.lorsaza.gphone.ap.main.Screen;

import com.lorsaza.gphone.ap.main.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.BaseAction;
import unnamed.Profile2;
import unnamed.ProfileFile;
import unnamed.ProfileListFragment;
import unnamed.ProfileManager;

/** A profile is made from MainWnd's add button in EditProfileWnd, with kinds picked in AddActionsWnd. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileWndTest {
	/**
	 * The app signed and set up, as installed on a device (Installed), and the
	 * Wi-Fi add-on app installed: on Android 10+ it is what switches Wi-Fi for the app.
	 */
	public static void installAsOnADevice() {
		Installed.signed();
		Installed.setUpDone();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo addon = new PackageInfo();
		// Only the package name is set; the shadow package manager then lists it among the
		// installed packages.
		addon.packageName = "com.lorsaza.gphone.aprofile.addon.WiFiSettings";
		Shadows.shadowOf(app.getPackageManager()).installPackage(addon);
	}

	/** Taps MainWnd's add button and opens the editor with the intent it started. */
	private static ActivityController<EditProfileWnd> openNewProfile(MainWnd main) {
		main.findViewById(R.id.add).performClick();
		// The add button starts the editor for a result, and the recorded intent carries the
		// profile id MainWnd chose.
		Intent intent = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(EditProfileWnd.class, intent).setup();
	}

	@Test
	public void profileMadeFromMainWndIsSavedWithItsActionsAndListed() throws Exception {
		installAsOnADevice();
		ActivityController<MainWnd> mc = Robolectric.buildActivity(MainWnd.class).setup();
		MainWnd main = mc.get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ActivityController<EditProfileWnd> ec = openNewProfile(main);
		// MainWnd goes to the background while the editor is open, as it would on a device.
		mc.pause().stop();
		EditProfileWnd edit = ec.get();
		// The spaces at both ends must be trimmed, so the name is saved as Quiet work.
		edit.nameField.editText.setText("  Quiet work ");

		edit.findViewById(R.id.add).performClick();
		Intent addIntent = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
		AddActionsWnd add = Robolectric.buildActivity(AddActionsWnd.class, addIntent).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AddActionsWnd.ActionListFragment list = add.actionsFragment;
		// Space-separated kind keys picked in the add list; each must show up in the saved at
		// array.
		String keys = "wfs rgm vol bns tos";
		for (int i = 0; i < list.adapter.getCount(); i++) {
			if (java.util.Arrays.asList(keys.split(" ")).contains(((BaseAction) list.adapter.getItem(i)).getKey())) {
				// performItemClick goes through the ListView's own click path, unlike the direct
				// onListItemClick calls in ActionKindsTest.
				Shadows.shadowOf(list.listView).performItemClick(i);
			}
		}
		add.okButton.performClick();
		// AddActionsWnd's result is handed to the editor directly; afterwards the adapter must
		// hold the five picked kinds.
		Shadows.shadowOf(edit).receiveResult(addIntent, Shadows.shadowOf(add).getResultCode(), Shadows.shadowOf(add).getResultIntent());
		assertEquals(5, edit.adapter.getCount());

		// Pausing the editor saves the profile to its file before MainWnd receives the result.
		ec.pause().stop();
		Shadows.shadowOf(main).receiveResult(edit.getIntent(), Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
		mc.restart().resume();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// Saved under the trimmed name in the profile's file, with every picked kind.
		Profile2 profile = ProfileManager.SingletonHolder.INSTANCE.findProfileByName("Quiet work");
		JSONObject saved = new ProfileFile(0, edit, "prof_" + profile.id).load();
		assertEquals("Quiet work", saved.getString("nm"));
		JSONArray actions = saved.getJSONArray("at");
		StringBuilder savedKeys = new StringBuilder();
		for (int i = 0; i < actions.length(); i++) savedKeys.append(actions.getJSONObject(i).getString("t")).append(' ');
		// contains on a space-joined string checks only that each key is present, not its order or
		// count.
		for (String key : keys.split(" ")) assertTrue(savedKeys.toString(), savedKeys.toString().contains(key));
		// MainWnd's profile list shows it, as a row of its own.
		ProfileListFragment profiles = (ProfileListFragment) main.pagerAdapter.primaryFragment;
		// scrollToPosition and a second of idle time let the list bind the profile's row before
		// its text is read.
		profiles.list.scrollToPosition(profiles.adapter.items.indexOf(profile));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String shown = Screen.texts(profiles.list);
		// The trailing newline from Screen.texts means some TextView's text must end with the
		// name.
		assertTrue(shown, shown.contains("Quiet work\n"));
	}

	@Test
	public void blankNameIsSavedAsNoNameAndUnknownProfileClosesTheEditor() throws Exception {
		installAsOnADevice();
		MainWnd main = Robolectric.buildActivity(MainWnd.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ActivityController<EditProfileWnd> ec = openNewProfile(main);
		EditProfileWnd edit = ec.get();
		// The name is blank once trimmed, so pausing must store the no_name string, both in the
		// profile and in its file.
		edit.nameField.editText.setText("   ");
		ec.pause();
		String noName = edit.getString(R.string.no_name);
		assertEquals(noName, edit.profile.name);
		assertEquals(noName, new ProfileFile(0, edit, "prof_" + edit.profile.id).load().getString("nm"));

		// An id that no profile has makes EditProfileWnd finish during create; the next line shows
		// the same for an intent with no id at all.
		Intent unknown = new Intent(main, EditProfileWnd.class).putExtra(EditProfileWnd.EXTRA_PROFILE_ID, 999999L);
		assertTrue(Robolectric.buildActivity(EditProfileWnd.class, unknown).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(EditProfileWnd.class, new Intent(main, EditProfileWnd.class)).create().get().isFinishing());
	}
}
