/*
 * Walks rule editing through the real chain of windows: MainWnd's rules tab, EditRuleWnd, and the
 * condition, trigger, expression and sub-editor windows. Each window is built from the intent its
 * parent started, and its result is fed back with back(). Lifecycles are stepped by hand in device
 * order: the parent pauses, the child is built, and the parent gets the result and resumes. The
 * order matters because the rule window saves the rule when it pauses, and savedRule() reads the
 * rule's file after such a pause. Several editors receive their intent through a Parcel round
 * trip, so only what survives parcelling reaches them.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import com.lorsaza.gphone.ap.main.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.lorsaza.gphone.ap.main.Installed;
import com.lorsaza.gphone.ap.main.MainWnd;
import com.lorsaza.gphone.ap.srvc.ConditionEventsTest;
import com.lorsaza.gphone.ap.trigger.condition.BatteryLevelCond;
import com.lorsaza.gphone.ap.trigger.condition.CalendarEventCond;
import com.lorsaza.gphone.ap.trigger.condition.ProfileStateCond;
import com.lorsaza.gphone.ap.trigger.condition.RuleStateCond;
import com.lorsaza.gphone.ap.trigger.condition.SunriseCond;
import com.lorsaza.gphone.ap.trigger.condition.TimeSchedulerCond;
import com.lorsaza.gphone.ap.wnd.NfcTag.AddNfcTagWnd;
import com.lorsaza.gphone.aprofile.R;

import unnamed.CalendarQueries;
import unnamed.ConditionBase;
import unnamed.NfcHelper;
import unnamed.NfcTagCondition;
import unnamed.Profile;
import unnamed.ProfileFile;
import unnamed.RuleManager;
import unnamed.TimeFormat;
import unnamed.MyActivityCond;

/** Editing a rule from MainWnd's rules tab; the expression editor. */
@RunWith(RobolectricTestRunner.class)
public class EditRuleWndTest {
	/**
	 * The one application every window, the rule file reader and the shadows share.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Posted UI work runs only when the paused main looper is drained, so most steps are followed
	 * by this call.
	 */
	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next activity start recorded on from, which consumes it, so a second call sees the
	 * start after it. The helper checks that the start targets cls and builds cls from that same
	 * intent, so its extras arrive exactly as sent.
	 */
	private <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The sub-window closed: its result reaches the host, which resumes. */
	private static void back(ActivityController<?> host, Activity sub) {
		// getNextStartedActivityForResult consumes the host's pending for-result start and pairs
		// its intent with the sub-window's result code and data. receiveResult delivers them to
		// the host, and the resume lets the host refresh from the result as it would on a device.
		Shadows.shadowOf(host.get()).receiveResult(Shadows.shadowOf(host.get()).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(sub).getResultCode(), Shadows.shadowOf(sub).getResultIntent());
		host.resume();
		idle();
	}

	/** The rule window's condition row k opens its editor. */
	private ActivityController<ConfigConditionWnd> openCondition(ActivityController<EditRuleWnd> ec, int k) {
		// Under Robolectric a ListView has no size and no row views until it is laid out. Adding
		// the header count to k makes k count conditions rather than header rows.
		ec.get().conditionsList.layout(0, 0, 1080, 1920);
		Shadows.shadowOf(ec.get().conditionsList).performItemClick(ec.get().conditionsList.getHeaderViewsCount() + k);
		// The rule window is paused and stopped before the editor exists, as when the editor
		// covers it.
		ec.pause().stop();
		ActivityController<ConfigConditionWnd> cc = next(ec.get(), ConfigConditionWnd.class);
		idle();
		return cc;
	}

	/** Back as on a device: the editor pauses, the rule window comes back, the editor stops. */
	private static void closeCondition(ActivityController<EditRuleWnd> ec, ActivityController<ConfigConditionWnd> cc) {
		cc.pause();
		ec.restart();
		back(ec, cc.get());
		// The editor is stopped and destroyed only after the rule window has its result and has
		// resumed.
		cc.stop().destroy();
	}

