/*
 * Drives the profile windows under Robolectric the way a user would. Profiles are made through the
 * ProfileManager singleton, EditProfileWnd is built for a profile id, and each action editor
 * (ConfigActionWnd) is built from the start intent the profile window recorded. The helpers are
 * meant to be called in the order editWindow, openEditor, leave, savedActions, because the profile
 * is written to its file when EditProfileWnd pauses. Saved values are read back as JSON through
 * ProfileFile, and run behaviour is judged from the activities the shadow application recorded.
 */
package com.lorsaza.gphone.ap.mode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.ap.variable.EditTextWithPhraseWnd;
import com.lorsaza.gphone.ap.wnd.ScreenFlashWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.blColorBtn;

import unnamed.ActionRegistry;
import unnamed.AppShortcut;
import unnamed.BaseAction;
import unnamed.ColorPickerDialogFragment;
import unnamed.NotificationHelper;
import unnamed.OpenShortcutsAction;
import unnamed.PermissionSet;
import unnamed.Profile2;
import unnamed.ProfileFile;
import unnamed.ProfileManager;
import unnamed.ToastAction;
import unnamed.VolumeConfigFragment;

/** Every registered action kind is added, opened in its editor and run, as the profile window does it. */
@RunWith(RobolectricTestRunner.class)
public class ActionKindsTest {
	/** The kinds ConfigActionWnd shows a settings fragment for; for any other kind it closes at once. */
	private static final List<String> CONFIG_KEYS = Arrays.asList("ca", "oa", "btc", "cno", "msa", "nty", "osc", "rgm",
			"rta", "sdi", "sms", "snf", "vol", "vrm", "wlp", "sasa", "snsa", "srta");

	/**
	 * The one Robolectric application shared by every helper; its shadow records started
	 * activities and holds the granted permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test, since Robolectric resets shadow state such as granted permissions
	 * between tests.
	 */
	@Before
	public void grantAccess() {
		// What a user grants on a device: the runtime permissions and the DND policy access.
		Shadows.shadowOf(app).grantPermissions(PermissionSet.permissionNames);
		Shadows.shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
	}

	/**
	 * Builds EditProfileWnd through create, start and resume for the profile's id; the profile
	 * must already be in ProfileManager, since an unknown id makes the window finish, as
	 * EditProfileWndTest checks.
	 */
	private ActivityController<EditProfileWnd> editWindow(Profile2 p) {
		return Robolectric.buildActivity(EditProfileWnd.class,
				new Intent(app, EditProfileWnd.class).putExtra(EditProfileWnd.EXTRA_PROFILE_ID, p.id)).setup();
	}

