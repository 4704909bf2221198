package com.lorsaza.gphone.ap.srvc;

import com.lorsaza.gphone.ap.main.Installed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.ConditionBase;
import unnamed.GlobalWorker;
import unnamed.NotificationCondition;
import unnamed.Profile;
import unnamed.ProfileManager;
import unnamed.RuleManager;
import unnamed.SpeakNotySwitch;

/** The notification condition and spoken notifications, through NotyListenerSrvc as the system binds and calls it. */
@RunWith(RobolectricTestRunner.class)
public class NotyListenerSrvcTest {
	/**
	 * Runs what is due on the main, worker and command threads while the clock moves past the app's
	 * 1 s debounces, giving the app's background threads a moment in each round.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			Shadows.shadowOf(GlobalWorker.handler.getLooper()).idle();
			Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The device has booted (the app's init runs on BOOT_COMPLETED) and the user has switched rules on. */
	static void bootWithRulesOn(Application app) throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_rule", true).commit();
		Installed.booted();
	}

	/** Posts a notification of pkg as the system does: it becomes active, then the listener hears of it. */
	static StatusBarNotification post(NotyListenerSrvc srvc, String pkg, int id, String title, String text) {
		Notification n = new Notification.Builder(srvc, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title).setContentText(text).build();
		StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 1000, 0, n,
				Process.myUserHandle(), null, System.currentTimeMillis());
		Shadows.shadowOf(srvc).addActiveNotification(sbn);
		srvc.onNotificationPosted(sbn);
		return sbn;
	}

	/** An enabled rule that runs the "Do nothing" profile when cond holds. */
	static Profile ruleFor(ConditionBase cond) {
		Profile rule = RuleManager.ProfileRegistryHolder.INSTANCE.createRule(0, false, false);
		rule.addCond(cond);
		rule.profileStart = ProfileManager.SingletonHolder.INSTANCE.findProfileByName("Do nothing").id;
		rule.setEnabled(true);
		rule.saveIfDirty();
		return rule;
	}

	@Test
	public void spokenNotificationSettingSpeaksThePostedText() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		bootWithRulesOn(app);
		assertTrue(new SpeakNotySwitch(true).apply());
		NotyListenerSrvc srvc = Robolectric.buildService(NotyListenerSrvc.class).create().get();
		srvc.onListenerConnected();
		post(srvc, "com.chat", 2, "Bob", "Lunch at noon");
		settle();
		Intent speak = null;
		for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
			if (BgTtsSrvc.ACTION_SPEAK.equals(i.getAction())) speak = i;
		}
		assertNotNull(speak);
		Robolectric.buildService(BgTtsSrvc.class, speak).create().startCommand(0, 1);
		TextToSpeech tts = BgTtsSrvc.tts;
		// the engine reports that it is ready
		Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		for (int i = 0; i < 100 && Shadows.shadowOf(tts).getSpokenTextList().isEmpty(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		String spoken = Shadows.shadowOf(tts).getLastSpokenText();
		assertTrue(spoken, spoken.endsWith("Bob, Lunch at noon"));
	}

	private static ArrayList<String> list(String... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	@Test
	public void postedNotificationRunsTheRuleProfileOnlyWhenAppAndKeywordMatch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		bootWithRulesOn(app);
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotyListenerSrvc.class).flattenToString());
		Profile rule = ruleFor(new NotificationCondition(false, list("com.chat"), list("Chat"), false, list("lunch", "meeting"), false));
		RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
		NotyListenerSrvc srvc = Robolectric.buildService(NotyListenerSrvc.class).create().get();
		srvc.onListenerConnected();
		post(srvc, "com.mail", 1, "Bob", "Meeting at 3");
		post(srvc, "com.chat", 2, "Bob", "Dinner at 8");
		settle();
		assertFalse(rm.isRunning(rule));
		post(srvc, "com.chat", 3, "Bob", "Meeting at 3");
		settle();
		assertTrue(rm.isRunning(rule));
		assertEquals(rule.profileStart, ProfileManager.getLastActivatedProfile(app).id);
	}

	@Test
	public void notificationConditionRules() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotyListenerSrvc srvc = Robolectric.buildService(NotyListenerSrvc.class).create().get();
		srvc.onListenerConnected();
		post(srvc, "com.chat", 1, "Bob", "see you at LUNCH");
		// either keyword, in any case, in the listed app
		assertTrue(new NotificationCondition(false, list("com.chat"), list("Chat"), false, list("meeting", "lunch"), false).matches());
		assertFalse(new NotificationCondition(false, list("com.chat"), list("Chat"), false, list("meeting", "party"), false).matches());
		assertFalse(new NotificationCondition(false, list("com.mail"), list("Mail"), false, list("lunch"), false).matches());
		// negated: holds when no such notification is shown
		assertTrue(new NotificationCondition(false, list("com.mail"), list("Mail"), false, list("lunch"), true).matches());
		// any app, any keyword
		assertTrue(new NotificationCondition(true, null, null, true, null, false).matches());
		// an empty keyword list without "any keyword" leaves the condition incomplete: it never holds, not even negated
		NotificationCondition empty = new NotificationCondition(false, list("com.chat"), list("Chat"), false, list(), true);
		assertNull(empty.keywords);
		assertFalse(empty.hasCondition());
		assertFalse(empty.isValid());
		assertFalse(empty.matches());
		// with the listener gone, nothing is shown
		srvc.onListenerDisconnected();
		assertFalse(new NotificationCondition(true, null, null, true, null, false).matches());
	}
}