	/** The rule window pauses, which saves the rule; the rule as its file holds it. */
	private Profile savedRule(ActivityController<EditRuleWnd> ec, Profile rule) {
		ec.pause();
		// The rule is rebuilt from its stored JSON, not read from the in-memory object, so a
		// change that never reached the file fails the caller's assertions.
		return Profile.fromJson(rule.id, new ProfileFile(0, app, Profile.ruleTag(rule.id)).load());
	}

	@Test
	public void ruleIsMadeInTheEditorSavedAndListed() {
		// the time window needs exact alarms ("Alarms & reminders"); the user has allowed them
		org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
		Installed.signed();
		Installed.setUpDone();
		// the rules tab, as a rule's notification opens it
		Intent main = new Intent(app, MainWnd.class).putExtra(MainWnd.EXTRA_MODE, 2);
		ActivityController<MainWnd> mc = Robolectric.buildActivity(MainWnd.class, main).setup();
		idle();
		mc.get().findViewById(R.id.add).performClick();
		idle();
		// The add button on the rules tab is expected to start EditRuleWnd for a new rule.
		ActivityController<EditRuleWnd> ec = next(mc.get(), EditRuleWnd.class);
		EditRuleWnd edit = ec.get();
		idle();
		// conditions: battery level and a time window
		edit.findViewById(R.id.add).performClick();
		ec.pause();
		ActivityController<AddConditionsWnd> ac = next(edit, AddConditionsWnd.class);
		AddConditionsWnd add = ac.get();
		idle();
		AddConditionsWnd.ConditionsListFragment frag = add.conditionsFragment;
		ListView list = frag.getListView();
		// The outer loop over type tags fixes the order of the clicks; later assertions expect
		// conds 0 to be the battery condition and conds 1 the time window, in that order. The
		// inner loop clicks every list entry whose tag matches.
		for (String tag : new String[] {"btl", "scd"}) {
			for (int i = 0; i < frag.conditions.size(); i++) {
				if (frag.conditions.get(i).getTypeTag().equals(tag)) frag.onListItemClick(list, null, i, i);
			}
		}
		add.findViewById(R.id.ok).performClick();
		back(ec, add);
		// a trigger
		edit.findViewById(R.id.triggers).performClick();
		ec.pause();
		ActivityController<EditTriggersWnd> tc = next(edit, EditTriggersWnd.class);
		tc.get().findViewById(R.id.add).performClick();
		tc.pause();
		ActivityController<AddTriggersWnd> atc = next(tc.get(), AddTriggersWnd.class);
		idle();
		AddTriggersWnd.TriggersListFragment tf = atc.get().triggersFragment;
		// The first entry in the trigger list is taken; the test only checks that one trigger is
		// saved and how it is described.
		tf.onListItemClick(tf.getListView(), null, 0, 0);
		atc.get().findViewById(R.id.ok).performClick();
		back(tc, atc.get());
		// The triggers window is destroyed before its result is handed to the rule window,
		// matching the order closeCondition uses.
		tc.pause().stop().destroy();
		back(ec, tc.get());
		// the battery condition's editor: below 20 %
		edit.conditionsList.layout(0, 0, 1080, 1920);
		// Position 1, with one header row above the conditions, is the battery condition, the
		// first one added.
		Shadows.shadowOf(edit.conditionsList).performItemClick(1);
		ec.pause();
		ActivityController<ConfigConditionWnd> cc = next(edit, ConfigConditionWnd.class);
		idle();
		unnamed.BatteryLevelListFrg frg = (unnamed.BatteryLevelListFrg) cc.get().getSupportFragmentManager().findFragmentByTag("cond");
		ListView ranges = frg.getView().findViewById(R.id.list);
		ranges.layout(0, 0, 1080, 1920);
		// The first range row opens a dialog with a range bar; setting its pins to 0 and 20 and
		// confirming stores the range whose high end is read back as 20.
		Shadows.shadowOf(ranges).performItemClick(0);
		idle();
		AlertDialog rangeDlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((com.appyvet.rangebar.RangeBar) rangeDlg.findViewById(R.id.battery_level_bar)).setRangePinsByValue(0, 20);
		rangeDlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		cc.pause().stop().destroy();
		back(ec, cc.get());
		// target profile
		edit.findViewById(R.id.start_profile).performClick();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dlg.getListView();
		// Rows are matched by their text, not by index, so the order of profiles in the dialog
		// does not matter; the loop does not stop at the first match.
		for (int i = 0; i < items.getCount(); i++) {
			if ("Meeting".equals(items.getItemAtPosition(i))) Shadows.shadowOf(items).performItemClick(i);
		}
		edit.nameEdit.setText("Low battery at night");
		// Destroying the rule window is the last step before the checks: the rule is then expected
		// in RuleManager's list, in its file with every edit, and on MainWnd's rules tab.
		ec.pause().stop().destroy();
		idle();
		Profile rule = edit.rule;
		assertEquals(2, rule.conds.size());
		assertEquals("Meeting", rule.getStartProfile().name);
		assertTrue(RuleManager.ProfileRegistryHolder.INSTANCE.getRules().contains(rule));
		Profile saved = Profile.fromJson(rule.id, new ProfileFile(0, app, Profile.ruleTag(rule.id)).load());
		assertEquals("Low battery at night", saved.name);
		assertEquals(20, ((BatteryLevelCond) saved.conds.get(0)).ranges.get(0).high);
		assertEquals("scd", saved.conds.get(1).getTypeTag());
		assertEquals(rule.profileStart, saved.profileStart);
		assertEquals(1, saved.triggers.size());
		// The summary under the triggers button is expected to be the saved trigger's own
		// description.
		assertEquals(saved.triggers.get(0).getDescription(), edit.triggersSummary.getText().toString());
		String shown = Screen.texts(mc.get().getWindow().getDecorView());
		assertTrue(shown, shown.contains("Low battery at night"));
	}

