/*
 * Runs the app's notification listener and uses it to change the phone's ringer and Do Not Disturb
 * state, clear or snooze notifications, and report notification changes. Other code calls the
 * static request methods, which pack their arguments into intent extras and start this service;
 * handleCommand reads them back and, once the listener is bound, either acts at once or hands the
 * work to ModeController tasks. When the listener is unbound, a retry task restarts it and
 * re-sends the request once with the "r" extra set, and prepareListenerForRequest drops the
 * request if the listener is still unbound. The static instance and connected fields, guarded by
 * the class lock, are what the static queries read, but when configChanged is set and
 * MyBpIpcProvider is enabled the list and isListenerConnected queries go over a provider call
 * instead. Posted and removed notifications are filtered, passed to a coroutine and debounced into
 * one broadcast to SysRecv.
 */
package com.lorsaza.gphone.ap.srvc;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.bg.ipc.MyBpIpcProvider;
import com.lorsaza.gphone.ap.util.MultiProcessPreferencesManager;
import com.lorsaza.gphone.ap.util.SimpleStatusBarNotification;
import com.lorsaza.gphone.aprofile.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

import unnamed.AdUnitIds;
import unnamed.AndroidApiCompat;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.ChannelHelper;
import unnamed.BaseApp;
import unnamed.BpIpcProviderBase;
import unnamed.CoroutineContexts;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceUtils;
import unnamed.DeviceUtils2;
import unnamed.DoNotDisturbUtil;
import unnamed.ForegroundState;
import unnamed.GenericCallbackBase;
import unnamed.GlobalWorker;
import unnamed.MainHandlerHolder;
import unnamed.MainHandlerWrapper;
import unnamed.MessageDialogFragment2;
import unnamed.MultiProcessPreferencesProvider;
import unnamed.NewApiCompat;
import unnamed.NotificationAccess;
import unnamed.NotyPostedCoroutine;
import unnamed.ProviderCaller;
import unnamed.RingerModeAction;
import unnamed.SafeComponentCalls;
import unnamed.SysUtil;
import unnamed.ValueRunnable;

/**
 * For handling notifications, and change ringer mode
 */
public final class NotyListenerSrvc extends NotificationListenerService {
    /**
     * Each action is the class name plus a suffix, so the four are distinct and handleCommand
     * matches them with equals. ACTION_REQUEST_CHANGE_MODE carries both plain mode changes and
     * priority-policy changes, told apart by the "mps" extra.
     */
    public static final String ACTION_REQUEST_CHANGE_MODE = NotyListenerSrvc.class.getName() + ".ACTION_REQUEST_CHANGE_MODE";
    public static final String ACTION_SET_PRIORITY_POLICY = NotyListenerSrvc.class.getName() + ".ACTION_SET_PRIORITY_POLICY";
    public static final String ACTION_CLEAR_ALL_NOTIFICATIONS = NotyListenerSrvc.class.getName() + ".ACTION_CLEAR_ALL_NOTIFICATIONS";
    /**
     * Requests with this action carry a boolean extra "s" that handleCommand passes to
     * updateLastActivatedNotification.
     */
    public static final String ACTION_SNOOZE_LAST_ACTIVATED_PROFILE_NOTIFICATION = NotyListenerSrvc.class.getName() + ".ACTION_SNOOZE_LAST_ACTIVATED_PROFILE_NOTIFICATION";
    /**
     * Set in onCreate and cleared in onDestroy under the class lock. It is volatile so that
     * RingerModeTask can re-read it without the lock. Null means the system has not created the
     * listener, which the list methods log as missing permission.
     */
    public static volatile NotyListenerSrvc instance;
    /**
     * True only between onListenerConnected and onListenerDisconnected or onDestroy. Every read
     * and write of it in this class holds the NotyListenerSrvc.class lock.
     */
    public static boolean connected;
    /**
     * Each service object owns one controller and one events holder. onDestroy and
     * onListenerDisconnected cancel their pending callbacks.
     */
    public final ModeController modeController = new ModeController();
    public final NotificationEvents notificationEvents = new NotificationEvents();