	/** A row of the profile window opens the action's editor (the profile window stops behind it). */
	private ActivityController<ConfigActionWnd> openEditor(ActivityController<EditProfileWnd> e, int index) {
		// start only records a startActivityForResult on the profile window's shadow; nothing runs
		// until the editor is built from that recorded intent below.
		ConfigActionWnd.start(e.get(), e.get().profile.id, index);
		// The profile window is paused and stopped here, the way it goes to the background on a
		// device once the editor covers it.
		e.pause().stop();
		ActivityController<ConfigActionWnd> c = Robolectric.buildActivity(ConfigActionWnd.class,
				Shadows.shadowOf(e.get()).getNextStartedActivityForResult().intent).setup();
		// Idling the main looper runs posted work, such as fragment commits, so the editor's
		// fragment can be found by tag afterwards.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Back from the editor, in a device's order: it pauses, the profile window comes back, then the editor stops. */
	private static void leave(ActivityController<ConfigActionWnd> c, ActivityController<EditProfileWnd> e) {
		c.pause();
		// The editor's own intent is the request key and no data is passed, which is what Back
		// returns.
		Shadows.shadowOf(e.get()).receiveResult(c.get().getIntent(), Activity.RESULT_CANCELED, null);
		e.restart().start().resume();
		// The editor's changes have reached the action by the time it stops; savedActions pauses
		// the profile window only after this, so its save includes them.
		c.stop().destroy();
	}

	/**
	 * Pausing EditProfileWnd writes the profile; the file is then read back, and its at array
	 * holds one JSON object per action in list order.
	 */
	private JSONArray savedActions(ActivityController<EditProfileWnd> e) throws Exception {
		e.pause();
		return new ProfileFile(0, app, "prof_" + e.get().profile.id).load().getJSONArray("at");
	}

	@Test
	public void ringerModeAndVolumeEditsAreSaved() throws Exception {
		// Profiles come from the shared ProfileManager singleton so EditProfileWnd can find them
		// by id.
		Profile2 p = ProfileManager.SingletonHolder.INSTANCE.addNewProfile();
		// parseJson(null) on a registered prototype gives a fresh action with its defaults; rgm
		// lands at index 0 and vol at index 1, the indexes openEditor is given below.
		p.addAction(ActionRegistry.actions.get("rgm").parseJson(null));
		p.addAction(ActionRegistry.actions.get("vol").parseJson(null));
		ActivityController<EditProfileWnd> e = editWindow(p);
		ActivityController<ConfigActionWnd> c = openEditor(e, 0);
		// After this tap on the ringer editor's vibrate option, the first saved action's md field
		// must read 1.
		c.get().findViewById(R.id.vibrate).performClick();
		leave(c, e);
		// The alarm row is switched on and set to its highest volume in the row's dialog.
		c = openEditor(e, 1);
		// The editor hosts the kind's settings fragment under the tag action.
		VolumeConfigFragment vol = (VolumeConfigFragment) c.get().getSupportFragmentManager().findFragmentByTag("action");
		// The switch turns the alarm row on; the row click then shows a VolumeDialogFragment in
		// the fragment's child manager, which needs the looper idled to commit.
		vol.alarmRow.switchView.performClick();
		vol.alarmRow.rootView.performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// getDialog returns the dialog only after the commit run by the idle above.
		AlertDialog dlg = (AlertDialog) ((VolumeConfigFragment.VolumeDialogFragment) vol.getChildFragmentManager().findFragmentByTag("SetVolDlgFrg")).getDialog();
		// The top of the range comes from the shadow AudioManager rather than a fixed number, so
		// the assertion follows whatever maximum it reports.
		int max = app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_ALARM);
		((com.appyvet.rangebar.RangeBar) dlg.findViewById(R.id.vol_bar)).setSeekPinByValue(max);
		// OK hands the pin value back to the alarm row; the idle lets the dialog's dismissal run
		// before the editor is left.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		leave(c, e);
		JSONArray saved = savedActions(e);
		// Index 0 is the ringer action; index 1 is the volume action, whose vl object stores the
		// alarm level under a.
		assertEquals(1, saved.getJSONObject(0).getInt("md"));
		assertEquals(max, saved.getJSONObject(1).getJSONObject("vl").getInt("a"));
	}