	/** Kinds that need filling in are ticked in the add list; the rule isn't enabled while the NFC condition has no tag. */
	@Test
	public void nfcTagAndOperatorAreTickedAndAnUnfilledRuleStaysOff() {
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
		NfcHelper.nfcSupported = null; // asked afresh, as on a device with NFC
		Shadows.shadowOf(app).grantPermissions("android.permission.NFC", "android.permission.READ_PHONE_STATE");
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		// EXTRA_ENABLE asks for the rule to be enabled; the end of the test expects it to stay off
		// because its conditions are not filled in.
		Intent intent = new Intent(app, EditRuleWnd.class).putExtra(EditRuleWnd.TAG, rule.id).putExtra(EditRuleWnd.EXTRA_ENABLE, true);
		ActivityController<EditRuleWnd> ec = Robolectric.buildActivity(EditRuleWnd.class, intent).setup();
		EditRuleWnd edit = ec.get();
		idle();
		edit.findViewById(R.id.add).performClick();
		ec.pause();
		ActivityController<AddConditionsWnd> ac = next(edit, AddConditionsWnd.class);
		idle();
		AddConditionsWnd.ConditionsListFragment frag = ac.get().conditionsFragment;
		// "nfct" is the NFC-tag kind and "monc" the one the test later treats as
		// OperatorNameCondition.
		for (String tag : new String[] {"nfct", "monc"}) {
			for (int i = 0; i < frag.conditions.size(); i++) {
				if (frag.conditions.get(i).getTypeTag().equals(tag)) frag.onListItemClick(frag.getListView(), null, i, i);
			}
		}
		ac.get().findViewById(R.id.ok).performClick();
		back(ec, ac.get());
		assertEquals(2, rule.conds.size());
		edit.conditionsList.layout(0, 0, 1080, 1920);
		String shown = Screen.texts(edit.conditionsList);
		// Each added condition's title must appear among the texts of the laid-out list.
		for (ConditionBase c : rule.conds) assertTrue(shown, shown.contains(c.getTitle()));
		edit.findViewById(R.id.start_profile).performClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if ("Do nothing".equals(items.getItemAtPosition(i))) Shadows.shadowOf(items).performItemClick(i);
		}
		// finish() is called before the lifecycle steps, so the window pauses and stops on its way
		// out.
		edit.finish();
		ec.pause().stop().destroy();
		assertFalse(rule.enabled);
		// filled in, the same rule is complete
		for (ConditionBase c : rule.conds) {
			// A tag list, here an empty one, and one operator name are what the test expects
			// isSetupComplete to require.
			if (c instanceof NfcTagCondition) ((NfcTagCondition) c).tags = new java.util.ArrayList<>();
			else ((unnamed.OperatorNameCondition) c).names = new java.util.ArrayList<>(java.util.List.of("Vodafone"));
		}
		assertTrue(rule.isSetupComplete());
	}

	@Test
	public void expressionEditorRefusesAMalformedExpressionAndSavesAValidOne() {
		RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
		Profile rule = rm.createRule(0, false, false);
		// Each kind is built with its defaults by passing null JSON to its ConditionRegistry
		// entry; the three conditions are named c1, c2 and c3 in the expression editor.
		for (String tag : new String[] {"btl", "scd", "tec"}) rule.addCond(unnamed.ConditionRegistry.types.get(tag).fromJson(null));
		Intent intent = new Intent(app, EditRuleWnd.class).putExtra(EditRuleWnd.TAG, rule.id);
		EditRuleWnd edit = Robolectric.buildActivity(EditRuleWnd.class, intent).setup().get();
		idle();
		edit.findViewById(R.id.expression).performClick();
		ActivityController<EditExprForRulesWnd> xc = next(edit, EditExprForRulesWnd.class);
		EditExprForRulesWnd expr = xc.get();
		// the default joins every condition with AND
		assertEquals("c1 AND c2 AND c3", expr.exprField.getText().toString());
		// The switch turns expression mode on; the final assertions expect useExpression to be
		// saved as true.
		expr.enableSwitch.switchView.performClick();
		// The cases are an unclosed bracket, an expression without c3, one naming c4 when only
		// three conditions exist, and "+" as the operator. Each is expected to show bl_error and
		// put an error on the field.
		for (String bad : new String[] {"c1 and (c2 or not c3", "c1 and c2", "c1 and c2 and c4 or c3", "c1 + c2 + c3"}) {
			expr.exprField.setText(bad);
			expr.checkButton.performClick();
			assertEquals(bad, app.getString(R.string.bl_error), expr.checkResultView.getText().toString());
			assertNotNull(bad, expr.exprField.editText.getError());
			// leaving is held back while the expression is wrong
			assertTrue(bad, expr.backCallback.isEnabled());
		}
		// Lower-case operators are accepted even though the default is written in upper case.
		expr.exprField.setText("c1 and (c2 or not c3)");
		expr.checkButton.performClick();
		assertEquals(app.getString(android.R.string.ok), expr.checkResultView.getText().toString());
		assertEquals(null, expr.exprField.editText.getError());
		// Destroying the editor is expected to write the switch and the text into the rule held in
		// memory.
		xc.pause().stop().destroy();
		assertTrue(rule.useExpression);
		assertEquals("c1 and (c2 or not c3)", rule.expression);
		assertTrue(rule.checkExpression());
	}

	@Test
	public void notificationConditionEditorKeepsItsChangeInTheRule() throws Exception {
		Installed.signed();
		// the user has given the app notification access
		android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new android.content.ComponentName(app, com.lorsaza.gphone.ap.srvc.NotyListenerSrvc.class).flattenToString());
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		// "noty" builds a notification condition with its defaults.
		rule.addCond(unnamed.ConditionRegistry.types.get("noty").fromJson(null));
		Intent intent = new Intent(app, EditRuleWnd.class).putExtra(EditRuleWnd.TAG, rule.id);
		ActivityController<EditRuleWnd> ec = Robolectric.buildActivity(EditRuleWnd.class, intent).setup();
		idle();
		ActivityController<ConfigConditionWnd> cc = openCondition(ec, 0);
		// "not" ticked
		((unnamed.NotificationCondFragment) cc.get().getSupportFragmentManager().findFragmentByTag("cond")).notLogicCheckBox.performClick();
		closeCondition(ec, cc);
		Profile saved = savedRule(ec, rule);
		assertTrue(((unnamed.NotificationCondition) saved.conds.get(0)).negate);
	}

	/** The my-activity condition's choice list: two activities ticked by taps stay in the rule. */
	@Test
	public void myActivityEditorKeepsTwoTappedActivities() {
		Shadows.shadowOf(app).grantPermissions("android.permission.ACTIVITY_RECOGNITION", "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		rule.addCond(new MyActivityCond(0));
		ActivityController<EditRuleWnd> ec = Robolectric.buildActivity(EditRuleWnd.class, new Intent(app, EditRuleWnd.class).putExtra(EditRuleWnd.TAG, rule.id)).setup();
		EditRuleWnd edit = ec.get();
		idle();
		edit.conditionsList.layout(0, 0, 1080, 1920);
		// Unlike the other kinds, tapping this condition is expected to open a dialog in
		// EditRuleWnd itself instead of starting ConfigConditionWnd.
		Shadows.shadowOf(edit.conditionsList).performItemClick(edit.conditionsList.getHeaderViewsCount());
		idle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dlg.findViewById(R.id.list);
		items.layout(0, 0, 1080, 1920);
		// walking and driving
		Shadows.shadowOf(items).performItemClick(0);
		// Rows 0 and 2 are expected as mask bits 1 and 4, so the saved activityMask is 5.
		Shadows.shadowOf(items).performItemClick(2);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ec.pause().stop().destroy();
		idle();
		Profile saved = Profile.fromJson(rule.id, new ProfileFile(0, app, Profile.ruleTag(rule.id)).load());
		assertEquals(1 | 4, ((MyActivityCond) saved.conds.get(0)).activityMask);
	}

	/** A sunrise/sunset scheduler is edited in EditSunriseWnd; an empty range holds back leaving. */
	@Test
	public void sunriseSchedulerIsEditedAndAnEmptyRangeHeldBack() {
		RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
		Profile rule = rm.createRule(0, false, false);
		rule.addCond(new SunriseCond());
		// ConfigConditionWnd is opened directly by rule id and condition index, without going
		// through EditRuleWnd.
		Intent intent = new Intent(app, ConfigConditionWnd.class).putExtra(ConfigConditionWnd.RULE_ID_EXTRA, rule.id)
				.putExtra(ConfigConditionWnd.CONDITION_INDEX_EXTRA, 0);
		ActivityController<ConfigConditionWnd> cc = Robolectric.buildActivity(ConfigConditionWnd.class, intent).setup();
		idle();
		ListView list = cc.get().getSupportFragmentManager().findFragmentByTag("cond").getView().findViewById(R.id.list);
		list.layout(0, 0, 1080, 1920);
		Shadows.shadowOf(list).performItemClick(0);
		cc.pause();
		ActivityController<EditSunriseWnd> sc = next(cc.get(), EditSunriseWnd.class);
		EditSunriseWnd wnd = sc.get();
		idle();
		EditSunriseWnd.Host host = (EditSunriseWnd.Host) wnd.getSupportFragmentManager().findFragmentByTag("config");
		// the end becomes sunrise too: an empty range, and back is held
		host.endField.rootView.performClick();
		// Choice 0 makes the end sunrise; with the begin also in mode 0, the range is empty, so
		// leaving is held back.
		Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		idle();
		assertTrue(wnd.backCallback.isEnabled());
		// the end becomes 23:30
		host.endField.rootView.performClick();
		// Choice 4 is a fixed time: it opens a TimePickerDialog, and the end mode is saved as 4.
		Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
		idle();
		android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(23, 30);
		picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Back is released once the end differs from the begin.
		assertTrue(!wnd.backCallback.isEnabled());
		wnd.finish();
		sc.pause().stop().destroy();
		back(cc, wnd);
		cc.pause().stop().destroy();
		SunriseCond.Scheduler s = ((SunriseCond) rule.conds.get(0)).schedulers.get(0);
		assertEquals(4, s.endMode);
		assertEquals(TimeFormat.toSeconds(23, 30, 0), s.endTime);
		assertEquals(0, s.beginMode);
	}

	/** Taps the first row of a condition window's list and returns the editor intent it started, in a parcel. */
	private static Parcel openFirstRow(ActivityController<ConfigConditionWnd> cc) {
		// peekNextStartedActivity leaves the start recorded, so back() can still take it later.
		// The parcel is rewound to 0 for the caller, who owns it.
		ListView list = cc.get().getSupportFragmentManager().findFragmentByTag("cond").getView().findViewById(R.id.list);
		list.layout(0, 0, 1080, 1920);
		Shadows.shadowOf(list).performItemClick(0);
		cc.pause();
		Parcel parcel = Parcel.obtain();
		Shadows.shadowOf(cc.get()).peekNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return parcel;
	}

	/** A time scheduler's edit outlives its window being recreated, as on rotation. */
	@Test
	public void timeSchedulerEditOutlivesRecreation() {
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		rule.addCond(new TimeSchedulerCond(TimeFormat.toSeconds(8, 0, 0), TimeFormat.toSeconds(17, 0, 0), 127));
		Intent intent = new Intent(app, ConfigConditionWnd.class).putExtra(ConfigConditionWnd.RULE_ID_EXTRA, rule.id)
				.putExtra(ConfigConditionWnd.CONDITION_INDEX_EXTRA, 0);
		ActivityController<ConfigConditionWnd> cc = Robolectric.buildActivity(ConfigConditionWnd.class, intent).setup();
		idle();
		// the scheduler reaches its window through a parcel, and again when the system recreates it
		Parcel parcel = openFirstRow(cc);
		// The editor is built from an intent read back out of the parcel, not from the started
		// intent itself.
		ActivityController<EditTimeSchedulerWnd> tc = Robolectric.buildActivity(EditTimeSchedulerWnd.class, Intent.CREATOR.createFromParcel(parcel)).setup();
		idle();
		EditTimeSchedulerWnd.SchedulerConfigFragment frg = (EditTimeSchedulerWnd.SchedulerConfigFragment) tc.get().getSupportFragmentManager().findFragmentByTag("config");
		frg.beginTimeField.rootView.performClick();
		idle();
		android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 30);
		picker.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
		android.os.Bundle state = new android.os.Bundle();
		// The saved state is captured before the window is destroyed, then handed to the rebuilt
		// window through setup(state).
		tc.pause().saveInstanceState(state).stop().destroy();
		// The first read moved the parcel's position, so it is rewound before the same intent is
		// read a second time.
		parcel.setDataPosition(0);
		tc = Robolectric.buildActivity(EditTimeSchedulerWnd.class, Intent.CREATOR.createFromParcel(parcel)).setup(state);
		idle();
		tc.get().finish();
		tc.pause().stop().destroy();
		back(cc, tc.get());
		cc.pause().stop().destroy();
		// The 9:30 begin survives recreation and reaches the rule's first scheduler.
		assertEquals(TimeFormat.toSeconds(9, 30, 0), ((TimeSchedulerCond) rule.conds.get(0)).schedulers.get(0).startTime);
	}

	/** The device's calendar provider: one synced calendar, hidden from the default choice. */
	public static final class Calendars extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Every query gets the same single row, whatever URI, projection or selection is passed;
		 * the 7L in it is the calendar id the test later expects to be saved.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(CalendarQueries.CalendarInfo.PROJECTION);
			c.addRow(new Object[] {7L, 0, "LOCAL", "Work", "me", "LOCAL"});
			return c;
		}
		/**
		 * Writes and type lookups are accepted and do nothing.
		 */
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The calendar condition: a calendar picked in its event's editor stays in the rule, which is then filled in. */
	@Test
	public void calendarEventEditorKeepsAPickedCalendar() {
		Shadows.shadowOf(app).grantPermissions("android.permission.READ_CALENDAR");
		// Registering under CalendarContract.AUTHORITY sends the app's calendar queries to
		// Calendars.
		Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		rule.addCond(unnamed.ConditionRegistry.types.get("cde").fromJson(null));
		// A fresh calendar condition is expected to be invalid until a calendar is picked.
		assertTrue(!rule.conds.get(0).isValid());
		ActivityController<EditRuleWnd> ec = Robolectric.buildActivity(EditRuleWnd.class, new Intent(app, EditRuleWnd.class).putExtra(EditRuleWnd.TAG, rule.id)).setup();
		idle();
		ActivityController<ConfigConditionWnd> cc = openCondition(ec, 0);
		// the event's row opens its editor, its intent passed through a parcel as between a device's windows
		Parcel parcel = openFirstRow(cc);
		ActivityController<EditCalendarEventWnd> wc = Robolectric.buildActivity(EditCalendarEventWnd.class, Intent.CREATOR.createFromParcel(parcel)).setup();
		idle();
		// the calendars button: the picker lists the calendar; it is ticked and OK'd
		wc.get().findViewById(R.id.calendars).performClick();
		idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView cals = picker.getListView();
		// Measuring and then laying out the list creates its row views, so getChildAt(0) is the
		// calendar's row and clicking it ticks it.
		cals.measure(1080, 1920);
		cals.layout(0, 0, 1080, 1920);
		cals.getChildAt(0).performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		wc.get().finish();
		wc.pause().stop().destroy();
		back(cc, wc.get());
		closeCondition(ec, cc);
		Profile saved = savedRule(ec, rule);
		assertEquals(java.util.List.of(7L), ((CalendarEventCond) saved.conds.get(0)).events.get(0).calendarIds);
		assertTrue(saved.conds.get(0).isValid());
	}

	/** The mobile-operator condition: a name added in the keyword list is kept in the saved rule. */
	@Test
	public void operatorNameEditorKeepsAnAddedName() {
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		rule.addCond(unnamed.ConditionRegistry.types.get("monc").fromJson(null));
		ActivityController<EditRuleWnd> ec = Robolectric.buildActivity(EditRuleWnd.class, new Intent(app, EditRuleWnd.class).putExtra(EditRuleWnd.TAG, rule.id)).setup();
		idle();
		ActivityController<ConfigConditionWnd> cc = openCondition(ec, 0);
		// The keywords button in the condition window is expected to start EditKeywordListWnd.
		cc.get().findViewById(R.id.keywords).performClick();
		cc.pause();
		ActivityController<com.lorsaza.gphone.ap.wnd.EditKeywordListWnd> kc = next(cc.get(), com.lorsaza.gphone.ap.wnd.EditKeywordListWnd.class);
		kc.get().findViewById(R.id.add).performClick();
		idle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) dlg.findViewById(R.id.edit)).setText("Vodafone");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		kc.get().finish();
		kc.pause().stop().destroy();
		back(cc, kc.get());
		closeCondition(ec, cc);
		Profile saved = savedRule(ec, rule);
		assertEquals(java.util.Arrays.asList("Vodafone"), ((unnamed.OperatorNameCondition) saved.conds.get(0)).names);
		assertTrue(saved.conds.get(0).isValid());
	}

	/** Profile- and rule-state editors keep a profile or rule and its state picked in their dialogs. */
	@Test
	public void profileAndRuleStateEditorsKeepTheirPicksInTheRule() {
		Profile other = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		// The name is set in memory only; the rule picker is expected to list this rule by that
		// name.
		other.name = "Other";
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		rule.addCond(new ProfileStateCond());
		rule.addCond(new RuleStateCond());
		ActivityController<EditRuleWnd> ec = Robolectric.buildActivity(EditRuleWnd.class, new Intent(app, EditRuleWnd.class).putExtra(EditRuleWnd.TAG, rule.id)).setup();
		idle();
		// picks[k][r] gives, for condition k, the text to pick in row r: first the profile or
		// rule, then its state.
		String[][] picks = {{"Meeting", app.getString(R.string.not_activated)}, {"Other", app.getString(R.string.disabled)}};
		for (int k = 0; k < 2; k++) {
			ActivityController<ConfigConditionWnd> cc = openCondition(ec, k);
			// a new entry; its dialog has a profile (rule) row and a state row, each picked from a list
			cc.get().getSupportFragmentManager().findFragmentByTag("cond").getView().findViewById(R.id.add).performClick();
			idle();
			android.app.Dialog entry = ShadowDialog.getLatestDialog();
			// The entry's two rows live in a fragment tagged "hku" for the profile state and "ipe"
			// for the rule state.
			android.view.ViewGroup rows = (android.view.ViewGroup) cc.get().getSupportFragmentManager().findFragmentByTag(k == 0 ? "hku" : "ipe").getView();
			for (int r = 0; r < 2; r++) {
				rows.getChildAt(r).performClick();
				idle();
				ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
				for (int i = 0; i < items.getCount(); i++) {
					// a rule not yet set up is listed with a "❗" before its name
					if (items.getItemAtPosition(i).toString().endsWith(picks[k][r])) Shadows.shadowOf(items).performItemClick(i);
				}
				idle();
			}
			// The entry dialog is cancelled, not confirmed, yet the test expects both picks in the
			// saved rule, so they are kept as soon as each one is made.
			entry.cancel();
			idle();
			closeCondition(ec, cc);
		}
		Profile saved = savedRule(ec, rule);
		ProfileStateCond.ProfileState ps = ((ProfileStateCond) saved.conds.get(0)).profileStates.get(0);
		assertEquals("Meeting", ps.findProfile().name);
		assertFalse(ps.m_bActivated);
		// RuleState is compared by equals against one built from the other rule's id and the
		// disabled state.
		assertEquals(new RuleStateCond.RuleState(other.id, RuleStateCond.StateDisabled), ((RuleStateCond) saved.conds.get(1)).ruleStates.get(0));
		assertTrue(saved.conds.get(0).isValid() && saved.conds.get(1).isValid());
	}

	/** The NFC-tag condition's editor: a tag tapped while AddNfcTagWnd is shown is added and stays in the rule. */
	@Test
	public void nfcTagEditorKeepsATagReadInAddNfcTagWnd() {
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nfc", true);
		Shadows.shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		NfcHelper.nfcSupported = null; // asked afresh, as on a device with NFC
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		rule.addCond(new NfcTagCondition());
		ActivityController<EditRuleWnd> ec = Robolectric.buildActivity(EditRuleWnd.class, new Intent(app, EditRuleWnd.class).putExtra(EditRuleWnd.TAG, rule.id)).setup();
		idle();
		ActivityController<ConfigConditionWnd> cc = openCondition(ec, 0);
		// the add button opens AddNfcTagWnd, and the user taps the tag "Desk"
		cc.get().getSupportFragmentManager().findFragmentByTag("cond").getView().findViewById(R.id.add).performClick();
		cc.pause();
		// Peeked rather than taken, so back() can still consume the same start later.
		Intent ai = Shadows.shadowOf(cc.get()).peekNextStartedActivity();
		assertNotNull(ai);
		ActivityController<AddNfcTagWnd> tc = Robolectric.buildActivity(AddNfcTagWnd.class, ai).setup();
		tc.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
				ConditionEventsTest.tag(new byte[] {10, 11, 12, 13}, "aprofiles://tag/Desk")));
		// the tag is read on a worker thread
		for (int i = 0; i < 50 && !tc.get().isFinishing(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		tc.pause().stop().destroy();
		back(cc, tc.get());
		closeCondition(ec, cc);
		Profile saved = savedRule(ec, rule);
		assertEquals("Desk", ((NfcTagCondition) saved.conds.get(0)).tags.get(0).name);
		assertTrue(saved.conds.get(0).isValid());
	}
}