    public static void restartListener() {
        final Context ctx = CoreApp.getInstance();
        final PackageManager pm = ctx.getPackageManager();
        final ComponentName cmpname = new ComponentName(ctx, NotyListenerSrvc.class);

        // On Android 7+ a plain rebind request is tried first. If the listener reports connected
        // after 10 seconds, the heavier toggle below is skipped.
        if (DeviceInfoUtils.isAndroid7OrNewer()) {
            try {
                requestRebind(cmpname);
            } catch (Exception ex) {
                // ignore
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // ignore
            }
            if (isConnected()) {
                return;
            }
        }
        // This is the second stage. With a live instance on Android 7+ the service asks to be
        // unbound. Otherwise, on older Android or with no instance, the component is disabled
        // without killing the app.
        if (DeviceInfoUtils.isAndroid7OrNewer() && instance != null) {
            try {
                instance.requestUnbind();
            } catch (Exception e) {
                // ignore
            }
        } else {
            try {
                pm.setComponentEnabledSetting(cmpname,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                // ignore
            }
        }
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            // ignore
        }
        // Re-enables the component if the previous step disabled it. The check avoids a redundant
        // write when only requestUnbind was used.
        if (pm.getComponentEnabledSetting(cmpname) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            try {
                pm.setComponentEnabledSetting(cmpname,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception ex) {
                // ignore
            }
        }
        // On Android 7+ the listener is asked to bind again after the toggle. The final 500 ms
        // pause runs before the calling retry task re-sends its request.
        if (DeviceInfoUtils.isAndroid7OrNewer()) {
            try {
                requestRebind(cmpname);
            } catch (Exception ex) {
                // ignore
            }
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Returns the listener's snoozed notifications as parcelable copies. It returns null on an
     * unsupported device, on a failed or negative provider reply, when the listener is missing or
     * disconnected, or when the system call throws. An empty array means the query worked and
     * found none.
     */
    @Nullable
    @SuppressLint("AzSoft-WrongProcess")
    public static SimpleStatusBarNotification[] listSnoozedNotifications() {
        if (!NotificationAccess.isSupportedDevice()) {
            return null;
        }
        final CoreApp context = (CoreApp) CoreApp.getInstance();
        // When configChanged is set and a background process answers, this process does not query
        // the listener itself. It asks the process behind MyBpIpcProvider, whose reply carries a
        // success flag under ":rs" and the notifications under "bs".
        if (context.configChanged && MyBpIpcProvider.isEnabled()) {
            final Uri authority = BpIpcProviderBase.getAuthorityUri(context);
            final Bundle rs = ProviderCaller.call(context, authority, "GetSnoozedNotifications", null, null);
            // The class loader must be set before the array is read, or the Bundle cannot rebuild
            // SimpleStatusBarNotification objects from the provider reply.
            rs.setClassLoader(SimpleStatusBarNotification.class.getClassLoader());
            if (rs.getBoolean(":rs", false)) {
                final Parcelable[] tmp = rs.getParcelableArray("bs");
                if (tmp != null) {
                    final SimpleStatusBarNotification[] ret = new SimpleStatusBarNotification[tmp.length];
                    for (int i = 0; i < tmp.length; ++i) {
                        ret[i] = (SimpleStatusBarNotification) tmp[i];
                    }
                    return ret;
                }
            }
            return null;
        }
        StatusBarNotification snts[];
        // The lock is held through the system call, so onDestroy cannot clear instance or
        // connected while the query is in flight.
        synchronized (NotyListenerSrvc.class) {
            if (instance == null) {
                AppLog.logInfo(context, "NotyListenerSrvc inst is null, permission is not granted to access!");
                return null;
            }
            if (connected) {
                final NotyListenerSrvc srvc = instance;
                try {
                    snts = srvc.getSnoozedNotifications();
                } catch (Exception e) {
                    BaseApp.reportException("read snoozed notifications", e);
                    snts = null;
                }
            } else {
                AppLog.logInfo(context, "failed to get snoozed notifications due to NotyListenerSrvc is disconnected!");
                snts = null;
            }
        }
        // Each StatusBarNotification is wrapped in a SimpleStatusBarNotification, the same type
        // the provider path returns, so callers get one type either way.
        if (snts != null) {
            final SimpleStatusBarNotification[] ret = new SimpleStatusBarNotification[snts.length];
            for (int i = 0; i < snts.length; ++i) {
                ret[i] = new SimpleStatusBarNotification(snts[i]);
            }
            return ret;
        }
        return null;
    }

    /**
     * Reports whether the listener is bound. Over the provider path both the ":rs" success flag
     * and the "c" flag must be true, so a failed call reads as disconnected.
     */
    @SuppressLint("AzSoft-WrongProcess")
    public static boolean isListenerConnected() {
        final CoreApp context = (CoreApp) CoreApp.getInstance();
        if (context.configChanged && MyBpIpcProvider.isEnabled()) {
            final Uri authority = BpIpcProviderBase.getAuthorityUri(context);
            final Bundle rs = ProviderCaller.call(context, authority, "IsNotificationListenerServiceConnected", null, null);
            return rs.getBoolean(":rs", false) && rs.getBoolean("c", false);
        }
        synchronized (NotyListenerSrvc.class) {
            return connected;
        }
    }

    /**
     * Access counts as granted when this package name exactly matches one of the enabled listener
     * packages. An empty set gives false.
     */
    public static boolean isNotificationAccessGranted(Context context) {
        final Set<String> pkgs = NotificationManagerCompat.getEnabledListenerPackages(context);
        final String pkgname = context.getPackageName();
        for (final String pkg : pkgs) {
            if (pkgname.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same flow and null rules as listSnoozedNotifications, but reads the active
     * notifications and uses the "GetActiveNotifications" provider method.
     */
    @Nullable
    @SuppressLint("AzSoft-WrongProcess")
    public static SimpleStatusBarNotification[] listActiveNotifications() {
        if (!NotificationAccess.isSupportedDevice()) {
            return null;
        }
        final CoreApp context = (CoreApp) CoreApp.getInstance();
        if (context.configChanged && MyBpIpcProvider.isEnabled()) {
            final Uri authority = BpIpcProviderBase.getAuthorityUri(context);
            final Bundle rs = ProviderCaller.call(context, authority, "GetActiveNotifications", null, null);
            rs.setClassLoader(SimpleStatusBarNotification.class.getClassLoader());
            if (rs.getBoolean(":rs", false)) {
                final Parcelable[] tmp = rs.getParcelableArray("bs");
                if (tmp != null) {
                    final SimpleStatusBarNotification[] ret = new SimpleStatusBarNotification[tmp.length];
                    for (int i = 0; i < tmp.length; ++i) {
                        ret[i] = (SimpleStatusBarNotification) tmp[i];
                    }
                    return ret;
                }
            }
            return null;
        }
        StatusBarNotification snts[];
        synchronized (NotyListenerSrvc.class) {
            if (instance == null) {
                AppLog.logInfo(context, "NotyListenerSrvc inst is null, permission is not granted to access!");
                return null;
            }
            if (connected) {
                final NotificationListenerService srvc = instance;
                try {
                    snts = srvc.getActiveNotifications();
                } catch (Exception e) {
                    BaseApp.reportException("read active notifications", e);
                    snts = null;
                }
            } else {
                AppLog.logInfo(context, "failed to get active notifications due to NotyListenerSrvc is disconnected!");
                snts = null;
            }
        }
        if (snts != null) {
            final SimpleStatusBarNotification[] ret = new SimpleStatusBarNotification[snts.length];
            for (int i = 0; i < snts.length; ++i) {
                ret[i] = new SimpleStatusBarNotification(snts[i]);
            }
            return ret;
        }
        return null;
    }

    /**
     * Starts this service with ACTION_CLEAR_ALL_NOTIFICATIONS. pkgs limits clearing to those
     * package names, and keys limits it to notifications matched by a pattern built from them;
     * null for either means no filter. clearClearableExceptFg cancels clearable matches, and
     * clearNonClearable snoozes the non-clearable ones on Android 8+. changedFromPrev becomes the
     * retry flag "r". Returns false only when startService gave null.
     */
    public static boolean requestClearAllNotifications(CoreApp context, boolean changedFromPrev, ArrayList<String> pkgs, ArrayList<String> keys,
                                                       boolean clearClearableExceptFg, boolean clearNonClearable) {
        final Intent intent = new Intent(context, NotyListenerSrvc.class);
        intent.setAction(ACTION_CLEAR_ALL_NOTIFICATIONS);
        intent.putExtra("r", changedFromPrev);
        intent.putStringArrayListExtra("pn", pkgs);
        intent.putStringArrayListExtra("k", keys);
        intent.putExtra("c", clearClearableExceptFg);
        intent.putExtra("p", clearNonClearable);
        return SafeComponentCalls.startService(context, intent) != null;
    }

    /**
     * Sends a priority-only change (mode 1) with "mps" set, so handleCommand builds a Policy from
     * the five values and applies it before switching to priority. It rides on
     * ACTION_REQUEST_CHANGE_MODE, so it gets the same connection check and single retry as any
     * mode change.
     */
    public static boolean requestSetPriorityPolicy(CoreApp context, int categories, int callSenders, int messageSenders,
                                                   int suppressedEffects, int conversationSenders, boolean changedFromPrev) {
        final Intent intent = new Intent(context, NotyListenerSrvc.class);
        intent.setAction(ACTION_REQUEST_CHANGE_MODE);
        intent.putExtra("r", changedFromPrev);
        intent.putExtra("m", 1);
        intent.putExtra("mps", true);
        intent.putExtra("mpg", categories);
        intent.putExtra("mpc", callSenders);
        intent.putExtra("mpm", messageSenders);
        intent.putExtra("mse", suppressedEffects);
        intent.putExtra("mpv", conversationSenders);
        return SafeComponentCalls.startService(context, intent) != null;
    }

    /**
     * @param retryHasSent is retry request has sent or not
     * @return 1 if connected, -1 if a retry should be requested, -2 if still disconnected after the retry
     */
    public static int prepareListenerForRequest(Context context, String who2Log, boolean retryHasSent) {
        // Example: a first request with "r" false that finds the listener unbound gets -1, and
        // handleCommand schedules a restart and re-send. The re-sent request has "r" true; if the
        // listener is still unbound it gets -2, and handleCommand does nothing more, so at most
        // one retry happens.
        if (isConnected()) {
            return 1;
        }
        if (!retryHasSent) {
            AppLog.logInfo(context, "NotyListenerSrvc is disconnected, " + who2Log);
            AppLog.logInfo(context, "=> request to toggle NotyListenerSrvc to fix");
            return -1;
        }
        AppLog.logInfo(context, "NotyListenerSrvc is still disconnected after try, " + who2Log);
        AppLog.logInfo(context, "=> abort fix NotyListenerSrvc disconnected issue");
        return -2;
    }

    /**
     * Asks for a ringer and DND change. RingerModeTask maps mode 0 to normal, 4 to vibrate, 2 to
     * alarms only, 1 to priority only and 3 to silent, and applies no change for any other value.
     * For mode 1, "mps" is forced false, so no custom policy is applied.
     */
    public static boolean requestChangeMode(final int mode, CoreApp context, boolean changedFromPrev) {
        final Intent intent = new Intent(context, NotyListenerSrvc.class);
        intent.setAction(ACTION_REQUEST_CHANGE_MODE);
        intent.putExtra("r", changedFromPrev);
        intent.putExtra("m", mode);
        if (mode == 1) {
            intent.putExtra("mps", false);
        }
        return SafeComponentCalls.startService(context, intent) != null;
    }

    /**
     * Checks connected locally under the class lock. Unlike isListenerConnected, it never asks the
     * background process.
     */
    public static boolean isConnected() {
        synchronized (NotyListenerSrvc.class) {
            return connected;
        }
    }

    /**
     * Opens the system notification-access screen for a result with requestCode. If launching
     * throws, the exception is reported, a "no app found" dialog is shown and false is returned.
     */
    @UiThread
    public static boolean openNotificationAccessSettings(int requestCode, Fragment fragment) {
        final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        try {
            fragment.startActivityForResult(intent, requestCode, null);
            return true;
        } catch (Exception e) {
            BaseApp.reportException("failed to launch notification access settings!", e);
            MessageDialogFragment2.showFor(fragment, null, fragment.getString(R.string.bl_no_app_found), new MessageDialogFragment2());
            return false;
        }
    }

    @Override
    public void onCreate() {
        // instance is published here, before the system connects the listener. This lets the list
        // methods tell "not created" (null) from "created but not connected".
        super.onCreate();

        AppLog.logInfo(this, "NotyListenerSrvc created, app fg mode:" + ForegroundState.getMode());
        synchronized (NotyListenerSrvc.class) {
            instance = this;
        }
    }

    @Override
    public void onDestroy() {
        // Pending mode and notification tasks are cancelled under the same lock that clears
        // instance and connected.
        AppLog.logInfo(this, "NotyListenerSrvc destroy");
        synchronized (NotyListenerSrvc.class) {
            modeController.cancelAllCallbacks();
            notificationEvents.cancelAllCallbacks();
            instance = null;
            connected = false;
        }
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        // The flag is set first, then SysRecv gets the connection-changed broadcast. A null sbn is
        // passed to notifyNotificationChanged, which skips the filters and the coroutine and only
        // schedules the debounced change broadcast.
        synchronized (NotyListenerSrvc.class) {
            connected = true;
        }
        AppLog.logInfo(this, "NotyListenerSrvc connected");
        final Intent intent = new Intent(this, SysRecv.class);
        intent.setAction("com.lorsaza.gphone.ap.srvc.NotificationListenerServiceConnectionChanged");
        SafeComponentCalls.sendBroadcast(this, intent);
        notifyNotificationChanged(null, false);
    }

    @Override
    public void onListenerDisconnected() {
        // On disconnect all pending tasks are dropped. SysRecv then gets the same
        // connection-changed action as on connect, so receivers must read the connection state to
        // tell which it was.
        synchronized (NotyListenerSrvc.class) {
            modeController.cancelAllCallbacks();
            notificationEvents.cancelAllCallbacks();
            connected = false;
        }
        AppLog.logInfo(this, "NotyListenerSrvc disconnected");
        final Intent intent = new Intent(this, SysRecv.class);
        intent.setAction("com.lorsaza.gphone.ap.srvc.NotificationListenerServiceConnectionChanged");
        SafeComponentCalls.sendBroadcast(this, intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Any Throwable from handleCommand is swallowed and START_STICKY_COMPATIBILITY is
        // returned, so a bad intent does not crash the service.
        try {
            return handleCommand(flags, startId, intent);
        } catch (Throwable ex) {
            // ignore
        }
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Dispatches the four actions. A null intent or unknown action falls through to the superclass
     * result. Missing extras default to 0 or false, except "c", which defaults to true.
     */
    public final int handleCommand(final int flags, final int startId, final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REQUEST_CHANGE_MODE.equals(action)) {
                final int mode = intent.getIntExtra("m", 0);
                final boolean setPriorityPolicy = intent.getBooleanExtra("mps", false);
                final int categories = intent.getIntExtra("mpg", 0);
                final int callSenders = intent.getIntExtra("mpc", 0);
                final int messageSenders = intent.getIntExtra("mpm", 0);
                final int suppressedEffects = intent.getIntExtra("mse", 0);
                final int conversationSenders = intent.getIntExtra("mpv", 0);
                // Example: a bound listener gives 1, and the ringer task applies the change. An
                // unbound listener on a fresh request gives -1, and ChangeModeTask restarts the
                // listener and re-sends. A result of -2 ignores the request.
                final int listenerChk = prepareListenerForRequest(this, "ACTION_REQUEST_CHANGE_MODE", intent.getBooleanExtra("r", false));
                if (listenerChk == 1) {
                    // Cancelling and then posting on one shared task object keeps only the newest
                    // pending request of that kind. Two quick requests therefore end with the
                    // later mode.
                    modeController.cancelRingerModeTask();
                    modeController.scheduleRingerModeTask(mode, setPriorityPolicy
                            ? ModeController.buildPolicy(categories, callSenders, messageSenders, suppressedEffects, conversationSenders)
                            : null);
                } else if (listenerChk == -1) {
                    modeController.cancelChangeModeTask();
                    modeController.scheduleChangeModeTask(mode, setPriorityPolicy
                            ? ModeController.buildPolicy(categories, callSenders, messageSenders, suppressedEffects, conversationSenders)
                            : null);
                }
            } else if (ACTION_SET_PRIORITY_POLICY.equals(action)) {
                // Unlike the change-mode path, this action has no connection check. A null policy
                // from buildPolicy means nothing is scheduled.
                final int categories = intent.getIntExtra("mpg", 0);
                final int callSenders = intent.getIntExtra("mpc", 0);
                final int messageSenders = intent.getIntExtra("mpm", 0);
                final int suppressedEffects = intent.getIntExtra("mse", 0);
                final int conversationSenders = intent.getIntExtra("mpv", 0);
                final NotificationManager.Policy policy = ModeController.buildPolicy(categories, callSenders, messageSenders, suppressedEffects, conversationSenders);
                if (policy != null) {
                    modeController.cancelSetPolicyTask();
                    modeController.scheduleSetPolicyTask(policy);
                }
            } else if (ACTION_CLEAR_ALL_NOTIFICATIONS.equals(action)) {
                final ArrayList<String> pkgs = intent.getStringArrayListExtra("pn");
                final ArrayList<String> keys = intent.getStringArrayListExtra("k");
                final boolean clearClearableExceptFg = intent.getBooleanExtra("c", true);
                final boolean clearNonClearable = intent.getBooleanExtra("p", false);
                final int listenerChk = prepareListenerForRequest(this, "ACTION_CLEAR_ALL_NOTIFICATIONS", intent.getBooleanExtra("r", false));
                if (listenerChk == 1) {
                    // no filter and only clearable notifications: clear them all at once
                    final boolean doNonClearable = clearNonClearable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                    // doNonClearable needs Android 8+ because snoozeNotification exists only
                    // there. On this path the early return skips the per-notification loop.
                    // Setting "p" true on Android 8+ forces the loop so that non-clearable
                    // notifications can be snoozed.
                    if (keys == null && pkgs == null && clearClearableExceptFg && !doNonClearable) {
                        cancelAllNotifications();
                        return super.onStartCommand(intent, flags, startId);
                    }
                    final ArrayList<String> clearableList = new ArrayList<>();
                    final ArrayList<String> persistentList = new ArrayList<>();
                    StatusBarNotification[] snts;
                    try {
                        snts = getActiveNotifications();
                    } catch (Exception e) {
                        BaseApp.reportException("read active notifications", e);
                        snts = null;
                    }
                    if (snts != null) {
                        // keys are joined into one alternation pattern and tested with
                        // AppUtils.matchesNotification, and null keys mean no text filter. pkgs is
                        // an exact package-name membership test.
                        final Pattern filterPat = keys == null ? null : DeviceUtils2.buildAlternationPattern(keys);
                        for (final StatusBarNotification sn : snts) {
                            if (sn == null) {
                                continue;
                            }
                            if (pkgs != null) {
                                final String pkgname = sn.getPackageName();
                                if (pkgname == null || !pkgs.contains(pkgname)) {
                                    continue;
                                }
                            }
                            if (filterPat != null && !AppUtils.matchesNotification(sn, filterPat)) {
                                continue;
                            }
                            // Notifications without a key are skipped, because both
                            // cancelNotifications and snoozeNotification address notifications by
                            // key. The rest are split by isClearable.
                            final String key = sn.getKey();
                            if (key == null) {
                                continue;
                            }
                            if (sn.isClearable()) {
                                clearableList.add(key);
                            } else {
                                persistentList.add(key);
                            }
                        }
                    }
                    // Clearable matches are cancelled in one batch call. Non-clearable matches are
                    // snoozed one by one for 2592000000 ms, which is 30 × 86,400,000 ms, or 30
                    // days.
                    if (clearClearableExceptFg && clearableList.size() > 0) {
                        cancelNotifications(clearableList.toArray(new String[0]));
                    }
                    if (doNonClearable && DeviceInfoUtils.isAndroid8OrNewer() && persistentList.size() > 0) {
                        for (final String key : persistentList) {
                            snoozeNotification(key, 2592000000L);
                        }
                    }
                } else if (listenerChk == -1) {
                    // The lists are copied into ClearAllParams, so the retry holds its own lists
                    // rather than the ones read from the intent.
                    modeController.cancelClearAllTask();
                    modeController.scheduleClearAllTask(pkgs == null ? null : new ArrayList<>(pkgs),
                            keys == null ? null : new ArrayList<>(keys),
                            clearClearableExceptFg, clearNonClearable);
                }
            } else if (ACTION_SNOOZE_LAST_ACTIVATED_PROFILE_NOTIFICATION.equals(action)) {
                // "s" true snoozes this app's last-activated-profile notification, and false
                // brings it back.
                updateLastActivatedNotification(intent.getBooleanExtra("s", false));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // Every post first goes through the filters and the debounce. Then, on Android 8+, if this
        // app's notification with id 103 is posted while the stored "slapn" flag is true, it is
        // snoozed again.
        notifyNotificationChanged(sbn, true);
        if (sbn.getId() == 103
                && getPackageName().equals(sbn.getPackageName())
                && DeviceInfoUtils.isAndroid8OrNewer()
                && MultiProcessPreferencesManager.getProcessPreferences(this, "noty_listener_srvc").getBoolean("slapn", false)) {
            // auto snooze last activated profile notification
            updateLastActivatedNotification(true);
        }
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        // Removals go through the same filters and debounce but never start the posted coroutine.
        notifyNotificationChanged(sbn, false);
    }

    /**
     * Interruption filter changes are ignored. RingerModeTask reads the current filter itself
     * through DoNotDisturbUtil.
     */
    @Override
    public void onInterruptionFilterChanged(int filter) {
    }

    /**
     * On Android 8+ this snoozes (snooze true) or unsnoozes this app's notification with id 103.
     * It stores the notification's key as "lapnk" and the snooze state as "slapn" in the
     * "noty_listener_srvc" process preferences, which onNotificationPosted reads.
     */
    public final void updateLastActivatedNotification(boolean snooze) {
        if (DeviceInfoUtils.isAndroid8OrNewer()) {
            String lapnk = null;
            StatusBarNotification[] snts;
            try {
                snts = getActiveNotifications();
            } catch (Exception e) {
                BaseApp.reportException("read active notifications", e);
                snts = null;
            }
            if (snts != null) {
                final String pkgname = getPackageName();
                for (final StatusBarNotification sn : snts) {
                    if (sn != null && sn.getId() == 103 && pkgname.equals(sn.getPackageName())) {
                        final String key = sn.getKey();
                        if (key != null) {
                            lapnk = key;
                            break;
                        }
                    }
                }
            }
            // A snoozed notification is not active, so the loop cannot find it when unsnoozing.
            // The key stored by the earlier snooze is used instead.
            if (!snooze && lapnk == null) {
                final MultiProcessPreferencesProvider.ProcessPrefs pref = MultiProcessPreferencesManager.getProcessPreferences(this, "noty_listener_srvc");
                lapnk = pref.getString("lapnk");
            }
            if (lapnk != null) {
                // snooze for 30 days, or nearly unsnooze right away
                final long snoozeMillis = snooze ? 2592000000L : 100L;
                // A 100 ms snooze replaces the 30-day one, so the notification comes back almost
                // at once. Errors from the system call are ignored, and the preferences are still
                // written below.
                try {
                    NotyListenerSrvc.this.snoozeNotification(lapnk, snoozeMillis);
                } catch (Throwable tr) {
                    // ignore
                }
            }
            // Writes when unsnoozing, even with a null key, or when a key was found for snoozing.
            // Example: snooze true with no id-103 notification active writes nothing, so "slapn"
            // keeps its old value. Snooze false with nothing found or stored writes a null key and
            // "slapn" false.
            if (!snooze || lapnk != null) {
                final MultiProcessPreferencesProvider.ProcessPrefs pref = MultiProcessPreferencesManager.getProcessPreferences(this, "noty_listener_srvc");
                final MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter editor = new MultiProcessPreferencesProvider.ProcessPrefs.BatchWriter(pref);
                editor.putString("lapnk", lapnk);
                editor.putBoolean("slapn", snooze);
                editor.commit();
            }
        }
    }

    /**
     * Filters a notification event and then restarts a one-second debounce. It skips this app's
     * notifications with ids 200 to 299, notifications whose icon field is 0, and, on Android 7+,
     * group summaries that belong to a group. Skipped events neither start the coroutine nor reset
     * the timer.
     */
    public final void notifyNotificationChanged(StatusBarNotification sbn, boolean posted) {
        if (sbn != null) {
            final String pkgname = sbn.getPackageName();
            if (pkgname != null && getPackageName().equals(pkgname)) {
                final int id = sbn.getId();
                if (id >= 200 && id <= 299) {
                    return;
                }
            }
            final Notification noty = sbn.getNotification();
            if (noty != null) {
                if (noty.icon == 0) {
                    return;
                }
            }
            final Notification noty2 = sbn.getNotification();
            // FLAG_GROUP_SUMMARY alone is not enough; sbn.isGroup must also hold for the event to
            // be skipped.
            if (noty2 != null && (noty2.flags & Notification.FLAG_GROUP_SUMMARY) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (sbn.isGroup()) {
                    // skip group summary notifications
                    return;
                }
            }
        }
        // Only posts start NotyPostedCoroutine. The service is handed over through a
        // WeakReference, so the coroutine holds no strong reference to it.
        if (posted && sbn != null) {
            final NotyListenerSrvc thiz = this;
            final WeakReference<NotyListenerSrvc> wrf = new WeakReference<>(thiz);
            DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.defaultContext, null, new NotyPostedCoroutine(wrf, sbn, null), 2);
        }
        // Cancelling and then reposting makes this a trailing debounce. Example: three events 300
        // ms apart produce one broadcast about one second after the third.
        notificationEvents.cancelNotificationChangedCallbacks();
        notificationEvents.scheduleNotificationChangedTask();
    }

    /**
     * Holds the two notification broadcast tasks as fixed objects on GlobalWorker, so the cancel
     * methods can remove a pending post of each.
     */
    public static final class NotificationEvents {
        public final NotificationChangedTask notificationChangedTask = new NotificationChangedTask();
        public final SpeakNotificationTask speakNotificationTask = new SpeakNotificationTask();

        void cancelAllCallbacks() {
            cancelNotificationChangedCallbacks();
            cancelSpeakNotificationCallbacks();
        }

        void cancelNotificationChangedCallbacks() {
            GlobalWorker.INSTANCE.removeCallbacks(notificationChangedTask);
        }

        void cancelSpeakNotificationCallbacks() {
            GlobalWorker.INSTANCE.removeCallbacks(speakNotificationTask);
        }

        void scheduleNotificationChangedTask() {
            GlobalWorker.INSTANCE.postDelayed(notificationChangedTask, 1000L);
        }

        /**
         * Sends the NotificationPostedOrRemoved action to SysRecv with no extras, so it only
         * signals that something changed.
         */
        public static final class NotificationChangedTask extends GenericCallbackBase {

            NotificationChangedTask() {

            }

            @WorkerThread
            @Override
            public void run() {
                final CoreApp context = (CoreApp) CoreApp.getInstance();
                final Intent intent = new Intent(context, SysRecv.class);
                intent.setAction("com.lorsaza.gphone.ap.srvc.NotificationPostedOrRemoved");
                SafeComponentCalls.sendBroadcast(context, intent);
            }
        }

        /**
         * Sends SpeakNotificationPosted to SysRecv with the notification in the extra "noty". A
         * null value sends nothing.
         */
        public static final class SpeakNotificationTask extends ValueRunnable<SimpleStatusBarNotification> {

            SpeakNotificationTask() {

            }

            @WorkerThread
            @Override
            public void accept(SimpleStatusBarNotification sn) {
                if (sn != null) {
                    final CoreApp context = (CoreApp) CoreApp.getInstance();
                    final Intent intent = new Intent(context, SysRecv.class);
                    intent.setAction("com.lorsaza.gphone.ap.srvc.SpeakNotificationPosted");
                    intent.putExtra("noty", sn);
                    SafeComponentCalls.sendBroadcast(context, intent);
                }
            }
        }
    }

    /**
     * Queues ringer, DND policy, retry and clear-all work on the main handler wrapper. Each kind
     * has one reusable task object, and handleCommand cancels its pending post before posting new
     * params, so at most one request of each kind waits at a time.
     */
    public static final class ModeController {
        public final MainHandlerWrapper taskQueue = MainHandlerHolder.mainHandler;
        public final RingerModeTask ringerModeTask = new RingerModeTask();
        public final ChangeModeTask changeModeTask = new ChangeModeTask();
        public final SetPolicyTask setPolicyTask = new SetPolicyTask();
        public final ClearAllTask clearAllTask = new ClearAllTask();

        ModeController() {

        }

        /**
         * Builds a DND policy with the largest constructor the device allows. It uses five
         * arguments when DeviceInfoUtils.targetsAndroid11 holds, four on Android 10+, three on API
         * 28+, and returns null otherwise. Extra arguments are dropped; for example,
         * conversationSenders is ignored on Android 10. Null makes mode 1 run without a custom
         * policy and makes ACTION_SET_PRIORITY_POLICY do nothing.
         */
        @Nullable
        public static NotificationManager.Policy buildPolicy(int categories, int callSenders, int messageSenders, int suppressedEffects, int conversationSenders) {
            if (DeviceInfoUtils.targetsAndroid11(CoreApp.getInstance())) {
                return new NotificationManager.Policy(categories, callSenders, messageSenders, suppressedEffects, conversationSenders);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return new NotificationManager.Policy(categories, callSenders, messageSenders, suppressedEffects);
            }
            if (RingerModeAction.isApi28OrLater()) {
                return new NotificationManager.Policy(categories, callSenders, messageSenders);
            }
            return null;
        }

        /**
         * Removes all four task kinds. It is called from onDestroy and onListenerDisconnected.
         */
        void cancelAllCallbacks() {
            taskQueue.removeCallback(ringerModeTask);
            taskQueue.removeCallback(setPolicyTask);
            taskQueue.removeCallback(changeModeTask);
            taskQueue.removeCallback(clearAllTask);
        }

        void cancelSetPolicyTask() {
            taskQueue.removeCallback(setPolicyTask);
        }

        void cancelChangeModeTask() {
            taskQueue.removeCallback(changeModeTask);
        }

        void cancelRingerModeTask() {
            taskQueue.removeCallback(ringerModeTask);
        }

        void cancelClearAllTask() {
            taskQueue.removeCallback(clearAllTask);
        }

        /**
         * policy is non-null here because handleCommand only schedules after buildPolicy returned
         * non-null.
         */
        void scheduleSetPolicyTask(@NonNull NotificationManager.Policy policy) {
            taskQueue.post(setPolicyTask, new SetPolicyParams(policy), 0);
        }

        /**
         * ChangeModeTask is the retry path: it restarts the listener and re-sends the request.
         * RingerModeTask applies the change.
         */
        void scheduleChangeModeTask(final int mode, @Nullable NotificationManager.Policy policy) {
            taskQueue.post(changeModeTask, new ChangeModeParams(mode, policy), 0);
        }

        void scheduleRingerModeTask(final int mode, @Nullable NotificationManager.Policy policy) {
            taskQueue.post(ringerModeTask, new ChangeModeParams(mode, policy), 0);
        }

        void scheduleClearAllTask(@Nullable ArrayList<String> pkgs, @Nullable ArrayList<String> keys, boolean clearClearableExceptFg, boolean clearNonClearable) {
            taskQueue.post(clearAllTask, new ClearAllParams(pkgs, keys, clearClearableExceptFg, clearNonClearable), 0);
        }

        /**
         * Applies one mode change. It maps the mode to the code checked afterwards and stops if
         * the service is missing or unbound. It then makes up to two attempts, each setting the
         * ringer mode and interruption filter in a mode-specific order and checking the result.
         */
        public static final class RingerModeTask extends ValueRunnable<ChangeModeParams> {
            RingerModeTask() {

            }

            @WorkerThread
            @Override
            public void accept(@Nullable ChangeModeParams params) {
                if (params != null) {
                    final int mode = params.mode;
                    final Object policy = params.policy;
                    final CoreApp context = (CoreApp) CoreApp.getInstance();
                    final NotyListenerSrvc thiz = instance;
                    final int ringerMode;
                    // Maps 0 to RINGER_MODE_NORMAL, 4 to RINGER_MODE_VIBRATE, 3 to
                    // RINGER_MODE_SILENT, 2 to 4 and 1 to 3. Any other mode becomes -mode.
                    // Example: mode 7 gives -7 and returns at the check below.
                    if (mode == 0) {
                        ringerMode = AudioManager.RINGER_MODE_NORMAL;
                    } else if (mode == 4) {
                        ringerMode = AudioManager.RINGER_MODE_VIBRATE;
                    } else if (mode == 2) {
                        // 3 and 4 are not AudioManager ringer modes. They are compared with
                        // RingerModeAction.getCurrentRingerMode() after the change, so that
                        // method has to report the same codes for priority-only and alarms-only.
                        // If it does not, every such request takes the second attempt.
                        ringerMode = 4;
                    } else if (mode == 1) {
                        ringerMode = 3;
                    } else if (mode == 3) {
                        ringerMode = AudioManager.RINGER_MODE_SILENT;
                    } else {
                        ringerMode = -mode;
                    }
                    if ((ringerMode < 0)) {
                        return;
                    }

                    // The service is checked once under the lock. The loop then uses the volatile
                    // instance without the lock, so a disconnect during the attempts does not stop
                    // them.
                    synchronized (NotyListenerSrvc.class) {
                        if (instance == null) {
                            AppLog.logInfo(context, "failed to set ringer mode to  " + RingerModeAction.ringerModeToString(ringerMode) + " due to srvc is null, abort");
                            return;
                        }
                        if (!connected) {
                            AppLog.logInfo(context, "failed to set ringer mode to  " + RingerModeAction.ringerModeToString(ringerMode) + " due to srvc is disconnected, abort");
                            return;
                        }
                    }

                    // At most two attempts run: i = 0 first, then i = 1 as the retry. On the
                    // retry, the reset to INTERRUPTION_FILTER_ALL is skipped when the filter
                    // already reads ALL.
                    for (int i = 0; i < 2; ++i) {
                        final NotyListenerSrvc thiz2 = instance;// re-read the latest instance
                        final boolean retryRequested = i >= 1;
                        final int cur = DoNotDisturbUtil.getInterruptionFilter();
                        AppLog.logInfo(context, "SetMode: current interruption filter is " + DoNotDisturbUtil.filterToString(cur) + ", app fg mode:" + ForegroundState.getMode());
                        AppLog.logInfo(context, "SetMode: do change mode to " + RingerModeAction.ringerModeToString(ringerMode));
                        // Modes 0 and 4 leave DND first: the filter is set to ALL, then there is a
                        // pause, 500 ms for normal and 2000 ms for vibrate, before the ringer mode
                        // is set.
                        if (mode == 0) {
                            if (!retryRequested || cur != NotificationManager.INTERRUPTION_FILTER_ALL) {
                                AppLog.logInfo(context, "SetMode: INTERRUPTION_FILTER NORMAL");
                                DoNotDisturbUtil.setInterruptionFilter2(thiz2, NotificationManager.INTERRUPTION_FILTER_ALL);
                                SysUtil.sleepIfNotMain(500);
                            }
                            AppLog.logInfo(context, "SetMode: RINGER_MODE_NORMAL");
                            setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
                        } else if (mode == 4) {
                            if (!retryRequested || cur != NotificationManager.INTERRUPTION_FILTER_ALL) {
                                AppLog.logInfo(context, "SetMode: INTERRUPTION_FILTER NORMAL");
                                DoNotDisturbUtil.setInterruptionFilter2(thiz2, NotificationManager.INTERRUPTION_FILTER_ALL);
                                SysUtil.sleepIfNotMain(2000);
                            }
                            setVibrateInSilent(context, true);
                            AppLog.logInfo(context, "SetMode: RINGER_MODE_VIBRATE");
                            setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
                        } else if (mode == 2) {
                            setVibrateInSilent(context, false);
                            AppLog.logInfo(context, "SetMode: RINGER_MODE_NORMAL");
                            setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
                            SysUtil.sleepIfNotMain(500);
                            AppLog.logInfo(context, "SetMode: INTERRUPTION_FILTER ALARM_ONLY");
                            DoNotDisturbUtil.setInterruptionFilter2(thiz2, NotificationManager.INTERRUPTION_FILTER_ALARMS);
                        } else if (mode == 1) {
                            setVibrateInSilent(context, false);
                            AppLog.logInfo(context, "SetMode: RINGER_MODE_NORMAL");
                            setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
                            SysUtil.sleepIfNotMain(500);
                            if (policy != null) {
                                setNotificationPolicy2(policy);
                            }
                            AppLog.logInfo(context, policy == null ? "SetMode: INTERRUPTION_FILTER PRIORITY_ONLY" : "SetMode: INTERRUPTION_FILTER PRIORITY_ONLY with custom settings");
                            DoNotDisturbUtil.setInterruptionFilter2(thiz2, NotificationManager.INTERRUPTION_FILTER_PRIORITY);
                        } else if (mode == 3) {
                            if (DeviceInfoUtils.isSamsung()) {
                                if (!retryRequested || cur != NotificationManager.INTERRUPTION_FILTER_ALL) {
                                    AppLog.logInfo(context, "SetMode: INTERRUPTION_FILTER NORMAL");
                                    DoNotDisturbUtil.setInterruptionFilter2(thiz2, NotificationManager.INTERRUPTION_FILTER_ALL);
                                    SysUtil.sleepIfNotMain(500);
                                }
                                AppLog.logInfo(context, "SetMode: RINGER_MODE_SILENT");
                                setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
                            } else if (DeviceInfoUtils.isMiui()) {
                                setVibrateInSilent(context, false);
                                AppLog.logInfo(context, "SetMode: RINGER_MODE_NORMAL");
                                setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
                                SysUtil.sleepIfNotMain(500);
                                if (DeviceInfoUtils.isAndroid12OrNewer()) {
                                    AppLog.logInfo(context, "SetMode: INTERRUPTION_FILTER SILENT");
                                    DoNotDisturbUtil.setInterruptionFilter2(thiz2, NotificationManager.INTERRUPTION_FILTER_NONE);
                                } else {
                                    AppLog.logInfo(context, "SetMode: INTERRUPTION_FILTER SILENT(MIUI)");
                                    DoNotDisturbUtil.setInterruptionFilter2(thiz2, 5);
                                }
                            } else {
                                AppLog.logInfo(context, "SetMode: RINGER_MODE_NORMAL");
                                setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
                                SysUtil.sleepIfNotMain(500);
                                AppLog.logInfo(context, "SetMode: INTERRUPTION_FILTER SILENT");
                                DoNotDisturbUtil.setInterruptionFilter2(thiz2, NotificationManager.INTERRUPTION_FILTER_NONE);
                            }
                        } else {
                            return;
                        }
                        // Waits through ChannelHelper.waitUntil with a ChangedOperator for the
                        // target code, then reads the current mode once. A mismatch leads to the
                        // second attempt, or, after the second attempt, to the loop ending with
                        // only a log line.
                        ChannelHelper.waitUntil(100, 500, null, new ChangedOperator(ringerMode), 4);
                        final int curRingerMode = RingerModeAction.getCurrentRingerMode();
                        if (ringerMode != curRingerMode) {
                            if (i == 1) {
                                AppLog.logInfo(context, "cur is still " + RingerModeAction.ringerModeToString(curRingerMode) + " after changed to " + RingerModeAction.ringerModeToString(ringerMode) + ", abort");
                            } else {
                                AppLog.logInfo(context, "cur is still " + RingerModeAction.ringerModeToString(curRingerMode) + " after changed to " + RingerModeAction.ringerModeToString(ringerMode) + ", try to change again");
                            }
                            continue;
                        }
                        // On a match, a 500 ms pause precedes the return.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        return;
                    }
                }
            }
        }

        /**
         * Applies a DND policy on Android 9+ when policy access is held; obj must be a
         * NotificationManager.Policy. Returns true only when setNotificationPolicy returned
         * without throwing. Below Android 9 nothing is logged and false is returned.
         */
        @WorkerThread
        public static boolean setNotificationPolicy2(Object obj) {
            final CoreApp context = (CoreApp) CoreApp.getInstance();
            boolean ok = false;
            if (DeviceInfoUtils.isAndroid9OrNewer()) {
                final NotificationManager.Policy policy = (NotificationManager.Policy) obj;
                if (DoNotDisturbUtil.hasPolicyAccess(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        context.getNotificationManager().setNotificationPolicy(policy);
                        ok = true;
                    } catch (Throwable tr) {
                        BaseApp.reportException("setNotificationPolicy()", tr);
                    }
                }
                AppLog.logInfo(context, "set dnd priority settings as " + obj);
                AppLog.logInfo(context, "=> " + (ok ? "ok" : "fail"));
            }
            return ok;
        }

        /**
         * A null audio manager is skipped silently. Exceptions are reported rather than thrown, so
         * the caller's attempt continues and its later ringer check sees the failure.
         */
        @WorkerThread
        public static void setRingerMode(CoreApp context, int mode) {
            try {
                final AudioManager am = context.getAudioManager();
                if (am != null) {
                    am.setRingerMode(mode);
                }
            } catch (Exception e) {
                BaseApp.reportException("set ringer mode", e);
            }
        }

        /**
         * Acts only on MIUI, writing the "vibrate_in_silent" system setting as 1 or 0. Other
         * devices are left unchanged.
         */
        @WorkerThread
        public static void setVibrateInSilent(CoreApp context, boolean enableVibrate) {
            if (DeviceInfoUtils.isMiui()) {
                final boolean ok = SysUtil.putSystemSetting(enableVibrate ? 1 : 0, context, "vibrate_in_silent", "set vibrate in silent");
                AppLog.logInfo(context, "SetMode: enable VIBRATE_IN_SILENT setting, " + (ok ? "ok" : "fail"));
            }
        }

        /**
         * Applies the policy posted for ACTION_SET_PRIORITY_POLICY. The result of
         * setNotificationPolicy2 is not checked.
         */
        public static final class SetPolicyTask extends ValueRunnable<SetPolicyParams> {
            SetPolicyTask() {

            }

            @WorkerThread
            @Override
            public void accept(@Nullable SetPolicyParams params) {
                if (params != null) {
                    setNotificationPolicy2(params.policy);
                }
            }
        }

        /**
         * Retries a request that found the listener unbound. It restarts the listener if it is
         * still unbound, which blocks up to about 20.5 s, then re-sends with the retry flag true,
         * so the resent request gets 1 or -2 and no third try happens. Mode 1 with a policy is
         * re-sent through requestSetPriorityPolicy, with -1 for conversation senders below Android
         * 11. Below Android 9 such a request is not re-sent.
         */
        public static final class ChangeModeTask extends ValueRunnable<ChangeModeParams> {
            ChangeModeTask() {

            }

            @WorkerThread
            @SuppressLint("AzSoft-NotifyWithoutNeed")
            @Override
            public void accept(@Nullable ChangeModeParams params) {
                if (params != null) {
                    final CoreApp context = (CoreApp) CoreApp.getInstance();
                    if (!isConnected()) {
                        AppLog.logInfo(context, "toggle NotyListenerSrvc to fix");
                        restartListener();
                    }
                    final int mode = params.mode;
                    if (mode == 1 && params.policy != null) {
                        if (DeviceInfoUtils.isAndroid9OrNewer()) {
                            final NotificationManager.Policy policy = (NotificationManager.Policy) params.policy;
                            if (DeviceInfoUtils.isAndroid11OrNewer()) {
                                requestSetPriorityPolicy(context, policy.priorityCategories, policy.priorityCallSenders, policy.priorityMessageSenders, policy.suppressedVisualEffects, policy.priorityConversationSenders, true);
                            } else {
                                requestSetPriorityPolicy(context, policy.priorityCategories, policy.priorityCallSenders, policy.priorityMessageSenders, policy.suppressedVisualEffects, -1, true);
                            }
                        }
                        return;
                    }
                    requestChangeMode(mode, context, true);
                }
            }
        }

        /**
         * Does the same retry as ChangeModeTask for clear-all requests. It re-sends the stored
         * filters and flags with the retry flag true.
         */
        public static final class ClearAllTask extends ValueRunnable<ClearAllParams> {
            ClearAllTask() {

            }

            @WorkerThread
            @SuppressLint("AzSoft-NotifyWithoutNeed")
            @Override
            public void accept(@Nullable ClearAllParams params) {
                if (params != null) {
                    final CoreApp context = (CoreApp) CoreApp.getInstance();
                    if (!isConnected()) {
                        AppLog.logInfo(context, "toggle NotyListenerSrvc to fix");
                        restartListener();
                    }
                    requestClearAllNotifications(context, true, params.pkgs, params.keys, params.clearClearableExceptFg, params.clearNonClearable);
                }
            }
        }

        /**
         * Parameter holders for the posted tasks. policy is stored as Object, and the tasks cast
         * it back to NotificationManager.Policy.
         */
        public static final class SetPolicyParams {
            public final Object policy;

            public SetPolicyParams(NotificationManager.Policy policy) {
                this.policy = policy;
            }
        }

        /**
         * A null policy means RingerModeTask applies no custom DND policy for mode 1.
         */
        public static final class ChangeModeParams {
            public final int mode;
            public final Object policy;

            public ChangeModeParams(int mode, NotificationManager.Policy policy) {
                this.mode = mode;
                this.policy = policy;
            }
        }

        /**
         * pkgs and keys keep null as "no filter", which handleCommand relies on for its
         * clear-everything fast path when the request is re-sent.
         */
        public static final class ClearAllParams {
            public final ArrayList<String> pkgs;
            public final ArrayList<String> keys;
            public final boolean clearClearableExceptFg;
            public final boolean clearNonClearable;

            public ClearAllParams(ArrayList<String> pkgs, ArrayList<String> keys, boolean clearClearableExceptFg, boolean clearNonClearable) {
                this.pkgs = pkgs;
                this.keys = keys;
                this.clearClearableExceptFg = clearClearableExceptFg;
                this.clearNonClearable = clearNonClearable;
            }
        }
    }
}
