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

import unnamed.AppInfo;
import unnamed.AppModules;
import unnamed.AsyncUtil;
import unnamed.BaseJobSrvc;
import unnamed.BgJobFallback;
import unnamed.ConnTracker;
import unnamed.DispatcherPool;
import unnamed.Env;
import unnamed.ErrLog;
import unnamed.EventLog;
import unnamed.InitJobFallback;
import unnamed.NetCallback;
import unnamed.NetCallbacks;
import unnamed.NetUtil;
import unnamed.NotyBuilder;
import unnamed.NotyChannels;
import unnamed.NotyColors;
import unnamed.NotyHlp;
import unnamed.PeriodicWorkTask;
import unnamed.Platform;
import unnamed.Profile2;
import unnamed.ProfileManager;
import unnamed.RandomRuleTask;
import unnamed.ScheduleWorkTask;
import unnamed.Scopes;
import unnamed.SrvcStarter;
import unnamed.StateMonitor;
import unnamed.StatusMgr;
import unnamed.SysProp;
import unnamed.Tasks;
import unnamed.ThreadUtil;
import unnamed.Triggers;

/*
 * Foreground service: perform initialize job
 */
public final class BgCmdFgSrvc extends BaseJobSrvc {

	/**
	 * Init progress: 0 means not started, 1 means initApp is running, and 2 means it has finished.
	 * scheduleInit, initApp and onHandleIntent all depend on these three values.
	 */
	final public static AtomicInteger initState = new AtomicInteger(0);
	final public static String initAction = BgCmdFgSrvc.class.getName().concat(".InitAction");

	public BgCmdFgSrvc() {
		super(BgCmdFgSrvc.class.getSimpleName());
		redeliver = true;
	}

	public static void scheduleInit(final Context ctx, final boolean bfb) {
		// Nothing is scheduled when the platform is restricted, notifications are not allowed, and
		// the "s" flag in the "BgCmdFgSrvc" prefs is unset.
		if (Platform.isRestricted() && !NotyChannels.isAllowed(ctx)
				&& !ctx.getSharedPreferences("BgCmdFgSrvc", 0).getBoolean("s", false)) {
			return;
		}

		if (bfb) {
			boolean booted = true;
			String strPro = SysProp.get("sys.boot_completed", null);
			// If the property is missing, the device is treated as booted, so init still proceeds.
			if (strPro == null) {
				ErrLog.warn(Env.get(), "system property [sys.boot_completed] not found");
			} else {
				booted = strPro.equals("1");
			}

			if (!booted) {
				EventLog.add(ctx, "in booting, init app ignored");
				return;
			}
		}

		boolean inited = initState.get() == 2;
		if (inited) {
			EventLog.add(ctx, "init app called, ignored");
			return;
		}

		// initApp is posted straight away. The delayed job below starts this service only if
		// initState is still 0, meaning the posted job has not begun. The delay is 500 ms when bfb
		// is set and 50 ms otherwise.
		Tasks.post(new Tasks.Job() {
			@Override
			public void run() {
				initApp(CoreApp.getCtx());
			}
		});

		Tasks.postDelayed(new Tasks.Job() {
			@Override
			public void run() {
				final CoreApp ctx = CoreApp.Holder.get();
				final String action = initAction;
				if (initState.get() == 0) {
					final Intent intent = new Intent(ctx, BgCmdFgSrvc.class);
					intent.setAction(action);

					final InitJobFallback jobData = new InitJobFallback(ctx);
					SrvcStarter.start(ctx, intent, jobData);
				}
			}
		}, bfb ? 500L : 50L);
	}

