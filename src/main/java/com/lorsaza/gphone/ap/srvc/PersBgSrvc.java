package com.lorsaza.gphone.ap.srvc;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import unnamed.AppLog;
import unnamed.BaseSrvc;
import unnamed.ColorUtil;
import unnamed.Handlers;
import unnamed.NotifBuilder;
import unnamed.NotifChannels;
import unnamed.NotifUtil;
import unnamed.SysInfo;

public final class PersBgSrvc extends BaseSrvc
{
    public PersBgSrvc()
    {
        keepAlive = true;
        persistent = true;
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

    public static final class MySrvc extends BaseSrvc // create notification then close
    {
        @Override
        public final void onCreate()
        {
            try {
                final Notification no = new Notification();
                // Only the first creation installs a notification; one already set is kept.
                if (fgNotification == null)
                {
                    // Id 206 is the same id that buildNotification and the outer service use.
                    fgNotificationId = 206;
                    fgNotification = no;
                    fgHelper.startForeground(fgNotificationId, no);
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
    { return SysInfo.getSdkVersion(context) < 23; }

    public static Notification buildNotification(final Context context, final boolean no_icon)
    {
        try {
            final PendingIntent pi = NotifUtil.getPendingIntent(context, 0, 4);
            final NotifBuilder b = new NotifBuilder(context, NotifChannels.Companion.getChannelId(context, "bl_run_job", null));
            {
                final Notification no = b.notification;
                b.color = ColorUtil.getNotificationColor(context);
                // With no_icon the icon is 0 instead of the transparent drawable.
                no.icon = no_icon ? 0 : R.drawable.stat_transparent;
            }
            b.setContentTitle(CoreApp.Companion.get().getAppName());
            b.contentIntent = pi;
            // Minimum priority and secret visibility keep it low-key and hidden on the lock
            // screen.
            b.priority = Notification.PRIORITY_MIN;
            b.visibility = Notification.VISIBILITY_SECRET;
            b.notification.when = 0;
            NotifUtil.prepare(206, b);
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
        // fgNotification is left null.
        if (pre_marshmallow) try {
            final Notification no = buildNotification(this, false);
            fgNotificationId = 206;
            fgNotification = no;
        } catch (final Throwable t) {
        }
        // the foreground notification is set before super.onCreate()
        super.onCreate();
        if (pre_marshmallow)
        {
            // DelayedStart holds the application context rather than this service.
            final DelayedStart ds = new DelayedStart(this);
            // run the start task 5 seconds later
            Handlers.main.postDelayed(ds.task, 5000L);
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY; // killed to be recreated
    }

    @Override
    public final void onDestroy()
    {
        AppLog.write(this, "pers_bg srvc: destroyed");
        startTime = 0;
        super.onDestroy();
    }
}
