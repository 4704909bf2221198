/*
 * Wraps Context calls that can throw: registering and unregistering receivers, sending broadcasts
 * and starting services. A failure is reported through BaseApp.reportException and becomes a null
 * or false result instead of an exception. The methods keep no state and don't depend on each
 * other. startForegroundService also has a recovery path: if DeviceInfoUtils.targetsAndroid12
 * holds and the app is not ignoring battery optimizations, it retries with startService. If a
 * handler is given, it also resets BgSrvc.serviceState and may post an error notification.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.lorsaza.gphone.ap.srvc.BgSrvc;
import com.lorsaza.gphone.aprofile.R;

public final class SafeComponentCalls {
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public static Intent registerReceiver(Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
        // Returns the sticky intent from registerReceiver. null comes back both when no sticky
        // broadcast matches and when registration throws, so null alone does not mean failure.
        try {
            return context.registerReceiver(receiver, filter);
        } catch (final Exception e) {
            BaseApp.reportException("registerReceiver", e);
        }
        return null;
    }

    public static boolean sendBroadcast(final Context context, final Intent intent) {
        try {
            // true only means sendBroadcast returned without throwing, not that any receiver got
            // the intent.
            context.sendBroadcast(intent);
            return true;
        } catch (final Exception e) {
            BaseApp.reportException("sendBroadcast, " + intent, e);
        }
        return false;
    }

    public static ComponentName startService(final Context context, final Intent intent) {
        try {
            // Returns the started component, or null if no such service exists. A thrown exception
            // is reported and also gives null.
            return context.startService(intent);
        } catch (final Exception e) {
            BaseApp.reportException("startService, " + intent, e);
        }
        return null;
    }

    @SuppressLint({"WrongConstant", "UnspecifiedRegisterReceiverFlag"})
    public static Intent registerReceiverCompat(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
        try {
            // RECEIVER_EXPORTED is passed through ContextCompat only when both the device and the
            // app's target SDK are Android 14 or newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && SdkVersions.getTargetSdk(context) >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                return ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
            }
            if (DeviceInfoUtils.isAndroid8OrNewer()) {
                return context.registerReceiver(receiver, filter);
            }
            return context.registerReceiver(receiver, filter);
        } catch (final Exception e) {
            BaseApp.reportException("registerReceiver", e);
            return null;
        }
    }

    public static void unregisterReceiver(final Context context, final BroadcastReceiver receiver) {
        try {
            // Exceptions are reported and swallowed, such as the one thrown for a receiver that
            // was never registered.
            context.unregisterReceiver(receiver);
        } catch (final Exception e) {
            BaseApp.reportException("UnregisterReceiver", e);
        }
    }

    public static ComponentName startForegroundService(final Context context, final Intent execSrvcIntent, final FallbackHandler fallbackHandler) {
        try {
            ContextCompat.startForegroundService(context, execSrvcIntent);
            // On success the method returns the intent's explicit component, which is null for an
            // implicit intent.
            return execSrvcIntent.getComponent();
        } catch (final Throwable t) {
            final String string = "startForegroundService, " + execSrvcIntent;
            // notWhitelisted decides both the suffix added to the report and whether a plain
            // startService retry is tried.
            final boolean notWhitelisted = DeviceInfoUtils.targetsAndroid12(context) && !BrightnessHelper.isIgnoringBatteryOptimizations(context);
            String suffix = "";
            if (notWhitelisted) {
                suffix = ", app is not in the doze whitelist";
            }
            if (notWhitelisted) {
                // fall back to a plain service start
                try {
                    context.startService(execSrvcIntent);
                    BaseApp.reportException(string + suffix + ". Success by changing to call startService", t);
                    return execSrvcIntent.getComponent();
                } catch (final Throwable retryError) {
                    // The original failure t is reported. After that, execution goes on to the
                    // handler step below, as it does when no retry was tried.
                    BaseApp.reportException(string + suffix + ". Still fail by changing to call startService", t);
                }
            }
            else {
                // Without the whitelist condition there is no retry; the method only reports and
                // then goes to the handler step.
                BaseApp.reportException(string, t);
            }
            if (fallbackHandler != null) {
                // The handler must be a ContextHolder. Any other implementation makes this cast
                // throw, and that exception escapes the method because it is outside the try.
                final ContextHolder contextHolder = (ContextHolder)fallbackHandler;
                // BgSrvc.serviceState is reset to 0 whenever a handler is given, whatever the whitelist
                // state.
                BgSrvc.serviceState.set(0);
                if (notWhitelisted) {
                    final Context appContext = contextHolder.context;
                    Notification notification = null;
                    // No notification is built when notifications are turned off for appContext.
                    if (NotificationHelper.areNotificationsEnabled(appContext)) {
                        try {
                            final PendingIntent contentIntent = NotificationHelper2.createMainIntent(appContext, 4, 12);
                            final ChannelNotificationBuilder builder = new ChannelNotificationBuilder(appContext, NotificationHelper2.NotificationChannels.createChannel(appContext, "general_error"));
                            builder.setColor(ColorUtilsHelper.primaryColor(appContext));
                            builder.setSmallIcon(R.drawable.stat_not_complete);
                            builder.setContentTitle(appContext.getString(R.string.noty_exec_action_error_title));
                            builder.setContentText(appContext.getString(R.string.dlg_no_permissions_desc));
                            builder.setContentIntent(contentIntent);
                            builder.setPriority(1);
                            builder.setDefaults(0);
                            builder.setWhen(System.currentTimeMillis());
                            builder.setShowWhen(true);
                            builder.setOnlyAlertOnce(true);
                            builder.setAutoCancel(true);
                            builder.addAction(R.drawable.ic_action_forward_arrow, appContext.getString(R.string.bl_more), contentIntent);
                            // The builder is first handed to notifyById and then built into
                            // notification. An exception anywhere in this block leaves
                            // notification null, and then nothing is posted later.
                            NotificationHelper2.notifyById(109, builder);
                            notification = builder.build();
                        }
                        catch (final Throwable ignored) {}
                    }
                    if (notification != null) {
                        // Posted 1000 ms later under id 109, the same id passed to notifyById.
                        NotificationHelper2.postOrShow(109, notification, 1000L);
                    }
                }
            }
            // Reaching here means neither the foreground start nor the fallback start succeeded.
            return null;
        }
    }

    /**
     * Declares no methods. startForegroundService casts any non-null instance to ContextHolder to
     * get its context.
     */
    public interface FallbackHandler {
    }
}