	@Test
	public void screenFlashEditorTakesACountAndAColourAndItsTestFlashes() throws Exception {
		// With the overlay permission on, both the test button and the profile run start
		// ScreenFlashWnd.
		ShadowSettings.setCanDrawOverlays(true);
		Profile2 p = ProfileManager.SingletonHolder.INSTANCE.addNewProfile();
		p.addAction(ActionRegistry.actions.get("snf").parseJson(null));
		ActivityController<EditProfileWnd> e = editWindow(p);
		ActivityController<ConfigActionWnd> c = openEditor(e, 0);
		View editor = c.get().getSupportFragmentManager().findFragmentByTag("action").getView();
		String shown = com.lorsaza.gphone.ap.main.Screen.texts(editor);
		// Screen.texts gathers every TextView's text, so this checks the labels the editor shows,
		// with the whole text as the failure message.
		assertTrue(shown, shown.contains("Repeat until stopped") && shown.contains("Test"));
		((Spinner) editor.findViewById(R.id.flash_count)).setSelection(4);
		// The colour button opens ColorPickerDialogFragment in the activity's fragment manager
		// under the tag color_picker.
		editor.findViewById(R.id.color).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ColorPickerDialogFragment picker = (ColorPickerDialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("color_picker");
		// Six hex digits give an opaque colour: 0000FF becomes 0xFF0000FF on the button, so the
		// picker fills in the alpha byte.
		picker.hexInput.setText("0000FF");
		((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF0000FF, ((blColorBtn) editor.findViewById(R.id.color)).color);
		// The test button flashes the screen with what the editor shows.
		while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
		// The loop above drains the starts recorded so far, so the next intent read is the one
		// this click started.
		editor.findViewById(R.id.test).performClick();
		Intent test = Shadows.shadowOf(app).getNextStartedActivity();
		ScreenFlashWnd flash = Robolectric.buildActivity(ScreenFlashWnd.class, test).setup().get();
		// The flash window keeps its state in the static flashes list; index 0 is its entry
		// because no other flash has run in this test.
		ScreenFlashWnd.FlashState state = (ScreenFlashWnd.FlashState) ScreenFlashWnd.flashes.get(0);
		assertEquals(0xFF0000FF, state.color);
		// Spinner position 4 comes out as a count of 5, here in the f extra and below in the saved
		// fc field.
		assertEquals(5, test.getIntExtra("f", 0));
		flash.finish();
		leave(c, e);
		JSONObject saved = savedActions(e).getJSONObject(0);
		assertEquals(5, saved.getInt("fc"));
		// 0xFF0000FF is a negative int in Java, so the colour is stored and compared as a signed
		// int.
		assertEquals(0xFF0000FF, saved.getInt("cl"));
		// The saved profile runs the flash with them.
		p.runActions((CoreApp) app, 0);
		// runActions starts ScreenFlashWnd with the saved count in f and the colour in c.
		Intent run = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenFlashWnd.class.getName(), run.getComponent().getClassName());
		assertEquals(5, run.getIntExtra("f", 0));
		assertEquals(0xFF0000FF, run.getIntExtra("c", 0));
	}

	@Test
	public void eachKindIsAddedConfiguredAndRun() throws Exception {
		// Added in AddActionsWnd: every row is tapped and OK pressed; the kinds this device can run are checkable.
		Profile2 p = ProfileManager.SingletonHolder.INSTANCE.addNewProfile();
		// 56 kinds are registered; the same count must show in the add list and, at the end, in
		// the profile.
		assertEquals(56, ActionRegistry.actions.size());
		AddActionsWnd add = Robolectric.buildActivity(AddActionsWnd.class,
				new Intent(app, AddActionsWnd.class).putExtra(AddActionsWnd.pidExtra, p.id)).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AddActionsWnd.ActionListFragment list = add.actionsFragment;
		assertEquals(56, list.adapter.getCount());
		TreeSet<String> runnable = new TreeSet<>();
		// isRunnable is read before the click, so runnable ends up as the set of kinds the list
		// should let the user check.
		for (int i = 0; i < list.adapter.getCount(); i++) {
			if (list.actions.get(i).isRunnable()) runnable.add(list.actions.get(i).getKey());
			// Every row is clicked once; OK must then add exactly the runnable kinds, no more.
			list.onListItemClick(list.getListView(), null, i, i);
		}
		add.okButton.performClick();
		TreeSet<String> added = new TreeSet<>();
		for (BaseAction a : p.actionList) added.add(a.getKey());
		assertEquals(runnable, added);
		// These six kinds must count as runnable under Robolectric with the grants made before
		// each test.
		assertTrue(added.toString(), added.containsAll(Arrays.asList("vol", "bns", "tos", "rgm", "rta", "snf")));
		// The other kinds are made as the window makes them: the registered prototype parses null.
		BaseAction pause = p.findAction("pas");
		p.actionList.remove(pause);
		// Iterating a TreeSet copy adds the missing kinds in sorted key order.
		for (String key : new TreeSet<>(ActionRegistry.actions.keySet())) {
			if (!added.contains(key)) p.addAction(ActionRegistry.actions.get(key).parseJson(null));
		}
		p.addAction(pause != null ? pause : ActionRegistry.actions.get("pas").parseJson(null));
		for (BaseAction a : p.actionList) {
			JSONObject json = a.toJson();
			assertEquals(a.getKey(), json.getString("t"));
			// fromJson must rebuild an action whose JSON text is identical, so toJson has to give
			// the same fields and values every time.
			assertEquals(json.toString(), BaseAction.fromJson(json).toJson().toString());
		}
		assertEquals(56, p.actionList.size());

		EditProfileWnd edit = editWindow(p).get();
		List<String> configured = new ArrayList<>();
		for (int i = 0; i < p.actionList.size(); i++) {
			BaseAction a = p.actionList.get(i);
			ConfigActionWnd.start(edit, p.id, i);
			ShadowActivity.IntentForResult next = Shadows.shadowOf(edit).getNextStartedActivityForResult();
			// The profile window must start every editor with request code 500.
			assertEquals(500, next.requestCode);
			ActivityController<ConfigActionWnd> c = Robolectric.buildActivity(ConfigActionWnd.class, next.intent).setup();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			ConfigActionWnd w = c.get();
			// A finishing window had no settings fragment for this kind; those are skipped, and
			// only the others go into configured.
			if (w.isFinishing()) continue;
			assertNotNull(a.getKey(), w.getSupportFragmentManager().findFragmentByTag("action"));
			// Cleared so the check below sees the dirty flag set by this editor alone.
			p.dirty = false;
			c.pause().stop().destroy();
			// The window edits the profile's own action, and leaving it marks the profile for saving.
			assertTrue(a.getKey(), w.action == p.actionList.get(i) && p.dirty);
			configured.add(a.getKey());
		}
		// The sets compare without order: the kinds that showed an editor must be exactly
		// CONFIG_KEYS, no more and no fewer.
		assertEquals(new TreeSet<>(CONFIG_KEYS), new TreeSet<>(configured));

		// Each action's execute (isEnabled) runs through runActions without throwing; the pause ends the run.
		// With the overlay permission granted, the screen flash and open-screen actions start their windows.
		ShadowSettings.setCanDrawOverlays(true);
		// Drains earlier starts so only the windows started by runActions are built below.
		while (Shadows.shadowOf(app).getNextStartedActivity() != null) { }
		// failed must stay below size - 1; with 56 actions at most 54 may fail, so at least two
		// must succeed.
		int failed = p.runActions((CoreApp) app, 0);
		assertTrue(failed + " failed", failed < p.actionList.size() - 1);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		List<String> windows = new ArrayList<>();
		for (Intent in; (in = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
			// An intent with no component names no class, so it cannot be built into an activity
			// here.
			if (in.getComponent() == null) continue;
			// Each window is built from its intent through create, start and resume, which runs
			// its start-up code.
			Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup();
			// getShortClassName keeps the full name when the class is not under the component's
			// package, which is why full names are expected below.
			windows.add(in.getComponent().getShortClassName());
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(windows.toString(), windows.containsAll(Arrays.asList(
				"com.lorsaza.gphone.ap.wnd.ScreenFlashWnd", "com.lorsaza.gphone.ap.wnd.OpenScreenDummyWnd")));
	}

	@Test
	public void tappingAnActionRowOpensItsEditor() {
		Profile2 p = ProfileManager.SingletonHolder.INSTANCE.addNewProfile();
		p.addAction(ActionRegistry.actions.get("vol").parseJson(null));
		p.addAction(ActionRegistry.actions.get("tos").parseJson(null));
		ActivityController<EditProfileWnd> ctl = editWindow(p);
		EditProfileWnd edit = ctl.get();
		// Header rows come first in the ListView, so the position given to onItemClick is the
		// adapter index plus the header count; with one header, action 0 is position 1.
		int headers = edit.actionsList.getHeaderViewsCount();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[2];
		for (int i = 0; i < 2; i++) {
			// getView builds the row the list would show, passed as the clicked view.
			View row = edit.adapter.getView(i, null, edit.actionsList);
			edit.onItemClick(edit.actionsList, row, i + headers, i);
			started[i] = Shadows.shadowOf(edit).getNextStartedActivityForResult();
		}
		ShadowActivity.IntentForResult config = started[0], text = started[1];
		assertEquals(ConfigActionWnd.class.getName(), config.intent.getComponent().getClassName());
		assertEquals(p.id, config.intent.getLongExtra(ConfigActionWnd.pidExtra, 0));
		assertEquals(0, config.intent.getIntExtra(ConfigActionWnd.actionIndexExtra, -1));
		// The toast text goes to the text editor, whose answer the toast action takes by its row code.
		assertEquals(EditTextWithPhraseWnd.class.getName(), text.intent.getComponent().getClassName());
		// The code joins the action's key and its index with @: tos at index 1 gives tos@1.
		assertEquals("tos@1", text.intent.getStringExtra("cd"));
		// The profile window is stopped before the result arrives and resumed after it, the order
		// a device uses when the text editor closes.
		ctl.pause().stop();
		// The reply carries the same cd code and the new text under txt.
		Shadows.shadowOf(edit).receiveResult(text.intent, Activity.RESULT_OK,
				new Intent().putExtra("cd", "tos@1").putExtra("txt", "Meeting starts"));
		ctl.restart().start().resume();
		assertEquals("Meeting starts", ((ToastAction) p.actionList.get(1)).message);
	}

	@Test
	public void dndPrioritySettingsComeBackAsTheyWentIn() {
		// Five priority categories are ORed into one mask; the window must hand back exactly these
		// bits.
		int mask = NotificationManager.Policy.PRIORITY_CATEGORY_CALLS | NotificationManager.Policy.PRIORITY_CATEGORY_REPEAT_CALLERS
				| NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES | NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS
				| NotificationManager.Policy.PRIORITY_CATEGORY_CONVERSATIONS;
		// Each extra, .v included, gets a value other than -1, so the -1 defaults below show any
		// extra the window drops.
		Intent in = new Intent(app, EditDndSettingsWnd.class).putExtra(EditDndSettingsWnd.EXTRA_GROUP, mask)
				.putExtra(EditDndSettingsWnd.EXTRA_CALL, 1).putExtra(EditDndSettingsWnd.EXTRA_MESSAGE, 2)
				.putExtra(EditDndSettingsWnd.EXTRA_SOUND, 0).putExtra(".v", 2);
		EditDndSettingsWnd w = Robolectric.buildActivity(EditDndSettingsWnd.class, in).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Finishing without touching any control must still return RESULT_OK with every value
		// unchanged.
		w.finish();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(w).getResultCode());
		Intent r = Shadows.shadowOf(w).getResultIntent();
		assertEquals(mask, r.getIntExtra(EditDndSettingsWnd.EXTRA_GROUP, -1));
		assertEquals(1, r.getIntExtra(EditDndSettingsWnd.EXTRA_CALL, -1));
		assertEquals(2, r.getIntExtra(EditDndSettingsWnd.EXTRA_MESSAGE, -1));
		assertEquals(0, r.getIntExtra(EditDndSettingsWnd.EXTRA_SOUND, -1));
		assertEquals(2, r.getIntExtra(".v", -1));

		// The custom "block notifications" flags, edited in their own window, come back the same way.
		int flags = NotificationHelper.FlagChecker.requiredFlags[1] | NotificationHelper.FlagChecker.requiredFlags[5];
		// Two entries of requiredFlags ORed together make a custom choice; the window must return
		// the same bits under resultExtra.
		EditDndBlockNotyWnd b = Robolectric.buildActivity(EditDndBlockNotyWnd.class, new Intent(app, EditDndBlockNotyWnd.class)
				.putExtra(EditDndBlockNotyWnd.resultExtra, flags)).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		b.finish();
		assertEquals(flags, Shadows.shadowOf(b).getResultIntent().getIntExtra(EditDndBlockNotyWnd.resultExtra, -1));
	}

	@Test
	public void dndBlockNotyOpenedOnMuteLocksTheCustomBoxes() {
		// No flags open on "mute": the custom boxes stay locked until custom is chosen.
		EditDndBlockNotyWnd b = Robolectric.buildActivity(EditDndBlockNotyWnd.class, new Intent(app, EditDndBlockNotyWnd.class)
				.putExtra(EditDndBlockNotyWnd.resultExtra, 0)).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(b.findViewById(R.id.scr_on_badge).isEnabled());
	}

	@Test
	public void shortcutsActionFailsWhenAShortcutsAppIsGone() {
		AppShortcut home = new AppShortcut(new Intent(app, MainWnd.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				"Home", null, app.getPackageName(), MainWnd.class.getName());
		// Nothing is installed under com.gone, so this shortcut cannot be opened.
		AppShortcut gone = new AppShortcut(new Intent(Intent.ACTION_MAIN).setPackage("com.gone"), "Gone", null, "com.gone", "com.gone.Main");
		// isEnabled runs the action: it must return false because one shortcut fails, yet the home
		// shortcut is still started, as the next line checks.
		assertFalse(new OpenShortcutsAction(new ArrayList<>(Arrays.asList(home, gone))).isEnabled());
		assertEquals(MainWnd.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