	static public void initApp(final Context ctx) {
		// Only the caller that moves the state from 0 to 1 runs the init. Every other caller
		// returns at once, even while that first run is still in progress.
		if (!initState.compareAndSet(0, 1)) {
			return;
		}

		// BgSrvc is started only from state 0, and is marked 1 before the start call.
		if (BgSrvc.state.get() == 0) {
			BgSrvc.state.set(1);
			final Intent intent = new Intent(ctx, BgSrvc.class);
			final BgJobFallback jobData = new BgJobFallback(ctx);
			SrvcStarter.start(ctx, intent, jobData);
		}

		// snapshot the current connectivity
		synchronized (ConnRecv.class) {
			// With no active network, netType and connected keep their previous values. netDetail,
			// the callback and the tracker are still set.
			final NetworkInfo info = NetUtil.getActiveInfo();
			if (info != null) {
				ConnRecv.netType = info.getType();
				ConnRecv.connected = info.isConnectedOrConnecting() ? 1 : 0;
			}
			ConnRecv.netDetail = NetUtil.getDetail();
			NetCallbacks.register(new NetCallback(CoreApp.Holder.get()));
			ConnRecv.tracker = new ConnTracker();
		}

		BtRecv.init();
		// make sure the monitor singleton exists
		final StateMonitor monitor = StateMonitor.Holder.INSTANCE;
		BgSrvc.init();

		// If cancelAll throws, the exception is swallowed and the "hide all notifications" entry
		// is not logged.
		if (PrefWnd.isHideAllNotys(ctx)) {
			EventLog.add(CoreApp.Holder.get(), "hide all notys");
			boolean hidden = false;
			try {
				final NotificationManager nm = CoreApp.Holder.get().getNotyMgr();
				if (nm != null) {
					nm.cancelAll();
				}
				hidden = true;
			} catch (Exception ignored) {
			}
			if (hidden) {
				EventLog.add(ctx, "hide all notifications");
			}
		}

		final CoreApp app = CoreApp.Holder.get();
		AppModules.Holder.INSTANCE.init(app);

		SysRecv.register(app);

		boolean hasNewProfile = false;
		final ProfileManager profMgr = ProfileManager.SingletonHolder.INSTANCE;
		// A paused profile is resumed. If its id no longer resolves to a profile, the id is
		// cleared so later inits do not try it again.
		if (profMgr.userProfileId.get() != 0) {
			final Profile2 runningProf = profMgr.getProfileById(profMgr.userProfileId.get());
			if (runningProf != null) {
				hasNewProfile = profMgr.runProfile(runningProf, null, false, true);
			} else {
				profMgr.userProfileId.set(0L);
			}
		}

		EventLog.add(ctx, "resume profile: ".concat(hasNewProfile ? "okay" : "no paused profile"));

		if (PrefWnd.isRuleEnabled(ctx)) {
			SysRecv.checkAndRunRules("init profiles/rules");
		}

		NotyHlp.init(ctx);
		NotyHlp.refresh();
		ProfileManager.updateLastActivatedNotification(ctx);

		StatusMgr.Holder.INSTANCE.setMode(PrefWnd.getStatusMode(ctx));

		final Triggers sr = SysRecv.getTriggers();
		if (sr.scheduleWork) {
			final WorkManagerImpl wm = WorkManagerHelper.getOrInitWorkManagerImpl(ctx);
			AsyncUtil.launch(Scopes.GLOBAL, DispatcherPool.DEFAULT, new ScheduleWorkTask(wm, ctx, null), 2);
		}

		if (sr.periodicWork) {
			final WorkManagerImpl wm = WorkManagerHelper.getOrInitWorkManagerImpl(ctx);
			AsyncUtil.launch(Scopes.GLOBAL, DispatcherPool.DEFAULT, new PeriodicWorkTask(wm, ctx, null), 2);
		}

		// Random-rule work is scheduled when either the triggers or the random-rule config enables
		// it.
		boolean enableRandomRule = sr.randomRule;
		if (!enableRandomRule) {
			enableRandomRule = CoreApp.getRandomRuleCfg().enabled;
		}

		if (enableRandomRule) {
			final WorkManagerImpl wm = WorkManagerHelper.getOrInitWorkManagerImpl(ctx);
			AsyncUtil.launch(Scopes.GLOBAL, DispatcherPool.DEFAULT, new RandomRuleTask(wm, ctx, null), 2);
		}

		// The new-version notification is posted under id 100, and only when notifications are
		// allowed.
		if (PrefWnd.isNewVersionNoty(ctx)) {
			if (NotyChannels.isAllowed(ctx)) {
				final PendingIntent pi = NotyHlp.getPendingIntent(ctx, 0, 1);
				final String chanName = NotyChannels.Creator.create(ctx, "bl_new_version",
						ctx.getString(R.string.bl_noty_nv_title, CoreApp.Holder.get().getAppName()));

				final NotyBuilder builder = new NotyBuilder(ctx, chanName);
				builder.color = NotyColors.getAccent(ctx);
				final Notification noty = builder.notification;
				noty.icon = R.drawable.stat_star;
				builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
				builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
				builder.setContentTitle(ctx.getString(R.string.bl_noty_nv_title, CoreApp.Holder.get().getAppName()));
				builder.setContentText(ctx.getString(R.string.bl_noty_nv_desc));
				builder.contentIntent = pi;
				noty.when = 0L;

				try {
					Bitmap largeIcon = null;
					Drawable drawable = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.icon_app, null);
					// A large icon is set only when the drawable is a BitmapDrawable. Other
					// drawable types get none, and any failure here is ignored.
					if (drawable instanceof BitmapDrawable) {
						largeIcon = ((BitmapDrawable) drawable).getBitmap();
					}
					if (largeIcon != null) {
						builder.setLargeIcon(largeIcon);
					}
				} catch (Exception ignored) {
				}

				NotyHlp.prepare(100, builder);
				NotyHlp.show(100, builder);
			}
		}//end show notify upgrade new version

