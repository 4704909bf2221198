/*
 * Runs the app's startup sequence once per process, either on a background task or inside this
 * foreground service. scheduleInit checks notification permission and boot completion, then posts
 * initApp at once and schedules a fallback that starts this service with initAction if initApp has
 * not begun by then. initApp claims initState by moving it from 0 to 1, so only the first caller
 * does the work. It starts BgSrvc, records connectivity in ConnRecv, clears notifications and
 * alarms, resumes the user profile, runs rules, schedules scan and location work and may announce
 * a new version, then sets initState to 2. onHandleIntent waits for that final state before
 * returning.
 */
package com.lorsaza.gphone.ap.srvc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;
import androidx.work.impl.WorkManagerImpl;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.work.WorkManagerHelper;

import java.util.concurrent.atomic.AtomicInteger;

import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import kotlinx.coroutines.GlobalScope;

import unnamed.AlarmScheduler2;
import unnamed.BaseApp;
import unnamed.BaseJobSrvc;
import unnamed.BluetoothScanner;
import unnamed.ChannelNotificationBuilder;
import unnamed.ColorUtilsHelper;
import unnamed.ContextHolder;
import unnamed.CoreAppCacheHelper;
import unnamed.CoroutineContexts;
import unnamed.CurrentSsidProvider;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceUtils;
import unnamed.MobileDataConnectTask;
import unnamed.MobileDataObserver;
import unnamed.NotificationHelper;
import unnamed.NotificationHelper2;
import unnamed.PrefSnapshot;
import unnamed.PrefsEditorUtil;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.QuickButtonsNotification;
import unnamed.RunLogHelper;
import unnamed.SdkVersions;
import unnamed.SafeComponentCalls;
import unnamed.ScanWifiNowWorkScheduler;
import unnamed.ScheduleNowWorkerLambda;
import unnamed.ScheduleOneTimeScanBtNow;
import unnamed.TaskRunner;

/*
 * Foreground service: perform initialize job
 */
public final class BgCmdFgSrvc extends BaseJobSrvc {

	/**
	 * Init progress: 0 means not started, 1 means initApp is running, and 2 means it has finished.
	 * scheduleInit, initApp and onHandleIntent all depend on these three values. It is the state of
	 * InitAppWorker, so the startup sequence runs once per process whichever path starts it.
	 */
	final public static AtomicInteger initState = InitAppWorker.state;
	/**
	 * The action the delayed fallback puts on its intent; onHandleIntent ignores intents with any
	 * other action.
	 */
	final public static String initAction = BgCmdFgSrvc.class.getName().concat(".InitAction");

	public BgCmdFgSrvc() {
		super(BgCmdFgSrvc.class.getSimpleName());
		redeliver = true;
	}

	public static void scheduleInit(final Context ctx, final boolean checkBooted) {
		// On Android 13 and newer, startup is skipped when notifications are blocked, unless the
		// boolean "s" in the "BgCmdFgSrvc" preferences file is set.
		if (DeviceInfoUtils.isAndroid13OrNewer() && !NotificationHelper.areNotificationsEnabled(ctx)
				&& !ctx.getSharedPreferences("BgCmdFgSrvc", Context.MODE_PRIVATE).getBoolean("s", false)) {
			return;
		}

		if (checkBooted) {
			boolean booted = true;
			// If the boot property cannot be read, booted stays true and startup goes ahead; only
			// a value other than "1" stops it.
			String strPro = DeviceUtils.getStringProperty("sys.boot_completed", null);
			if (strPro == null) {
				RunLogHelper.logEvent(BaseApp.getInstance(), "system property [sys.boot_completed] not found");
			} else {
				booted = strPro.equals("1");
			}

			if (!booted) {
				RunLogHelper.logEvent(ctx, "in booting, init app ignored");
				return;
			}
		}

		// Only state 2 returns early. In state 1 the jobs are still posted, but initApp's
		// compareAndSet makes the posted call return at once.
		boolean inited = initState.get() == 2;
		if (inited) {
			RunLogHelper.logEvent(ctx, "init app called, ignored");
			return;
		}

		// initApp is posted straight away. The delayed job below starts this service only if
		// initState is still 0, meaning the posted job has not begun. The delay is 500 ms when checkBooted
		// is set and 50 ms otherwise.
		TaskRunner.runAsync(new TaskRunner.SimpleTaskListener() {
			@Override
			public void onStart() {
				initApp(BaseApp.getInstance());
			}
		});

		TaskRunner.runDelayed(new TaskRunner.SimpleTaskListener() {
			@Override
			public void onStart() {
				final CoreApp ctx = ((CoreApp) BaseApp.getInstance());
				final String action = initAction;
				if (initState.get() == 0) {
					final Intent intent = new Intent(ctx, BgCmdFgSrvc.class);
					intent.setAction(action);

					final ContextHolder jobData = new ContextHolder(ctx);
					SafeComponentCalls.startForegroundService(ctx, intent, jobData);
				}
			}
		}, checkBooted ? 500L : 50L);
	}

