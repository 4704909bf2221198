/*
 * Runs the app's long-lived background service. On creation it publishes itself in static state,
 * builds a placeholder foreground notification and registers broadcast receivers and content
 * observers. Their events come back as local broadcasts built by sendLocalBroadcast. The static
 * instance, startTime and lastScreenState are changed under the BgSrvc.class lock. serviceState (2
 * running, 0 stopped) is checked by updateForegroundMode and ScreenStateReceiver before either
 * uses the instance. updateForegroundMode swaps the foreground notification when the quick-button
 * preference changes the chosen id. onDestroy undoes each registration and clears the shared state
 * before the inherited teardown runs.
 */
package com.lorsaza.gphone.ap.srvc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import androidx.collection.MutableObjectIntMap;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppHelpers;
import unnamed.BaseApp;
import unnamed.BaseFeature;
import unnamed.BgServiceStarter;
import unnamed.BluetoothSyncRegistrar;
import unnamed.ChannelNotificationBuilder;
import unnamed.ColorUtilsHelper;
import unnamed.ComponentEnabler;
import unnamed.DataRoamingSetting;
import unnamed.DesktopMode;
import unnamed.DeviceInfoUtils;
import unnamed.EventBusHolder;
import unnamed.ExlInitTask;
import unnamed.ForegroundService;
import unnamed.MainHandlerHolder;
import unnamed.MessengerBinder;
import unnamed.MobileRotationSetting;
import unnamed.NotificationAccess;
import unnamed.NotificationHelper2;
import unnamed.ProcessUtils;
import unnamed.ProfileManager;
import unnamed.ProfilesChangedEvent;
import unnamed.QuickButtonsNotification;
import unnamed.RingerModeMonitor;
import unnamed.RuleContext;
import unnamed.RunLogHelper;
import unnamed.SafeComponentCalls;
import unnamed.SimStateRecv;
import unnamed.StartupTask;
import unnamed.TaskRunner;
import unnamed.VolumeMonitor;

public final class BgSrvc extends BaseFeature {

    /** sync on this (BgSrvc.class) */
    public static volatile BgSrvc instance;
    // 2: running, 0: stopped
    public static final AtomicInteger serviceState = new AtomicInteger(0);
    /** sync on this (BgSrvc.class) */
    public static long startTime;

    public BgSrvc() {
        // Sets the inherited service flags in the constructor, so they are in place before
        // onCreate runs.
        restartOnKill = false;
        sticky = true;
    }

    @Override
    public final void onCreate() {
        // Publishes instance and startTime together under the class lock, so code that takes the
        // same lock never sees one without the other.
        synchronized (BgSrvc.class) {
            instance = this;
            startTime = System.currentTimeMillis();
        }

        // Marks the service as running before anything is registered, so broadcasts arriving
        // during setup already pass the serviceState check in ScreenStateReceiver.
        serviceState.set(2);
        // Chooses the id from the quick-button preference and builds the minimal placeholder,
        // which is also posted. Both are stored before super.onCreate runs. If building throws,
        // the error is swallowed and the fields keep their previous values.
        try {
            int noti_id = getNotificationId();
            Notification noti = buildNotification(true);
            notificationId = noti_id;
            notification = noti;
            RunLogHelper.logEvent(this, "set bg srvc in fg mode, noty " + CoreApp.getPrefKey(noti_id));
        } catch (Throwable t) {
        }
        super.onCreate();
        RunLogHelper.logEvent(this, "bg srvc: created" +
                (AppHelpers.isScreenInteractive() ? ", scr on" : ", scr off"));

        // Registration order: event bus, then receivers, then observers. A StartupTask is queued 3
        // s later, and MessengerBinder is started only on devices that NotificationAccess reports
        // as supported.
        EventBusHolder.register(this);
        SysRecv.register(this);
        registerReceivers();
        registerObservers();
        TaskRunner.runDelayed(new StartupTask(), 3000L);

        if (NotificationAccess.isSupportedDevice()) {
            TaskRunner.runAsync(new MessengerBinder());
        }

        TaskRunner.runAsync(new BgServiceStarter());
    }