		// State 2 is set last. The wait loop in onHandleIntent therefore ends only after every
		// step above has run, and later scheduleInit calls are ignored from then on.
		initState.set(2);
		EventLog.add(ctx, "init app done");
	}

	@Override
	public void onCreate() {
		// On API 26+ with target SDK 26+, a foreground notification is built with id 202. If
		// building it throws, fgNoty stays null and the service stops itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (AppInfo.getTargetSdk(this) >= Build.VERSION_CODES.O) {
				// app target SDK >= 26
				Notification notification = null;
				try {
					final int notifyId = 202;
					final PendingIntent pi = NotyHlp.getPendingIntent(this, 0, 4);
					final String chanName = NotyChannels.Creator.create(this, "bl_run_job", null);

					final NotyBuilder builder = new NotyBuilder(this, chanName);
					final Notification noty = builder.notification;
					builder.color = NotyColors.getMuted(this);
					noty.icon = R.drawable.stat_transparent;
					builder.setContentTitle(CoreApp.Holder.get().getAppName());
					builder.contentIntent = pi;
					builder.priority = Notification.PRIORITY_MIN;
					builder.visibility = Notification.VISIBILITY_SECRET;
					noty.when = 0L;

					NotyHlp.prepare(notifyId, builder);

					notification = builder.build();
				} catch (Throwable ignored) {
				}

				fgNotyId = 202;
				fgNoty = notification;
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
		// A null intent, missing resources or content resolver, or an empty action all cause a
		// silent return.
		if (intent == null) {
			return;
		}

		if (getResources() == null || getContentResolver() == null) {
			return;
		}

		final String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		// The worker thread stays blocked until init completes, polling every 100 ms. If another
		// thread already owns the init, initApp returns immediately and this loop waits for that
		// thread to finish.
		if (action.equals(initAction)) {
			// here BgCmdFgSrvc started already, initApp()
			initApp(this);

			// wait for [initState == 2]
			while (initState.get() != 2) {
				ThreadUtil.sleep(100L);
			}
		}

	}
}