	/**
	 * Any number of callers may call this from any thread. Only one of them runs the body, and
	 * initState reaches 2 only after every step below has run.
	 */
	static public void initApp(final Context ctx) {
		// If initState is 1 or 2, the caller returns without waiting. onHandleIntent makes up for
		// this by polling until the state is 2.
		if (!initState.compareAndSet(0, 1)) {
			return;
		}

		// serviceState is set to 1 before the start call, so a later startup does not start BgSrvc
		// a second time.
		if (BgSrvc.serviceState.get() == 0) {
			BgSrvc.serviceState.set(1);
			final Intent intent = new Intent(ctx, BgSrvc.class);
			final ContextHolder jobData = new ContextHolder(ctx);
			SafeComponentCalls.startForegroundService(ctx, intent, jobData);
		}

		// snapshot the current connectivity
		synchronized (ConnRecv.class) {
			// When there is no active network, lastNetworkType and networkConnected keep their
			// earlier values; the SSID and mobile-data fields are set in every case.
			final NetworkInfo info = CurrentSsidProvider.activeNetworkInfo();
			if (info != null) {
				ConnRecv.lastNetworkType = info.getType();
				ConnRecv.networkConnected = info.isConnectedOrConnecting() ? 1 : 0;
			}
			ConnRecv.currentSsid = CurrentSsidProvider.getCurrentSsid();
			MobileDataObserver.registerObserver(new CoreAppCacheHelper(((CoreApp) BaseApp.getInstance())));
			ConnRecv.mobileDataTask = new MobileDataConnectTask();
		}

		BtRecv.init();
		// make sure the monitor singleton exists
		final BluetoothScanner monitor = BluetoothScanner.SingletonHolder.INSTANCE;
		BgSrvc.updateScreenState();

		// The preference defaults to true, so all of the app's notifications are cancelled unless
		// the user turned it off. A null manager still counts as hidden; only an exception
		// suppresses the log line.
		if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("profile_noty_sticky", true)) {
			RunLogHelper.logEvent(BaseApp.getInstance(), "hide all notys");
			boolean hidden = false;
			try {
				final NotificationManager nm = ((CoreApp) BaseApp.getInstance()).getNotificationManager();
				if (nm != null) {
					nm.cancelAll();
				}
				hidden = true;
			} catch (Exception ignored) {
			}
			if (hidden) {
				RunLogHelper.logEvent(ctx, "hide all notifications");
			}
		}

		final CoreApp app = ((CoreApp) BaseApp.getInstance());
		// Pending alarms are cancelled before the profile is resumed and the rules are checked
		// again.
		AlarmScheduler2.Holder.instance.cancelAll(app);

		SysRecv.cancelAllAwAlarms(app);

		boolean hasNewProfile = false;
		final ProfileManager profMgr = ProfileManager.SingletonHolder.INSTANCE;
		// A non-zero id means a profile was active. If that profile no longer exists, the id is
		// reset to 0 so it is not looked up again.
		if (profMgr.userProfileId.get() != 0) {
			final Profile2 runningProf = profMgr.getProfileById(profMgr.userProfileId.get());
			if (runningProf != null) {
				hasNewProfile = profMgr.runProfile(runningProf, null, false, true);
			} else {
				profMgr.userProfileId.set(0L);
			}
		}

		RunLogHelper.logEvent(ctx, "resume profile: ".concat(hasNewProfile ? "okay" : "no paused profile"));

		if (PrefWnd.isRuleEnabled(ctx)) {
			SysRecv.checkAndRunRules("init profiles/rules");
		}

		NotificationHelper2.notifyRuleDisabled(ctx);
		NotificationHelper2.scheduleNoActiveCheck();
		ProfileManager.updateLastActivatedNotification(ctx);

		QuickButtonsNotification.Holder.instance.setRegistered(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("noty_quick_btn_enable", false));

		final PrefSnapshot sr = SysRecv.getOptions();
		// setting16 schedules an immediate Wi-Fi scan job and setting17 an immediate Bluetooth
		// scan job. Each job is launched on the IO coroutine context.
		if (sr.setting16) {
			final WorkManagerImpl wm = WorkManagerHelper.getOrInitWorkManagerImpl(ctx);
			DeviceUtils.launch(GlobalScope.INSTANCE, CoroutineContexts.ioContext, null, new ScanWifiNowWorkScheduler(wm, ctx, null), 2);
		}

		if (sr.setting17) {
			final WorkManagerImpl wm = WorkManagerHelper.getOrInitWorkManagerImpl(ctx);
			DeviceUtils.launch(GlobalScope.INSTANCE, CoroutineContexts.ioContext, null, new ScheduleOneTimeScanBtNow(wm, ctx, null), 2);
		}

		// Location work is scheduled when either the options or an action of a profile needs it.
		boolean enableRandomRule = sr.setting09;
		if (!enableRandomRule) {
			// collectItems is consulted only when setting09 is false. For example, setting09 false
			// and collectItems().value true still schedule the work.
			enableRandomRule = CoreApp.collectItems().value;
		}

