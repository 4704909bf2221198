package com.lorsaza.gphone.ap.srvc;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import unnamed.AppLog;
import unnamed.BaseApp;
import unnamed.BaseFeature;
import unnamed.ChannelNotificationBuilder;
import unnamed.ColorUtilsHelper;
import unnamed.MainHandlerHolder;
import unnamed.NotificationHelper;
import unnamed.NotificationHelper2;
import unnamed.SafeComponentCalls;
import unnamed.SdkVersions;

public final class PersBgSrvc extends BaseFeature
{
    public PersBgSrvc()
    {
        sticky = true; // killed to be recreated
    }

    public static long startTime;
    public static final class DelayedStart
    {
        public final Context appContext;
        public final boolean cancelled;
        public final StartTask task;
        public DelayedStart(final Context context)
        {
            appContext = context.getApplicationContext();
            cancelled = false;
            task = new StartTask(this);
        }
    }

    /** Starts MySrvc, which takes over notification 206 and stops at once. */
    public static final class StartTask implements Runnable
    {
        public final DelayedStart start;
        public StartTask(final DelayedStart start)
        {
            this.start = start;
        }

        @Override
        public final void run()
        {
            if (!start.cancelled)
                SafeComponentCalls.startService(start.appContext, new Intent(start.appContext, MySrvc.class));
        }
    }

    public static final class MySrvc extends BaseFeature // create notification then close
    {
        @Override
        public final void onCreate()
        {
            try {
                final Notification no = new Notification();
                // Only the first creation installs a notification; one already set is kept.
                if (notification == null)
                {
                    // Id 206 is the same id that buildNotification and the outer service use.
                    notificationId = 206;
                    notification = no;
                    startForeground(notificationId, no);
                }
            } catch (Throwable t) {
            }
            super.onCreate();
            // The service stops itself right after creation; it exists only for the foreground
            // call.
            stopSelf();
        }
    }

    public static boolean isPreMarshmallow(final Context context)
    { return SdkVersions.getTargetSdk(context) < 23; }

    public static Notification buildNotification(final Context context, final boolean no_icon)
    {
        try {
            final PendingIntent pi = NotificationHelper2.createMainIntent(context, 0, 4);
            final ChannelNotificationBuilder b = new ChannelNotificationBuilder(context, NotificationHelper.NotificationChannelHelper.ensureChannel(context, "bl_run_job", null));
            {
                b.setColor(ColorUtilsHelper.primaryColor(context));
                // With no_icon the icon is 0 instead of the transparent drawable.
                b.setSmallIcon(no_icon ? 0 : R.drawable.stat_transparent);
            }
            b.setContentTitle(((CoreApp) BaseApp.getInstance()).getDisplayName());
            b.setContentIntent(pi);
            // Minimum priority and secret visibility keep it low-key and hidden on the lock
            // screen.
            b.setPriority(Notification.PRIORITY_MIN);
            b.setVisibility(Notification.VISIBILITY_SECRET);
            b.setWhen(0);
            NotificationHelper2.notifyById(206, b);
            return b.build();
        } catch (final Throwable t) {
            // Any failure while building returns null, so callers must accept a null notification.
            return null;
        }
    }

    @Override
    public final void onCreate()
    {
        // Nonzero while the service is alive; onDestroy resets it to 0.
        startTime = System.currentTimeMillis();
        AppLog.write(this, "pers_bg srvc: created");
        final boolean pre_marshmallow = isPreMarshmallow(this);
        // Only below API 23 is a foreground notification prepared. If building fails,
        // notification is left null.
        if (pre_marshmallow) try {
            final Notification no = buildNotification(this, false);
            notificationId = 206;
            notification = no;
        } catch (final Throwable t) {
        }
        // the foreground notification is set before super.onCreate()
        super.onCreate();
        if (pre_marshmallow)
        {
            // DelayedStart holds the application context rather than this service.
            final DelayedStart ds = new DelayedStart(this);
            // run the start task 5 seconds later
            MainHandlerHolder.mainHandler.handler.postDelayed(ds.task, 5000L);
        }
    }

    @Override
    public final void onDestroy()
    {
        AppLog.write(this, "pers_bg srvc: destroyed");
        startTime = 0;
        super.onDestroy();
    }
}
