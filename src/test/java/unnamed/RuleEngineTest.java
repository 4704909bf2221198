package unnamed;

import com.lorsaza.gphone.ap.main.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import com.lorsaza.gphone.ap.srvc.BgCmdSrvc;
import com.lorsaza.gphone.ap.srvc.BgSrvc;
import com.lorsaza.gphone.ap.srvc.CalendarEventChangedRecv;
import com.lorsaza.gphone.ap.trigger.condition.BatteryLevelCond;
import com.lorsaza.gphone.ap.trigger.condition.CalendarEventCond;
import com.lorsaza.gphone.ap.trigger.condition.SunriseCond;
import com.lorsaza.gphone.ap.trigger.condition.TimeEventCond;
import com.lorsaza.gphone.ap.trigger.condition.TimeSchedulerCond;

/** The rule engine: system broadcasts and alarms → SysRecv → RuleManager → the rule's profile runs. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
	private final ProfileManager pm = ProfileManager.SingletonHolder.INSTANCE;

	@Before
	public void setUp() {
		// The user has rules on, and the device has booted.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_rule", true).commit();
		ShadowSystemProperties.override("sys.boot_completed", "1");
		ShadowAlarmManager.setAutoSchedule(true);
		for (Profile r : new ArrayList<>(rm.getRules())) rm.deleteRule(r);
	}

	private void idle() {
		for (int i = 0; i < 4; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
		}
	}

	private void battery(int level) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
	}

	/** The system's boot broadcast starts the app's init, which starts BgSrvc. */
	private void boot() throws InterruptedException {
		Installed.booted();
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(BgSrvc.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BgSrvc.class, started).create().startCommand(0, 1);
		idle();
	}

	private Profile rule(String name, Profile2 start, ConditionBase... conds) {
		Profile rule = rm.createRule(0, false, false);
		rule.name = name;
		rule.profileStart = start.id;
		for (ConditionBase c : conds) rule.addCond(c);
		rule.dirty = true;
		rule.setEnabled(true);
		rule.saveIfDirty();
		return rule;
	}

	private long lastProfile() {
		Profile2 p = ProfileManager.getLastActivatedProfile(app);
		return p == null ? 0 : p.id;
	}

	private static TimeSchedulerCond hoursFromNow(int from, int to) {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return new TimeSchedulerCond(TimeFormat.toSeconds((h + 24 + from) % 24, 0, 0), TimeFormat.toSeconds((h + 24 + to) % 24, 0, 0), 127);
	}

	@Test
	public void batteryAndClockMeetingTheConditionsRunTheProfile() throws Exception {
		Profile2 meeting = pm.findProfileByName("Meeting");
		Profile2 night = pm.findProfileByName("Night");
		Profile now = rule("Low battery now", meeting,
				new BatteryLevelCond(new BatteryLevelCond.Range(0, 30), false), hoursFromNow(-1, 1));
		// listed first, so it would win; but its time window is later today
		Profile later = rule("Low battery later", night,
				new BatteryLevelCond(new BatteryLevelCond.Range(0, 30), false), hoursFromNow(2, 3));
		battery(80);
		boot();
		// The clock holds, the battery doesn't: nothing runs.
		assertFalse(rm.isRunning(now));
		assertNotEquals(meeting.id, lastProfile());
		// The battery drops below 30 %: its alarm wakes the engine, which runs the rule whose window holds.
		battery(20);
		assertTrue(rm.isRunning(now));
		assertFalse(rm.isRunning(later));
		assertEquals(meeting.id, lastProfile());
		// The battery is charged again: the rule stops.
		battery(60);
		assertFalse(rm.isRunning(now));
	}

	/** With the expression on, the rule follows it over its conditions c1..cN. */
	@Test
	public void ruleFollowsItsExpression() {
		Profile rule = rule("Expr", pm.findProfileByName("Meeting"),
				new BatteryLevelCond(new BatteryLevelCond.Range(0, 30), false), // c1 true at 20 %
				hoursFromNow(2, 3), // c2 false
				new BatteryLevelCond(new BatteryLevelCond.Range(50, 100), false)); // c3 false at 20 %
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
		assertFalse("all conditions must hold without the expression", rule.matches());
		rule.useExpression = true;
		rule.expression = "c1 and (c2 or not c3)";
		assertTrue(rule.matches());
		rule.expression = "c1 and (c2 or c3)";
		assertFalse(rule.matches());
		rule.expression = "NOT c2 AND c1 == TRUE";
		assertTrue(rule.matches());
		// a malformed expression never matches, and the rule's setup is not complete with it
		rule.expression = "c1 and (c2 or not c3";
		assertFalse(rule.matches());
		assertFalse(rule.checkExpression());
		rule.expression = "";
		assertFalse(rule.matches());
	}

	/** Time event, scheduler, sunrise/sunset and calendar conditions set alarms for their next check. */
	@Test
	public void timeConditionsScheduleTheirNextCheck() {
		long now = System.currentTimeMillis();
		long evStart = now + 3_600_000L, evEnd = now + 7_200_000L;
		SunriseCond sun = new SunriseCond();
		CalendarEventCond cal = new CalendarEventCond();
		cal.events.set(0, new CalendarEventCond.CalEvent(new ArrayList<>(java.util.List.of(1L)), null, true, false, 1, 1, 1, 0, 0, false));
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		rule("Timed", pm.findProfileByName("Meeting"), new TimeEventCond(evStart, evEnd), hoursFromNow(2, 3), sun, cal);
		rm.updateAlarms();
		java.util.Set<Long> times = new java.util.HashSet<>();
		java.util.Set<Integer> secondsOfDay = new java.util.HashSet<>();
		for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf((AlarmManager) app.getSystemService("alarm")).getScheduledAlarms()) {
			times.add(a.getTriggerAtMs());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(a.getTriggerAtMs());
			secondsOfDay.add(TimeFormat.toSeconds(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0));
			assertTrue(a.getTriggerAtMs() > now);
		}
		// time event: its start and end
		assertTrue(times.toString(), times.contains(evStart) && times.contains(evEnd));
		// scheduler: the start and end of its window
		assertTrue(secondsOfDay.contains(TimeFormat.toSeconds((h + 2) % 24, 0, 0)));
		assertTrue(secondsOfDay.contains(TimeFormat.toSeconds((h + 3) % 24, 0, 0)));
		// sunrise/sunset: today's or tomorrow's sunrise and sunset at its place
		int[] range = sun.schedulers.get(0).computeTimeRange();
		assertTrue(secondsOfDay.toString() + " " + range[0], secondsOfDay.contains(range[0] / 60 * 60));
		assertTrue(secondsOfDay.contains(range[1] / 60 * 60));
		// calendar: a check within four hours, on the hour, and the calendar's changes are watched
		Calendar in4h = Calendar.getInstance();
		in4h.setTimeInMillis(now + 14_400_000L);
		in4h.set(Calendar.MINUTE, 0);
		in4h.set(Calendar.SECOND, 0);
		in4h.set(Calendar.MILLISECOND, 0);
		assertTrue(times.contains(in4h.getTimeInMillis()));
		assertNotNull(CalendarEventChangedRecv.instance);
	}

	/** An in-process alarm that no rule wants any more is dropped, and its wake lock is let go. */
	@Test
	public void droppingTheLastLocalAlarmReleasesItsWakeLock() {
		AppHelpers.scheduleLocalTimeAlarm((com.lorsaza.gphone.ap.main.CoreApp) app, System.currentTimeMillis() + 30_000L);
		android.os.PowerManager.WakeLock lock = AlarmScheduler.Holder.INSTANCE.timer.wakeLock;
		assertTrue(lock.isHeld());
		rm.updateAlarms();
		Shadows.shadowOf(GlobalWorker.handler.getLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, AlarmScheduler.Holder.INSTANCE.intents.size());
		assertFalse(lock.isHeld());
	}

	/** A periodic trigger on a grid from 09:00, started at about 06:00, counts its last run from 06:00. */
	@Test
	public void periodicTriggerStartedBeforeItsStartTimeKeepsItsLastRunPast() {
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((6 - utcHour) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
		try {
			Calendar start = Calendar.getInstance();
			start.set(Calendar.HOUR_OF_DAY, 9);
			start.set(Calendar.MINUTE, 0);
			PeriodicTrigger trigger = new PeriodicTrigger(3_600_000L, start.getTimeInMillis(), true);
			trigger.updateJson(false);
			long now = System.currentTimeMillis();
			assertTrue(trigger.lastTime <= now && trigger.lastTime > now - 3_600_000L);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