		if (enableRandomRule) {
			final WorkManagerImpl wm = WorkManagerHelper.getOrInitWorkManagerImpl(ctx);
			DeviceUtils.launch(GlobalScope.INSTANCE, CoroutineContexts.ioContext, null, new ScheduleNowWorkerLambda(wm, ctx, null), 2);
		}

		// Notification id 100 is the same id that isNewVersionNoty cancels on first use.
		if (isNewVersionNoty(ctx)) {
			if (NotificationHelper.areNotificationsEnabled(ctx)) {
				final PendingIntent pi = NotificationHelper2.createMainIntent(ctx, 0, 1);
				final String chanName = NotificationHelper.NotificationChannelHelper.ensureChannel(ctx, "bl_new_version",
						ctx.getString(R.string.bl_noty_nv_title, ((CoreApp) BaseApp.getInstance()).getDisplayName()));

				final ChannelNotificationBuilder builder = new ChannelNotificationBuilder(ctx, chanName);
				builder.setColor(ColorUtilsHelper.accentColor(ctx));
				builder.setSmallIcon(R.drawable.stat_star);
				builder.setAutoCancel(true);
				builder.setOnlyAlertOnce(true);
				builder.setContentTitle(ctx.getString(R.string.bl_noty_nv_title, ((CoreApp) BaseApp.getInstance()).getDisplayName()));
				builder.setContentText(ctx.getString(R.string.bl_noty_nv_desc));
				builder.setContentIntent(pi);
				builder.setWhen(0L);

				try {
					Bitmap largeIcon = null;
					// A large icon is set only when the resource loads as a BitmapDrawable. Any
					// exception leaves the notification without one.
					Drawable drawable = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.icon_app, null);
					if (drawable instanceof BitmapDrawable) {
						largeIcon = ((BitmapDrawable) drawable).getBitmap();
					}
					if (largeIcon != null) {
						builder.setLargeIcon(largeIcon);
					}
				} catch (Exception ignored) {
				}

				NotificationHelper2.notifyById(100, builder);
				NotificationHelper2.showSafely(100, builder);
			}
		}//end show notify upgrade new version

		// Setting this state releases any onHandleIntent call that is polling for completion.
		initState.set(2);
		RunLogHelper.logEvent(ctx, "init app done");
	}

	/**
	 * On the first or an earlier use, the current version code is stored and false is returned.
	 * Otherwise the stored code is compared. For example, a stored 41 against a current 42 gives
	 * true, and a missing value reads as -1, so that also gives true.
	 */
	private static boolean isNewVersionNoty(final Context ctx) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
		final int ver = Integer.parseInt(ctx.getString(R.string.app_version_code));
		if (PrefWnd.getAppUseCount(ctx) <= 1) {
			PrefsEditorUtil.applyEdits(sp.edit().putInt("last_ver", ver));
			NotificationHelper2.cancelNotification(100);
			return false;
		}
		return sp.getInt("last_ver", -1) < ver;
	}

	@Override
	public void onCreate() {
		// Only from API 26, and only when the target SDK is at least 26, is a foreground
		// notification prepared. On older setups only startWorker runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (SdkVersions.getTargetSdk(this) >= Build.VERSION_CODES.O) {
				// app target SDK >= 26
				Notification notification = null;
				try {
					// The service uses id 202 for both notifyById and the foreground id, with
					// minimum priority and secret visibility.
					final int notifyId = 202;
					final PendingIntent pi = NotificationHelper2.createMainIntent(this, 0, 4);
					final String chanName = NotificationHelper.NotificationChannelHelper.ensureChannel(this, "bl_run_job", null);

					final ChannelNotificationBuilder builder = new ChannelNotificationBuilder(this, chanName);
					builder.setColor(ColorUtilsHelper.primaryColor(this));
					builder.setSmallIcon(R.drawable.stat_transparent);
					builder.setContentTitle(((CoreApp) BaseApp.getInstance()).getDisplayName());
					builder.setContentIntent(pi);
					builder.setPriority(Notification.PRIORITY_MIN);
					builder.setVisibility(Notification.VISIBILITY_SECRET);
					builder.setWhen(0L);

					NotificationHelper2.notifyById(notifyId, builder);

					notification = builder.build();
				} catch (Throwable ignored) {
				}

				fgNotyId = 202;
				fgNoty = notification;
				// If building the notification threw, the service stops itself instead of running
				// without a foreground notification.
				if (notification == null) {
					stopSelf();
				}
			}
		}

		startWorker();
	}

	@Override
	public void onDestroy() {
		stopWorker();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		// Without resources or a content resolver, the intent is dropped.
		if (getResources() == null || getContentResolver() == null) {
			return;
		}

		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		if (action.equals(initAction)) {
			// here BgCmdFgSrvc started already, initApp()
			initApp(this);

			// wait for [initState == 2]
			while (initState.get() != 2) {
				// The call may have returned at once because another thread holds state 1. Polling
				// every 100 ms keeps this call from returning until the startup sequence has
				// finished.
				SystemClock.sleep(100L);
			}
		}

	}
}