    /** invoked by main thread */
    @Override
    public final void onDestroy() {
        RunLogHelper.logEvent(this, "bg srvc: destroyed");

        // Each receiver is unregistered only if it is non-null and is then set to null, so a
        // partial registration or a second teardown does no extra work.
        unregisterObservers();
        SysRecv.unregister(this);
        if (null != receivers) {
            if (null != receivers.btReceiver) {
                SafeComponentCalls.unregisterReceiver(this, receivers.btReceiver);
                receivers.btReceiver = null;
            }
            if (null != receivers.sysReceiver) {
                SafeComponentCalls.unregisterReceiver(this, receivers.sysReceiver);
                receivers.sysReceiver = null;
            }
            if (null != receivers.connReceiver) {
                SafeComponentCalls.unregisterReceiver(this, receivers.connReceiver);
                receivers.connReceiver = null;
            }
            receivers = null;
        }
        if (null != screenReceiver) {
            SafeComponentCalls.unregisterReceiver(this, screenReceiver);
            screenReceiver = null;
        }
        // Clears the published instance under the same lock used in onCreate. serviceState is then
        // set to 0, so static callers stop touching this instance.
        synchronized (BgSrvc.class) {
            instance = null;
            startTime = 0;
        }

        serviceState.set(0);

        super.onDestroy();
    }

    /**
     * Builds a fresh ReceiverHolder and assigns it to receivers only after all three of its
     * receivers are registered. When targetsBelowAndroid8 is true, the Bluetooth receiver is
     * skipped, SysRecv only hears ACTION_SHUTDOWN and ConnRecv only hears CONNECTIVITY_ACTION.
     */
    public final void registerReceivers() {
        final ReceiverHolder holder = new ReceiverHolder();

        final boolean targOBelow = DeviceInfoUtils.targetsBelowAndroid8(this);
        if (!targOBelow) {
            holder.btReceiver = new BtRecv();
            IntentFilter filter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);
            SafeComponentCalls.registerReceiver(this, holder.btReceiver, filter);
        }

