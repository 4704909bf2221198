package com.lorsaza.gphone.ap.srvc;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemProperties;

import unnamed.GlobalWorker;
import unnamed.NotificationCondition;
import unnamed.Profile;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.RuleManager;

@RunWith(RobolectricTestRunner.class)
public class NotyListenerSrvcTest {
	private static void settle() {
		for (int i = 0; i < 5; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			Shadows.shadowOf(GlobalWorker.handler.getLooper()).idle();
			Shadows.shadowOf(BgCmdSrvc.MessageHandler.getInstance().getLooper()).idle();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The device has booted (the app's init runs on BOOT_COMPLETED) and the user has switched rules on. */
	static void bootWithRulesOn(Application app) throws InterruptedException {
		ShadowSystemProperties.override("sys.boot_completed", "1");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_rule", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, SysRecv.class));
		for (int i = 0; i < 100 && !InitAppWorker.isInitialized(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(InitAppWorker.isInitialized());
	}

	@Test
	public void postedNotificationRunsTheRuleProfile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		bootWithRulesOn(app);
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				new ComponentName(app, NotyListenerSrvc.class).flattenToString());
		Profile2 target = ProfileManager.SingletonHolder.INSTANCE.findProfileByName("Do nothing");
		RuleManager rm = RuleManager.ProfileRegistryHolder.INSTANCE;
		Profile rule = rm.createRule(0, false, false);
		rule.addCond(new NotificationCondition(false, new ArrayList<>(Arrays.asList("com.chat")), new ArrayList<>(Arrays.asList("Chat")),
				false, new ArrayList<>(Arrays.asList("lunch", "meeting")), false));
		rule.profileStart = target.id;
		rule.setEnabled(true);
		rule.saveIfDirty();

		NotyListenerSrvc srvc = Robolectric.buildService(NotyListenerSrvc.class).create().get();
		srvc.onListenerConnected();
		Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle("Bob").setContentText("Meeting at 3").build();
		StatusBarNotification sbn = new StatusBarNotification("com.chat", "com.chat", 1, null, 1000, 0, n,
				Process.myUserHandle(), null, System.currentTimeMillis());
		Shadows.shadowOf(srvc).addActiveNotification(sbn);
		srvc.onNotificationPosted(sbn);
		settle();
		assertTrue(rm.isRunning(rule));
		assertEquals(target.id, ProfileManager.getLastActivatedProfile(app).id);
	}
}