        holder.sysReceiver = new SysRecv();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        if (!targOBelow) {
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_DOCK_EVENT);
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        }
        SafeComponentCalls.registerReceiver(this, holder.sysReceiver, intentFilter);

        int connFlags = ConnRecv.connFlags;
        // When targetsBelowAndroid8 is false, the ConnRecv component is disabled, and the
        // dynamically registered ConnRecv below is the one that receives connectivity events.
        if (!DeviceInfoUtils.targetsBelowAndroid8(this)) {
            ComponentEnabler.setComponentEnabled(this, ConnRecv.class, false);
        }

        holder.connReceiver = new ConnRecv();
        IntentFilter connFilter = new IntentFilter();
        connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (!targOBelow) {
            connFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            connFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            connFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        }
        SafeComponentCalls.registerReceiver(this, holder.connReceiver, connFilter);
        receivers = holder;

        SimStateRecv simRecv = SimStateRecv.instance;
        // The SIM receiver lives in a static and is registered on the application context under
        // the SimStateRecv class lock. It is created at most once per process, and onDestroy does
        // not unregister it.
        synchronized (SimStateRecv.class) {
            if (null == SimStateRecv.instance) {
                IntentFilter simFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
                simFilter.addAction("android.intent.action.ACTION_DEFAULT_VOICE_SUBSCRIPTION_CHANGED");
                SimStateRecv.instance = new SimStateRecv();
                Random rnd = CoreApp.random;
                SafeComponentCalls.registerReceiverCompat((CoreApp) BaseApp.getInstance(),
                        SimStateRecv.instance, simFilter);
            }
        }

        // These actions all go to ScreenStateReceiver, whose action-to-id map covers exactly this
        // set, including the two desktop-mode actions.
        screenReceiver = new ScreenStateReceiver();
        IntentFilter defFilter = new IntentFilter();
        defFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        defFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        defFilter.addAction(Intent.ACTION_SCREEN_ON);
        defFilter.addAction(Intent.ACTION_SCREEN_OFF);
        defFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        defFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);

        // * knox desktop mode change
        if (DesktopMode.isSupported()) {
            defFilter.addAction("android.app.action.ENTER_KNOX_DESKTOP_MODE");
            defFilter.addAction("android.app.action.EXIT_KNOX_DESKTOP_MODE");
            SafeComponentCalls.registerReceiverCompat(this, screenReceiver, defFilter);
        } else {
            SafeComponentCalls.registerReceiver(this, screenReceiver, defFilter);
        }
    }

    /**
     * Each observer is installed only when its static slot is empty, so a repeated call does not
     * register a second copy. RingerModeMonitor is checked and set under its class lock. The
     * rotation and roaming observers are registered with notifyForDescendants set to false.
     */
    public final void registerObservers() {
        ProfileObserver modeListener = new ProfileObserver();
        synchronized (RingerModeMonitor.class) {
            if (null == RingerModeMonitor.instance) {
                RingerModeMonitor.instance = new RingerModeMonitor(this, modeListener);
            }
        }

        MobileRotationSetting rotationObserver = new AutoRotateObserver();
        if (null == MobileRotationSetting.instance) {
            MobileRotationSetting.instance = rotationObserver;
            Uri uri = rotationObserver.getRotationUri();
            getContentResolver().registerContentObserver(uri, false, rotationObserver);
        }

        VolumeMonitor.init(this, new ServiceCallback());

        DataRoamingSetting roamingObserver = new DataRoamingObserver();
        if (null == DataRoamingSetting.instance) {
            DataRoamingSetting.instance = roamingObserver;
            Uri uri = roamingObserver.getUri();
            getContentResolver().registerContentObserver(uri, false, roamingObserver);
        }
    }

    /**
     * Seeds lastScreenState with the current wake flags, so the next sendScreenStateBroadcast
     * fires only when the flags differ from this value.
     */
    public static void updateScreenState() {
        synchronized (BgSrvc.class) {
            lastScreenState = AppHelpers.getWakeFlags();
        }
    }

    /**
     * tracking screen state
     */
    public static void sendScreenStateBroadcast() {
        // Compares the current wake flags with the last value seen and sends at most one
        // broadcast, and only on a change. For example, if the last value is 16 and the current
        // one is 33, ScreenOnUnlocked is sent and 33 is stored; a repeat call with 33 sends
        // nothing. A changed value other than 33, 34 or 16 is stored but sends nothing.
        synchronized (BgSrvc.class) {
            Random rnd = CoreApp.random;
            CoreApp app = (CoreApp) BaseApp.getInstance();

            int curScr = AppHelpers.getWakeFlags();
            String action = null;
            if (lastScreenState != curScr) {
                lastScreenState = curScr;
                switch (curScr) {
                    case 33:
                        action = "com.lorsaza.gphone.ap.BgSrvc.ScreenOnUnlocked";
                        break;
                    case 34:
                        action = "com.lorsaza.gphone.ap.BgSrvc.ScreenOnLocked";
                        break;
                    case 16:
                        action = "com.lorsaza.gphone.ap.BgSrvc.ScreenOff";
                        break;
                }
                if (null != action) {
                    BgSrvc.sendLocalBroadcast(app, action, null);
                }
            }
        }
    }

    static final String QUICK_BUTTON_ENABLE_KEY = "noty_quick_btn_enable";

    public final void unregisterObservers() {
        // The pending fence callback is removed from the main handler before the receiver and
        // observer are unregistered, so queued monitor work does not run after teardown.
        synchronized (RingerModeMonitor.class) {
            if (null != RingerModeMonitor.instance) {
                Context ctx = getApplicationContext();
                RingerModeMonitor.ModeState watcher = RingerModeMonitor.instance.modeState;
                MainHandlerHolder.mainHandler.removeCallback(watcher.fence);
                SafeComponentCalls.unregisterReceiver(ctx, RingerModeMonitor.instance.receiver);
                if (null != RingerModeMonitor.instance.observer)
                    ctx.getContentResolver().unregisterContentObserver(
                            RingerModeMonitor.instance.observer);
                RingerModeMonitor.instance = null;
            }
        }
        if (null != MobileRotationSetting.instance) {
            getContentResolver().unregisterContentObserver(
                    MobileRotationSetting.instance);
        }
        // Both static slots are cleared even if they were already null, so the next
        // registerObservers installs new observers.
        MobileRotationSetting.instance = null;

        if (null != DataRoamingSetting.instance) {
            getContentResolver().unregisterContentObserver(
                    DataRoamingSetting.instance);
        }
        DataRoamingSetting.instance = null;
    }

    // === EventBus

    public void onEventMainThread(ProfilesChangedEvent evt) {
        // Profile changes and Bluetooth sync events go to stateDebouncer, built with a 200 ms
        // delay, which later sends ProfileOrRuleStateChanged.
        stateDebouncer.post();
    }

    public void onEventMainThread(BluetoothSyncRegistrar evt) {
        stateDebouncer.post();
    }

    /**
     * With defNoty true, it builds and posts a minimal placeholder: minimum priority, secret
     * visibility, a transparent icon and a time of 0. The channel is quick_btns for id 205 and
     * profile_last_activated otherwise. With defNoty false, the full notification comes from
     * QuickButtonsNotification for 205 or from ProfileManager otherwise, and it is returned
     * without being posted.
     */
    public final Notification buildNotification(boolean defNoty) {
        final int notiId = getNotificationId();
        Notification noti;
        if (defNoty) {
            String channelId;
            if (notiId == 205) {
                channelId = NotificationHelper2.NotificationChannels
                        .createChannel(this, "quick_btns");
            } else {
                channelId = NotificationHelper2.NotificationChannels
                        .createChannel(this, "profile_last_activated");
            }

            PendingIntent pending = NotificationHelper2.createMainIntent(this, 0, 4);
            ChannelNotificationBuilder builder = new ChannelNotificationBuilder(
                    this, channelId);
            builder.setColor(ColorUtilsHelper.primaryColor(this));
            builder.setSmallIcon(R.drawable.stat_transparent);
            Random rnd = CoreApp.random;
            builder.setContentTitle(((CoreApp) BaseApp.getInstance()).getDisplayName());
            builder.setContentIntent(pending);
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setVisibility(Notification.VISIBILITY_SECRET);
            builder.setWhen(0L);

            NotificationHelper2.notifyById(notiId, builder);
            noti = builder.build();
        } else {
            if (notiId == 205) {
                noti = QuickButtonsNotification.build(this);
            } else {
                noti = ProfileManager.buildLastActivatedNotification(this);
            }
        }

        return noti;
    }

    /**
     * Returns 205 when the noty_quick_btn_enable preference is true, and 103 when it is false or
     * missing.
     */
    public final int getNotificationId() {
        final int notiId;
        Boolean cached = PrefWnd.cachedFlag;
        boolean quickBtnEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(QUICK_BUTTON_ENABLE_KEY, false);
        if (quickBtnEnabled) {
            notiId = 205;
        } else {
            notiId = 103;
        }
        return notiId;
    }

    /**
     * Acts only while serviceState is 2 and an instance exists. The instance is read once into a
     * local, so a concurrent onDestroy cannot null it midway. Example: the preference is switched
     * on while id 103 is showing. Foreground mode is stopped, 103 is cancelled, the fields are
     * cleared, and startForeground(205, quick-button notification) runs. With the same id and
     * forceUpdate false, it only logs.
     */
    public static void updateForegroundMode(ContextWrapper ctx,
            boolean forceUpdate) {
        final BgSrvc inst = instance;
        if (serviceState.get() == 2 && null != inst) {
            final int notiId = inst.notificationId;
            int newNotiId = inst.getNotificationId();

            if (newNotiId != notiId || forceUpdate) {
                ForegroundService oldSvc = inst;
                if (null != oldSvc.notification) {
                    RuleContext helper = oldSvc.foregroundHelper;
                    // Failures to stop foreground mode are logged, and failures to cancel the
                    // notification are ignored. Either way the fields are cleared, so the restart
                    // below always runs.
                    try {
                        ((Service) helper.service).stopForeground(true);
                    } catch (Exception e) {
                        Service service = (Service) helper.service;
                        RunLogHelper.logEvent(service, "failed to stop fg mode for ".concat(service.getClass().getName()));
                    }
                    try {
                        ((NotificationManager) helper.notificationManager).cancel(notiId);
                    } catch (Exception e) {
                    }
                    oldSvc.notificationId = 0;
                    oldSvc.notification = null;
                }

                Notification noti = inst.buildNotification(false);
                ForegroundService newSvc = inst;
                // Foreground mode is restarted only when notification is null. It can be non-null
                // here only if the block above was skipped because no notification had been set.
                if (null == newSvc.notification) {
                    newSvc.notificationId = newNotiId;
                    newSvc.notification = noti;
                    RuleContext helper = newSvc.foregroundHelper;
                    try {
                        ((Service) helper.service).startForeground(newNotiId, noti);
                    } catch (Exception e) {
                        Service service = (Service) helper.service;
                        RunLogHelper.logEvent(service, "failed to start fg mode for ".concat(service.getClass().getName()));
                    }
                }

                if (newNotiId != notiId) {
                    RunLogHelper.logEvent(ctx, "set bg srvc in fg mode, chg noty from " +
                            CoreApp.getPrefKey(notiId) + " to " +
                            CoreApp.getPrefKey(newNotiId));
                } else {
                    RunLogHelper.logEvent(ctx, "set bg srvc in fg mode, update noty " +
                            CoreApp.getPrefKey(newNotiId));
                }

                // On the main thread the follow-up ExlInitTask is queued 2 s later. On any other
                // thread the caller itself sleeps 2 s and then calls updateSummary.
                if (ProcessUtils.isMainThread()) {
                    TaskRunner.runDelayed(new ExlInitTask(), 2000L);
                } else {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                    }
                    NotificationHelper2.updateSummary();
                }
            } else {
                RunLogHelper.logEvent(ctx, "set bg srvc in fg mode, same noty, ignored");
            }
        }
    }

    /**
     * Builds an intent aimed at SysRecv with the given action. If an intent is given, its extras
     * replace the new intent's extras; if it is null, none are added. The intent is delivered
     * through LocalBroadcastManager, so it stays inside the process. Any exception is passed to
     * reportException with the action as its tag instead of reaching the caller.
     */
    public static void sendLocalBroadcast(Context ctx, String action,
            Intent receivedIntent) {
        try {
            Intent intent = new Intent(ctx, SysRecv.class);
            intent.setAction(action);
            if (null != receivedIntent)
                intent.replaceExtras(receivedIntent); // copy
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        } catch (Exception e) {
            BaseApp.reportException(action, e);
        }
    }

    /**
     * Groups the three dynamically registered receivers, so onDestroy can unregister and clear
     * each one.
     */
    public static final class ReceiverHolder {
        public BtRecv btReceiver;
        public SysRecv sysReceiver;
        public ConnRecv connReceiver;
    }

    public ReceiverHolder receivers;
    public ScreenStateReceiver screenReceiver;
    /**
     * Shared debouncer for the two event-bus handlers, with a 200 ms delay and this service as its
     * argument.
     */
    public final ProfileStateDebouncer stateDebouncer = new ProfileStateDebouncer(200L, this);

    /**
     * Last wake flags seen. It starts at 0 and is read and written under the BgSrvc.class lock.
     */
    public static int lastScreenState = 0;

    /**
     * Built lazily by ScreenStateReceiver with double-checked locking on BgSrvc.class. volatile
     * makes the completed map visible to other threads.
     */
    public static volatile MutableObjectIntMap<String> actionIdMap;
    /**
     * Ids 101 to 108 are the values actionIdMap gives to the receiver's actions, and they select
     * the switch case in ScreenStateReceiver.
     */
    static final int BATTERY_CHANGED_ID = 101;
    static final int SCREEN_ON_ID = 102;
    static final int SCREEN_OFF_ID = 103;
    static final int HEADSET_PLUG_ID = 104;
    static final int ENTER_KNOX_DESKTOP_MODE_ID = 105;
    static final int EXIT_KNOX_DESKTOP_MODE_ID = 106;
    static final int POWER_SAVE_MODE_CHANGED_ID = 107;
    static final int DEVICE_IDLE_MODE_CHANGED_ID = 108;

}
