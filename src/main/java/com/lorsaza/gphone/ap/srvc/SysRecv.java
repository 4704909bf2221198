/*
 * Turns platform and in-app local broadcasts into integer event ids and reacts to each one, mostly
 * by logging a reason and asking the rule engine for a check. Deliveries to this receiver class
 * and to the local receiver built in register both go through the class-locked handleReceive. It
 * builds actionIdMap on first use, applies premium, shutdown, boot and init gates, then switches
 * on the id. Most cases read a fresh PrefSnapshot and act only when the matching option flag is
 * set. scheduleCheck loops back by sending a delayed CheckAndRunRules broadcast to this class, and
 * its "r" extra becomes the logged reason.
 */
package com.lorsaza.gphone.ap.srvc;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.collection.MutableObjectIntMap;
import androidx.collection.MutableScatterSet;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.IntentCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.util.SimpleStatusBarNotification;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.awareness.fence.FenceState;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import unnamed.AbstractAction;
import unnamed.AlarmEntry;
import unnamed.AlarmScheduler2;
import unnamed.AlarmRegistry;
import unnamed.AlarmScheduler;
import unnamed.AppUtils;
import unnamed.AutoRotateScreenAction;
import unnamed.BatteryAlarmManager;
import unnamed.BatteryUtil;
import unnamed.BaseApp;
import unnamed.BillingCheck;
import unnamed.BluetoothScanner;
import unnamed.CacheRegistry;
import unnamed.Bootstrap;
import unnamed.BtSwitchAction;
import unnamed.CallStateCondition;
import unnamed.CellStateListener;
import unnamed.DesktopMode;
import unnamed.DeviceUtils;
import unnamed.DockCondition;
import unnamed.EncodedLists;
import unnamed.GenericCallbackBase;
import unnamed.GeofenceRequest;
import unnamed.GlobalWorker;
import unnamed.HeadsetHelper;
import unnamed.JsonPrefs;
import unnamed.LocationModeHelper;
import unnamed.MobileDataChecker;
import unnamed.NfcSwitchAction;
import unnamed.PendingAlarmStore;
import unnamed.PlaceFenceType;
import unnamed.PrefSnapshot;
import unnamed.PrefsEditorUtil;
import unnamed.ProfileManager;
import unnamed.RingerModeAction;
import unnamed.RuleManager;
import unnamed.AppLog;
import unnamed.RunLogHelper;
import unnamed.SysUtil;
import unnamed.TetheringUtil;
import unnamed.TypeMatcher;
import unnamed.VoiceReminderPrefs;
import unnamed.VolumeMonitor;
import unnamed.WifiSwitchCondition;
import unnamed.WifiUtil;

public final class SysRecv extends AbstractAction {
   /**
    * Event ids are only keys: actionIdMap maps action strings to them and handleReceive switches
    * on them. A new event therefore needs a constant, a map entry and, for local broadcasts, a
    * filter entry in register. EV_BOOT_COMPLETED and EV_SHUTDOWN get special treatment in the
    * gates of handleReceive.
    */
   private static final int EV_BOOT_COMPLETED = 101;
   private static final int EV_TIMEZONE_CHANGED = 102;
   private static final int EV_TIME_CHANGED = 103;
   private static final int EV_POWER_CONNECTED = 104;
   private static final int EV_POWER_DISCONNECTED = 105;
   private static final int EV_BATT_LOW = 106;
   private static final int EV_BATT_OK = 107;
   private static final int EV_AIRPLANE_MODE = 108;
   private static final int EV_SCREEN_ON_WITHOUT_LOCK = 109;
   private static final int EV_CHECK_AND_RUN_RULES = 111;
   private static final int EV_TIME_ALARM = 112;
   private static final int EV_BATTERY_ALARM = 113;
   private static final int EV_BATTERY_CHANGED = 115;
   private static final int EV_WIFI_CONNECTED = 116;
   private static final int EV_WIFI_DISCONNECTED = 117;
   private static final int EV_MOBILE_DATA_CONNECTED = 118;
   private static final int EV_MOBILE_DATA_DISCONNECTED = 119;
   private static final int EV_BT_CONNECTED = 120;
   private static final int EV_BT_DISCONNECTED = 121;
   private static final int EV_SCREEN_OFF = 122;
   private static final int EV_SCREEN_ON_UNLOCKED = 123;
   private static final int EV_SCREEN_ON_LOCKED = 124;
   private static final int EV_PLACE_FENCE_CHG = 125;
   private static final int EV_LOCATION_PROVIDER_CHANGED = 126;
   private static final int EV_LOCATION_MODE_CHANGED = 127;
   private static final int EV_WIFI_OPTION_ON = 128;
   private static final int EV_WIFI_OPTION_OFF = 129;
   private static final int EV_BT_OPTION_ON = 130;
   private static final int EV_BT_OPTION_OFF = 131;
   private static final int EV_MOBILE_DATA_OPTION_ON = 132;
   private static final int EV_MOBILE_DATA_OPTION_OFF = 133;
   private static final int EV_CALENDAR_PROVIDER_CHANGED = 134;
   private static final int EV_NOTI_POSTED_OR_REMOVED = 135;
   private static final int EV_NOTI_SPEAK_POSTED = 136;
   private static final int EV_CONN_DIP_STATE = 137;
   private static final int EV_DOCK_EVENT = 138;
   private static final int EV_TOP_APP_CHANGED = 139;
   private static final int EV_SHUTDOWN = 140;
   private static final int EV_WIFI_SCAN_RESULT = 141;
   private static final int EV_RINGER_MODE_CHANGED = 142;
   private static final int EV_NFC_OPTION_CHG = 143;
   private static final int EV_LOCAL_TIME_ALARM = 144;
   private static final int EV_CALL_STATE_CHG = 145;
   private static final int EV_AW_FENCE_CHG = 146;
   private static final int EV_AUTO_ROTATE_CHANGED = 147;
   private static final int EV_NFC_TAG_SCAN = 148;
   private static final int EV_OPERATOR_NAME_CHANGED = 149;
   private static final int EV_ENABLE_RULE_OPTION = 150;
   private static final int EV_VOLUME_CHANGED = 151;
   private static final int EV_ENTER_DESKTOP_MODE = 152;
   private static final int EV_EXIT_DESKTOP_MODE = 153;
   private static final int EV_PACKAGE_SUSPENDED = 154;
   private static final int EV_PACKAGE_UNSUSPENDED = 155;
   private static final int EV_NOTI_LISTENER_CONN_CHANGED = 156;
   private static final int EV_BT_SCAN_FINISHED = 157;
   private static final int EV_VOICE_ROAMING_CHANGED = 158;
   private static final int EV_DATA_ROAMING_CHANGED = 159;
   private static final int EV_DATA_ROAMING_OPTION_CHANGED = 160;
   private static final int EV_CELL_TOWER_CHANGED = 161;
   private static final int EV_PROFILE_OR_RULE_STATE_CHANGED = 162;
   private static final int EV_SCHED_EXACT_ALARM = 163;

   /**
    * Local-broadcast receiver created by register; null means not registered. It is read and
    * written under the SysRecv.class lock, the same lock handleReceive holds.
    */
   public static BroadcastReceiver sysReceiver;
   /**
    * Action string to event id, built once by initActionMap; handleReceive logs and drops any
    * action without an entry.
    */
   public static MutableObjectIntMap<String> actionIdMap;

   /**
    * Last whole battery percentage seen by updateBatteryLevel. -1 means no reading yet, so a first
    * reading from 0 to 100 always passes the change check.
    */
   public static int lastBatteryLevel = -1;

   /**
    * Passes this receiver itself to handleReceive, so goAsync in the wifi-scan case works on the
    * broadcast delivered to this instance. That includes the delayed CheckAndRunRules broadcasts
    * that scheduleCheck addresses to this class.
    */
   @SuppressLint("UnsafeProtectedBroadcastReceiver")
   @Override
   public final void onReceive(Context context, Intent intent) {
      handleReceive(this, context, intent);
   }

   /**
    * Asks for a rule check triggerAfter milliseconds from now by sending a CheckAndRunRules
    * broadcast to this class. Every call uses request code 0 and the same component and action,
    * and extras do not count in PendingIntent matching, so all calls resolve to one PendingIntent
    * and FLAG_UPDATE_CURRENT puts in the newest reason. Both branches drop any earlier pending
    * copy first. If a time change follows a timezone change before the first check fires, only one
    * check runs, logged as "time chg".
    */
   public static void scheduleCheck(Context context, String reason,
         long triggerAfter) {
      final Intent intent = new Intent(context, SysRecv.class);
      intent.setAction("com.lorsaza.gphone.ap.srvc.CheckAndRunRules");
      if (reason != null) {
         intent.putExtra("r", reason);
      }
      final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // Delays up to and including 3000 ms use the in-process AlarmScheduler, and larger ones use
      // the system AlarmManager. The callers in this file pass 500, 1000 and 2000, so they all
      // take this branch.
      if (triggerAfter <= 3000) {
         // short delays run on the in-process scheduler, replacing any pending one
         final AlarmScheduler scheduler = AlarmScheduler.Holder.INSTANCE;
         synchronized (scheduler) {
            if (pendingIntent != null) {
               // Looks for an alarm already queued for this PendingIntent. If one is found, its
               // posted callback is removed from GlobalWorker.handler using the stored token, the
               // token is dropped and the alarm is removed, so the replacement queued below does
               // not fire alongside the old one.
               final int index = scheduler.indexOfIntent(pendingIntent);
               if (index >= 0) {
                  final int alarmId = scheduler.intents.keyAt(index);
                  final SparseArrayCompat tokens = scheduler.idMap;
                  if (tokens.containsKey(alarmId)) {
                     final Integer token = (Integer) tokens.get(alarmId);
                     GlobalWorker.handler.removeCallbacks(scheduler.onAlarmFired, token);
                     tokens.remove(alarmId);
                  }
                  scheduler.removeAlarm(alarmId);
                  // scheduleTick is called only once the last queued intent has gone.
                  if (scheduler.intents.size() == 0) {
                     scheduler.scheduleTick();
                  }
               }
            }
         }
         // Queued outside the synchronized block, after any old copy of the same PendingIntent has
         // been cleared.
         scheduler.scheduleExact(triggerAfter, pendingIntent);
      } else {
         final AlarmManager alarmManager = (AlarmManager) BaseApp.getInstance()
               .getSystemService(Context.ALARM_SERVICE);
         if (alarmManager != null) {
            // Cancelling first removes an earlier system alarm for the same PendingIntent. The
            // trigger time is on the elapsed-realtime clock, so a wall-clock or timezone change
            // does not move it. For example, triggerAfter 5000 fires about five seconds of elapsed
            // time later; the alarm wakes the device and is allowed while idle.
            alarmManager.cancel(pendingIntent);
            final long triggerAt = SystemClock.elapsedRealtime() + triggerAfter;
            try {
               alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                     triggerAt, pendingIntent);
            } catch (Throwable e) {
               // A failure to set the alarm is reported and swallowed: no check is scheduled and
               // the caller is not told.
               BaseApp.reportException("SetAndAllowWhileIdle", e);
            }
         }
      }
   }

   /**
    * Turns the battery fraction into a whole percentage by truncation, so 0.437 becomes 43, and
    * feeds each new value to BatteryAlarmManager. The static lastBatteryLevel filters out repeats,
    * so the three battery broadcasts routed here can arrive any number of times without calling
    * triggerInRange again for an unchanged level.
    */
   public static void updateBatteryLevel() {
      final int battLevel = (int) (BatteryUtil.getBatteryLevel() * 100);
      if (battLevel != lastBatteryLevel) {
         lastBatteryLevel = battLevel;
         final BatteryAlarmManager manager = BatteryAlarmManager.SingletonHolder.instance;
         // Under the manager lock, the previous and current levels are updated together before
         // triggerInRange sees them. Example: with manager.batteryLevel at 50 and a new reading of
         // 49, lastLevel becomes 50 and batteryLevel 49, then triggerInRange(49, 50) is called.
         synchronized (manager) {
            SystemClock.elapsedRealtime();
            final int last = manager.batteryLevel;
            final boolean first;
            // A batteryLevel of -1 marks "no earlier reading". In that case prev is set to the
            // current level, and first forces a notification whose old and new values are equal.
            if (last != -1) {
               manager.lastLevel = last;
               first = false;
            } else {
               manager.lastLevel = battLevel;
               first = true;
            }
            manager.batteryLevel = battLevel;
            final int prev = manager.lastLevel;
            // the first reading always counts as a change
            if (battLevel != prev || first) {
               manager.triggerInRange(battLevel, prev);
            }
         }
      }
   }

   /**
    * Runs a rule check for a battery alarm broadcast. An id of 0, which is also the default when
    * the extra is missing, is ignored. The reason is built from the balance, label and level
    * extras: id 7, balance 20, label 25 and level 19 give "b-alarm #7 20%, 25->19%". Unlike
    * several other events, this one is not gated here by the rule-enabled preference.
    */
   public static void logBatteryAlarm(Intent intent) {
      long id = intent.getLongExtra(BatteryAlarmManager.EXTRA_ID, 0);
      if (id == 0) {
         return;
      }
      int battLevel = intent.getIntExtra(BatteryAlarmManager.EXTRA_BATTERY_LEVEL, 0);
      int target = intent.getIntExtra(BatteryAlarmManager.EXTRA_LABEL, 0);
      String reason = "b-alarm #" + id + " "
            + intent.getIntExtra(BatteryAlarmManager.EXTRA_BALANCE, 0) + "%, " + target
            + "->" + battLevel + "%";
      checkAndRunRules(reason);
   }

   /**
    * Creates and registers the local receiver at most once; a second call before unregister
    * returns at once. The receiver is registered with LocalBroadcastManager, so only broadcasts
    * sent in this process through that manager reach it. It delegates to handleReceive with itself
    * as recv.
    */
   public static void register(final Context context) {
      synchronized (SysRecv.class) {
         if (sysReceiver != null) {
            return;
         }
         sysReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
               handleReceive(this, context, intent);
            }
         };

         final IntentFilter filter = new IntentFilter();
         // App-internal event actions. Each one also needs an entry in initActionMap, or
         // handleReceive drops it as unmapped.
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.ACTION_BATTERY_CHANGED");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.ACTION_HEADSET_PLUG");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.ScreenOff");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.ScreenOnUnlocked");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.ScreenOnLocked");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.RingerModeChanged");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.AutoRotateChanged");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.VolumeChanged");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.VoiceRoamingChanged");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.DataRoamingOptionChanged");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.CellTowerChanged");
         filter.addAction("com.lorsaza.gphone.ap.BgSrvc.ProfileOrRuleStateChanged");

         // The desktop-mode actions are added to the filter only when supported, although
         // initActionMap maps them in every case.
         if (DesktopMode.isSupported()) {
            filter.addAction("android.app.action.ENTER_KNOX_DESKTOP_MODE");
            filter.addAction("android.app.action.EXIT_KNOX_DESKTOP_MODE");
         }

         filter.addAction("com.lorsaza.gphone.ap.srvc.PlaceAlarm");
         filter.addAction("com.lorsaza.gphone.ap.srvc.AwarenessAlarm");
         // What ConnRecv and BtRecv hand on through BgSrvc.sendLocalBroadcast.
         filter.addAction("com.lorsaza.gphone.ap.conn.WifiConnected");
         filter.addAction("com.lorsaza.gphone.ap.conn.WifiDisconnected");
         filter.addAction("com.lorsaza.gphone.ap.conn.WifiOptOn");
         filter.addAction("com.lorsaza.gphone.ap.conn.WifiOptOff");
         filter.addAction("com.lorsaza.gphone.ap.conn.WifiScanResultAvail");
         filter.addAction("com.lorsaza.gphone.ap.conn.MobileDataConnected");
         filter.addAction("com.lorsaza.gphone.ap.conn.MobileDataDisconnected");
         filter.addAction("com.lorsaza.gphone.ap.conn.MobileDataOptOn");
         filter.addAction("com.lorsaza.gphone.ap.conn.MobileDataOptOff");
         filter.addAction("com.lorsaza.gphone.ap.conn.MobileDataRoamingChanged");
         filter.addAction("com.lorsaza.gphone.ap.conn.BtDeviceConnected");
         filter.addAction("com.lorsaza.gphone.ap.conn.BtDeviceDisconnected");
         filter.addAction("com.lorsaza.gphone.ap.conn.BtOptOn");
         filter.addAction("com.lorsaza.gphone.ap.conn.BtOptOff");
         // A broadcast delivered through LocalBroadcastManager has no pending result. For the
         // wifi-scan action registered here, goAsync therefore returns null, and scanWifiAsync's
         // null check skips finish.
         LocalBroadcastManager.getInstance(context).registerReceiver(sysReceiver,
               filter);
      }
   }

   /**
    * Unregisters and clears the field under the same lock as register, so a later register builds
    * a fresh receiver. Calling it when nothing is registered does nothing.
    */
   public static void unregister(Context context) {
      synchronized (SysRecv.class) {
         if (sysReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(
                  sysReceiver);
            sysReceiver = null;
         }
      }
   }

   /**
    * Single entry point for every event. It is static synchronized on SysRecv.class, so events are
    * handled one at a time and never overlap register, unregister or map building. The gates run
    * in this order: null intent, context or resources; empty action; unmapped action (logged); no
    * premium; shutdown requested. Then, for every event except boot completed, come the boot
    * property and app-initialization checks.
    */
   public static synchronized void handleReceive(BroadcastReceiver recv,
         Context context, Intent intent) {
      if (intent == null || context == null || context.getResources() == null) {
         return;
      }
      final String action = intent.getAction();
      if (TextUtils.isEmpty(action)) {
         return; // empty action
      }
      // Built on first use, so the map exists before the first lookup whichever receiver fires
      // first; later calls return at the first null check.
      initActionMap();
      final int id = actionIdMap.getOrDefault(action, -1);
      if (id == -1) {
         AppLog.logInfo(context, "error when mapping " + action + " to ID.");
         return; // error
      }

      // Without premium, every event is dropped, boot completed included, so app init is not
      // started from here.
      if (!BillingCheck.isPremium(context)) {
         return;
      }
      // Once a shutdown has been requested, only EV_SHUTDOWN gets through, so its bookkeeping
      // still runs.
      if (id != EV_SHUTDOWN && EncodedLists.isShutdownRequested()) {
         return;
      }
      // Starts as true, so when sys.boot_completed is missing, the absence is logged and the event
      // is still handled. Only a value that is present and is not "1" marks the system as still
      // booting.
      boolean bootCompleted = true;
      if (id != EV_BOOT_COMPLETED) {
         String value = DeviceUtils.getStringProperty("sys.boot_completed", null);
         if (value == null) {
            RunLogHelper.logEvent(BaseApp.getInstance(),
                  "system property [" + "sys.boot_completed"
                        + "] not found");
         } else {
            bootCompleted = value.equals("1");
         }
         if (!bootCompleted) {
            AppLog.logInfo(context,
                  "in booting, ignored " + action);
         }
      }
      // Boot completed skips both checks, because its case is the one that starts app init. For
      // other events, an uninitialized app is checked and logged first. A still-booting system
      // returns without a second log line, since it was already logged above.
      if (id != EV_BOOT_COMPLETED) {
         if (!InitAppWorker.isInitialized()) {
            AppLog.logInfo(context,
                  "app not inited, ignore " + action);
            return;
         } else if (!bootCompleted) {
            return;
         }
      }

      switch (id) {
         // The order matters: the boot is marked and app init is started before the rule check
         // that follows.
         case EV_BOOT_COMPLETED: {
            SysUtil.markBootCompleted(context);
            AppLog.logInfo(context,
                  "boot completed");
            BtRecv.onBoot();
            InitAppWorker.startInitApp(context);
            if (PrefWnd.isRuleEnabled(context)) {
               checkAndRunRules("boot completed");
            }
            break;
         }
         // Time and timezone changes go through scheduleCheck with 500 and 1000 ms delays instead
         // of checking at once. The action string travels as the "r" extra, and
         // EV_CHECK_AND_RUN_RULES turns it into "tz chg" or "time chg".
         case EV_TIMEZONE_CHANGED: {
            if (PrefWnd.isRuleEnabled(context)) {
               AppLog.logInfo(context, "tz chg: " + intent.getStringExtra("time-zone"));
               scheduleCheck(context, action, 500);
            }
            break;
         }
         case EV_TIME_CHANGED: {
            if (PrefWnd.isRuleEnabled(context)) {
               AppLog.logInfo(context, "time set");
               scheduleCheck(context, action, 1000);
            }
            break;
         }
         // Reason example: a connect at a battery fraction of 0.8 gives "pwr conn, cur pwr: ",
         // then the lowercased charger name, then ", 80%".
         case EV_POWER_CONNECTED:
         case EV_POWER_DISCONNECTED:
            if (PrefWnd.isRuleEnabled(context)) {
               checkAndRunRules((id == EV_POWER_CONNECTED ? "pwr conn" : "pwr disconn")
                     + ", cur pwr: " + BatteryUtil.getChargerName().toLowerCase()
                     + ", " + (int) (BatteryUtil.getBatteryLevel() * 100) + "%");
            }
            break;
         // All three battery actions only refresh the level. BatteryAlarmManager decides what
         // fires, and there is no rule-enabled check here.
         case EV_BATT_LOW:
         case EV_BATT_OK:
         case EV_BATTERY_CHANGED: {
            updateBatteryLevel();
            break;
         }
         // The "state" extra defaults to false, so a missing extra logs "unchecked".
         case EV_AIRPLANE_MODE:
            if (PrefWnd.isRuleEnabled(context)) {
               checkAndRunRules("airplane opt, "
                     + toCheckedText(intent.getBooleanExtra("state", false)));
            }
            break;
         case EV_SCREEN_ON_WITHOUT_LOCK: {
            BgSrvc.sendScreenStateBroadcast();
            break;
         }
         case EV_TIME_ALARM: {
            handleTimeAlarm(context, intent);
            break;
         }
         case EV_BATTERY_ALARM: {
            logBatteryAlarm(intent);
            break;
         }
         // The fence state is always recorded and logged; getSetting05 only decides whether rules
         // run afterwards.
         case EV_AW_FENCE_CHG: {
            handleContextFence(context, intent, getOptions().getSetting05());
            break;
         }
         // Maps the raw action strings that scheduleCheck callers pass as the reason to short log
         // words; a missing or other reason logs "unknown". Both location actions end up as "loc
         // mode chg", which is what rescheduleLocationRules produces for a location mode change.
         case EV_CHECK_AND_RUN_RULES: {
            String r = intent.getStringExtra("r");
            String reason = "unknown";
            if (r != null) {
               if (r.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                  reason = "tz chg";
               } else if (r.equals(Intent.ACTION_TIME_CHANGED)) {
                  reason = "time chg";
               } else if (r.equals(LocationManager.PROVIDERS_CHANGED_ACTION)
                     || r.equals(LocationManager.MODE_CHANGED_ACTION)) {
                  reason = "loc mode chg";
               }
            }

            checkAndRunRules(reason);
            break;
         }
         // setting13 gates all three screen-state events.
         case EV_SCREEN_ON_UNLOCKED: {
            if (getOptions().setting13) {
               checkAndRunRules("screen on, unlocked");
            }
            break;
         }
         case EV_SCREEN_ON_LOCKED: {
            if (getOptions().setting13) {
               checkAndRunRules("screen on, locked");
            }
            break;
         }
         case EV_SCREEN_OFF: {
            if (getOptions().setting13) {
               checkAndRunRules("screen off");
            }
            break;
         }
         // setting16 only schedules wifi checks and setting19 only runs rules, so either, both or
         // neither may act. A missing ssid extra becomes an empty string, giving "wifi conn []".
         case EV_WIFI_CONNECTED: {
            final PrefSnapshot options = getOptions();
            if (options.setting16) {
               String ssid = intent.getStringExtra("ssid");
               if (ssid == null) {
                  ssid = "";
               }
               AppLog.logInfo(context,
                     "scan wifi due to wifi conn [" + ssid + "]");
               WifiUtil.scheduleChecks(false);
            }
            if (options.setting19) {
               String ssid = intent.getStringExtra("ssid");
               if (ssid == null) {
                  ssid = "";
               }
               checkAndRunRules("wifi conn [" + ssid + "]");
            }
            break;
         }
         case EV_WIFI_DISCONNECTED: {
            final PrefSnapshot options = getOptions();
            if (options.setting16) {
               AppLog.logInfo(context,
                     "scan wifi due to wifi disconn");
               WifiUtil.scheduleChecks(false);
            }
            if (options.setting19) {
               checkAndRunRules("wifi disconn");
            }
            break;
         }
         case EV_MOBILE_DATA_CONNECTED: {
            if (getOptions().setting21) {
               checkAndRunRules("mobile data conn");
            }
            break;
         }
         case EV_MOBILE_DATA_DISCONNECTED: {
            if (getOptions().setting21) {
               checkAndRunRules("mobile data disconn");
            }
            break;
         }
         // getSetting17 schedules a Bluetooth scan and setting06 runs rules, each on its own. The
         // device name is concatenated as it is, so a missing name extra shows up as "bt conn
         // [null]".
         case EV_BT_CONNECTED: {
            final PrefSnapshot options = getOptions();
            if (options.setting06 || options.getSetting17()) {
               String device = "bt conn [" + intent.getStringExtra("name") + "]";
               if (options.getSetting17()) {
                  AppLog.logInfo(context,
                        "scan bt devices due to a device connected");
                  BluetoothScanner.SingletonHolder.INSTANCE.scheduleStop(false);
               }
               if (options.setting06) {
                  checkAndRunRules(device);
               }
            }
            break;
         }
         case EV_BT_DISCONNECTED: {
            final PrefSnapshot options = getOptions();
            if (options.setting06 || options.getSetting17()) {
               String device = "bt disconn [" + intent.getStringExtra("name") + "]";
               if (options.getSetting17()) {
                  AppLog.logInfo(context,
                        "scan bt devices due to a device disconnected");
                  BluetoothScanner.SingletonHolder.INSTANCE.scheduleStop(false);
               }
               if (options.setting06) {
                  checkAndRunRules(device);
               }
            }
            break;
         }
         case EV_PACKAGE_SUSPENDED: {
            AppLog.logInfo(context,
                  "app suspended by the system");
            break;
         }
         case EV_PACKAGE_UNSUSPENDED: {
            AppLog.logInfo(context,
                  "app unsuspended by the system");
            break;
         }
         // A provider change only triggers rescans. The mode change below also cancels awareness
         // alarms and schedules a delayed rule check.
         case EV_LOCATION_PROVIDER_CHANGED: {
            final PrefSnapshot options = getOptions();
            if (options.setting16) {
               AppLog.logInfo(context,
                     "scan wifi due to location provider changed");
               WifiUtil.scheduleChecks(false);
            }
            if (options.getSetting17()) {
               AppLog.logInfo(context,
                     "scan bt devices due to location provider changed");
               BluetoothScanner.SingletonHolder.INSTANCE.scheduleStop(false);
            }
            break;
         }
         case EV_LOCATION_MODE_CHANGED: {
            final PrefSnapshot options = getOptions();
            if (options.setting16) {
               AppLog.logInfo(context,
                     "scan wifi due to location mode changed");
               WifiUtil.scheduleChecks(false);
            }
            if (options.getSetting17()) {
               AppLog.logInfo(context,
                     "scan bt devices due to location mode changed");
               BluetoothScanner.SingletonHolder.INSTANCE.scheduleStop(false);
            }
            rescheduleLocationRules(context, action);
            break;
         }
         // On and off share one case. The text comes from querying the current wifi state, not
         // from which action arrived.
         case EV_WIFI_OPTION_ON:
         case EV_WIFI_OPTION_OFF: {
            final PrefSnapshot options = getOptions();
            if (options.setting16) {
               AppLog.logInfo(context,
                     "scan wifi due to wifi opt, " + toCheckedText(
                           WifiSwitchCondition.isWifiEnabled()));
               WifiUtil.scheduleChecks(false);
            }
            if (options.getSetting20()) {
               checkAndRunRules("wifi opt, "
                     + toCheckedText(WifiSwitchCondition.isWifiEnabled()));
            }
            break;
         }
         // Same shape as the Bluetooth device cases, with setting01 gating the rule check; the
         // reason reads the current adapter state.
         case EV_BT_OPTION_ON:
         case EV_BT_OPTION_OFF: {
            final PrefSnapshot options = getOptions();
            if (options.setting01 || options.getSetting17()) {
               String r = "bt opt, " + toCheckedText(BtSwitchAction.isBluetoothOn());
               if (options.getSetting17()) {
                  AppLog.logInfo(context,
                        "scan bt devices due to bt opt " + (BtSwitchAction.isBluetoothOn() ? "checked"
                              : "unchecked"));
                  BluetoothScanner.SingletonHolder.INSTANCE.scheduleStop(false);
               }
               if (options.setting01) {
                  checkAndRunRules(r);
               }
            }
            break;
         }
         case EV_MOBILE_DATA_OPTION_ON:
         case EV_MOBILE_DATA_OPTION_OFF: {
            if (getOptions().getSetting26()) {
               checkAndRunRules(
                     "mobile data opt, " + toCheckedText(MobileDataChecker.isMobileDataOn()));
            }
            break;
         }
         case EV_CALENDAR_PROVIDER_CHANGED: {
            if (getOptions().getSetting18()) {
               checkAndRunRules("calendar event changed");
            }
            break;
         }
         // A null reason schedules a check without writing a log line. The top-app and
         // Bluetooth-scan cases behave the same way.
         case EV_NOTI_POSTED_OR_REMOVED: {
            if (getOptions().getSetting04()) {
               checkAndRunRules(null);
            }
            break;
         }
         case EV_NOTI_SPEAK_POSTED: {
            // The notification comes from the "noty" extra. A missing extra or a null summary
            // means nothing is spoken.
            SimpleStatusBarNotification statusBarNoti = IntentCompat.getParcelableExtra(intent, "noty",
                  SimpleStatusBarNotification.class);
            if (statusBarNoti != null) {
               String text = AppUtils.buildNotificationSummary(context,
                     statusBarNoti);
               if (text != null) {
                  BgTtsSrvc.speak(context, text, VoiceReminderPrefs.getLocale(),
                        VoiceReminderPrefs.getReminderInterval(), true);
               }
            }
            break;
         }
         case EV_CONN_DIP_STATE: {
            final int state = intent.getIntExtra("state", 0);
            final int micPresent = intent.getIntExtra("microphone", 0);
            intent.getStringExtra("name");

            // The raw plug state and mic flag are saved to HeadsetHelper before the option check,
            // so they stay current even when this trigger is off.
            HeadsetHelper.lastHeadsetCheck = System.currentTimeMillis();
            HeadsetHelper.headsetState = state;
            HeadsetHelper.headsetMic = micPresent;

            if (getOptions().getSetting10()) {
               final boolean headsetMicPresent = HeadsetHelper.isHeadsetMicPresent(
                     context);

               final String dev = headsetMicPresent ? "headset" : "headphone";
               // The device word is taken before refreshHeadsetState runs, but the plug-in or
               // unplug word is chosen from the refreshed headsetState. When isHeadsetMicPresent
               // is true and the refreshed state is nonzero, the reason is "headset, plug-in".
               HeadsetHelper.refreshHeadsetState(context);
               final String r = HeadsetHelper.headsetState != 0 ? dev + ", plug-in"
                     : dev + ", unplug";

               checkAndRunRules(r);
            }
            break;
         }
         case EV_DOCK_EVENT: {
            if (getOptions().setting08) {
               final int state = DockCondition.getDockState();
               final String r;
               // Only the two low bits are tested, and bit 1 is checked first: state 0 or 4 gives
               // "undocked", 1 or 3 gives "desk docked", and 2 gives "car docked".
               if ((state & 3) == 0) {
                  r = "undocked";
               } else if (1 == (state & 1)) {
                  r = "desk docked";
               } else if (2 == (state & 2)) {
                  r = "car docked";
               } else {
                  r = "unknown(" + state + ") docked";
               }
               checkAndRunRules(r);
            }

            break;
         }
         case EV_TOP_APP_CHANGED: {
            if (getOptions().setting15) {
               checkAndRunRules(null);
            }
            break;
         }
         // Runs even after a shutdown request, because handleReceive lets this id through the
         // shutdown gate.
         case EV_SHUTDOWN: {
            SysUtil.recordDataSync(context);
            AppLog.logShutdown(context);
            break;
         }
         case EV_WIFI_SCAN_RESULT: {
            // goAsync keeps the broadcast open until scanWifiAsync finishes it; for local
            // broadcasts the result is null and finish is skipped.
            scanWifiAsync(context, recv.goAsync());
            break;
         }
         case EV_RINGER_MODE_CHANGED: {
            if (getOptions().getSetting25()) {
               checkAndRunRules("ringer mode, "
                     + RingerModeAction.ringerModeToString(
                        RingerModeAction.getCurrentRingerMode()));
            }
            break;
         }
         case EV_NFC_OPTION_CHG: {
            if (getOptions().setting24) {
               checkAndRunRules("nfc opt, "
                     + toCheckedText(NfcSwitchAction.isNfcEnabled()));
            }
            break;
         }
         case EV_LOCAL_TIME_ALARM: {
            handleLocalTimeAlarm(context, intent);
            break;
         }
         case EV_CALL_STATE_CHG: {
            // The current call state is queried here, not read from the intent. Values other than
            // the three standard TelephonyManager states log as "unknown(n)".
            if (getOptions().setting23) {
               final int state = CallStateCondition.getCurrentCallState();
               final String stateStr;
               switch (state) {
                  case TelephonyManager.CALL_STATE_IDLE:
                     stateStr = "idle";
                     break;
                  case TelephonyManager.CALL_STATE_OFFHOOK:
                     stateStr = "offhook";
                     break;
                  case TelephonyManager.CALL_STATE_RINGING:
                     stateStr = "ringing";
                     break;
                  default:
                     stateStr = "unknown(" + state + ")";
                     break;
               }
               checkAndRunRules("call state: " + stateStr);
            }
            break;
         }
         case EV_AUTO_ROTATE_CHANGED: {
            if (getOptions().getSetting14()) {
               checkAndRunRules("auto rotate opt, "
                     + toCheckedText(AutoRotateScreenAction.isAutoRotateEnabled()));
            }
            break;
         }
         case EV_NFC_TAG_SCAN: {
            if (getOptions().setting22) {
               checkAndRunRules("new nfc tag #"
                     + intent.getStringExtra("id"));
            }
            break;
         }
         case EV_OPERATOR_NAME_CHANGED: {
            if (getOptions().getSetting03()) {
               checkAndRunRules("mobile operator ["
                     + intent.getStringExtra("n") + "]");
            }
            break;
         }
         case EV_ENABLE_RULE_OPTION: {
            handleEnableRule(context, intent);
            break;
         }
         case EV_VOLUME_CHANGED: {
            // getVolumeLevel is read as a direction: 1 logs "up", -1 logs "down", and anything
            // else logs "unknown".
            if (getOptions().getSetting29()) {
               final int vol = VolumeMonitor.getVolumeLevel();
               String r = "vol changed, "
                     + (vol == 1 ? "up"
                           : vol == -1 ? "down" : "unknown");
               checkAndRunRules(r);
            }
            break;
         }
         // Desktop mode counts as a dock condition, so it is gated by the dock flag.
         case EV_ENTER_DESKTOP_MODE:
         case EV_EXIT_DESKTOP_MODE: {
            if (getOptions().setting08) {
               checkAndRunRules(
                     id == EV_ENTER_DESKTOP_MODE ? "enter DeX desktop" : "exit DeX desktop");
            }
            break;
         }
         // Only re-registers through Bootstrap; no rule check is requested.
         case EV_NOTI_LISTENER_CONN_CHANGED: {
            Bootstrap.register();
            break;
         }
         case EV_BT_SCAN_FINISHED: {
            // Rules run only when the scan option is on and the sender set the "sbdc" extra to
            // true; a missing extra counts as false.
            if (getOptions().getSetting17() && intent.getBooleanExtra("sbdc", false)) {
               checkAndRunRules(null);
            }
            break;
         }
         case EV_VOICE_ROAMING_CHANGED: {
            if (getOptions().setting27) {
               checkAndRunRules(
                     "voice roaming, " + DeviceUtils.isRoaming(context));
            }
            break;
         }
         case EV_DATA_ROAMING_CHANGED: {
            if (getOptions().getSetting32()) {
               checkAndRunRules("data roaming, " + TetheringUtil.isDataRoamingEnabled(context));
            }
            break;
         }
         case EV_DATA_ROAMING_OPTION_CHANGED: {
            if (getOptions().getSetting30()) {
               checkAndRunRules(
                     "data roaming opt, " + toCheckedText(TetheringUtil.isRoamingNetwork(context)));
            }
            break;
         }
         // loadCells refreshes the listener's cells before they go into the reason, so the log
         // shows the list as of this event.
         case EV_CELL_TOWER_CHANGED: {
            if (getOptions().setting28) {
               final CellStateListener csl = PhoneStateRecv.INSTANCE;
               csl.loadCells();
               checkAndRunRules("cell tower, " + csl.cells);
            }
            break;
         }
         case EV_PROFILE_OR_RULE_STATE_CHANGED:
            if (getOptions().getSetting31()) {
               checkAndRunRules("profile/rule state changed");
            }
            break;
         // Gated by the rule-enabled preference, like the boot and time events, rather than by an
         // option flag.
         case EV_SCHED_EXACT_ALARM:
            if (PrefWnd.isRuleEnabled(context)) {
               checkAndRunRules("schedule exact alarms");
            }
            break;
         default:
            break;
      }
   }

   /**
    * Cancels every awareness alarm first, whatever the options. Then, if setting09 is on, it logs
    * the new location mode and asks for a rule check 2000 ms later with action as the reason.
    * Passing the mode-changed action lets EV_CHECK_AND_RUN_RULES log it as "loc mode chg". Because
    * the delay goes through scheduleCheck, repeated mode changes collapse into one check.
    */
   public static void rescheduleLocationRules(Context context, String action) {
      cancelAllAwAlarms((CoreApp) BaseApp.getInstance());

      if (getOptions().setting09) {
         AppLog.logInfo(context,
               "loc mode, "
                     + LocationModeHelper.locationModeName(LocationModeHelper.getLocationMode(context)));
         scheduleCheck(context, action, 2000);
      }
   }

   /**
    * Handles a local-time alarm; an id of 0, or a missing id, is ignored. The id is cast to int
    * before hex formatting, so only its low 32 bits show: 0x100000005 logs as the hex form of 5.
    * Unlike handleTimeAlarm, no stored entry is touched. With rules disabled, only expired profile
    * tasks run.
    */
   public static void handleLocalTimeAlarm(Context context, Intent intent) {
      final long id = intent.getLongExtra(AlarmScheduler2.ID_KEY, 0);
      if (id == 0) {
         return;
      }
      final long dueTime = intent.getLongExtra(AlarmScheduler2.AT_KEY, 0);
      AppLog.logTimed(context,
            "chk/run rules due to lt-alarm #" + AlarmScheduler.toHex((int) id),
            dueTime);

      if (PrefWnd.isRuleEnabled(context)) {
         checkAndRunRules(null);
      } else {
         ProfileManager.runExpiredTasks();
      }
   }

   /**
    * Records an awareness fence callback and reacts to it. The previous and current fence states
    * and the time are saved under the BgPlaySrvc.class lock. A log line is written for place and
    * geofence ids. Rules run only when runRule is true and TypeMatcher.fromId resolves the key. A
    * fence update without a key returns before anything is stored.
    */
   public static void handleContextFence(Context context, Intent intent,
         boolean runRule) {
      final FenceState fenceState = FenceState.extract(intent);
      final String id = fenceState.getFenceKey();
      if (TextUtils.isEmpty(id)) {
         return;
      }

      final int state = fenceState.getCurrentState();
      // keep the stored state as the previous one and store the new state
      synchronized (BgPlaySrvc.class) {
         final long now = System.currentTimeMillis();
         final JsonPrefs prefs = BgPlaySrvc.getPrefs(context);
         final JsonPrefs.Editor editor = prefs.new Editor();
         final StringBuilder keyBuilder = new StringBuilder();
         final String prevKey = BgPlaySrvc.buildRequestKey(keyBuilder, id, false);
         // Copies the stored current state (0 if there is none) into the previous-state key before
         // the new state replaces it. Example: a stored 2 and a new state 1 leave previous 2 and
         // current 1. JsonPrefs.Editor takes the value first and the key second.
         editor.putInt(prefs.getInt(0, BgPlaySrvc.buildRequestKey(keyBuilder, id, true)), prevKey);
         editor.putInt(state, BgPlaySrvc.buildRequestKey(keyBuilder, id, true));
         editor.putLong(now, BgPlaySrvc.getActivityTimeKey(id, keyBuilder));
         editor.apply();
      }

      // pre is read after the edit above has been applied.
      final int pre = BgPlaySrvc.getGeofenceRequestState(context, id);
      if (TypeMatcher.matches(PlaceFenceType.class, id)) {
         StringBuilder sb = new StringBuilder();
         sb.append("chk/run rules due to aw-alarm #").append(id);
         sb.append(' ');
         sb.append(BgPlaySrvc.toFlagChar(pre)).append("->");
         sb.append(BgPlaySrvc.toFlagChar(state));
         AppLog.logInfo(context, sb.toString());
      } else if (TypeMatcher.matches(GeofenceRequest.class, id)) {
         double dist = -1;
         // The do-while(false) lets a missing last location or an unparsable place break out and
         // leave dist at -1, so the log reads "dist -1.0m". Locale.US keeps the decimal separator
         // a dot.
         do {
            final Location loc = BgPlaySrvc.loadLastLocation(context);
            if (loc == null) {
               break;
            }
            final Place place = Place.fromString(id, null);
            if (place == null) {
               break;
            }
            dist = place.distanceTo(loc.getLatitude(), loc.getLongitude());
         } while (false);

         StringBuilder sb = new StringBuilder();
         sb.append("chk/run rules due to aw-alarm #").append(id);
         sb.append(' ');
         sb.append(BgPlaySrvc.toFlagChar(pre)).append("->");
         sb.append(BgPlaySrvc.toFlagChar(state));
         sb.append(" dist ").append(String.format(Locale.US, "%.1fm", dist));
         AppLog.logInfo(context, sb.toString());
      }

      // Rules run only for keys that TypeMatcher.fromId resolves; the state above is stored for
      // every non-empty key either way.
      if (TypeMatcher.fromId(id) != null) {
         if (!runRule) {
            return;
         }
         checkAndRunRules(null);
      }
   }

   /**
    * Builds a new snapshot from RuleManager on every call. Cases that test several flags keep one
    * snapshot in a local, so all their flags come from the same snapshot.
    */
   public static PrefSnapshot getOptions() {
      return RuleManager.ProfileRegistryHolder.INSTANCE.buildSnapshot(false);
   }

   /**
    * An id of 0 is ignored. Under the manager lock, the entry's fire time ("lfat") and the current
    * time ("lut") are saved and the fired entry is removed. An id with no entry skips that step
    * but still runs rules or expired tasks.
    */
   public static void handleTimeAlarm(Context context, Intent intent) {
      final long id = intent.getLongExtra(AlarmScheduler2.ID_KEY, 0);
      if (id == 0) {
         return;
      }

      final long dueTime = intent.getLongExtra(AlarmScheduler2.AT_KEY, 0);
      AppLog.logTimed(context,
            "chk/run rules due to t-alarm #" + id,
            dueTime);

      // The entry lookup, the two saved times and the removal all happen while holding the
      // manager's lock. "lfat" holds the entry's scheduled time and "lut" the time it was actually
      // handled; the two differ when delivery is late.
      final AlarmScheduler2 manager = AlarmScheduler2.Holder.instance;
      synchronized (manager) {
         final CoreApp app = (CoreApp) BaseApp.getInstance();
         final AlarmEntry entry = manager.alarms.get(id);
         if (entry != null) {
            final long fireTime = entry.time.getTimeInMillis();
            final JsonPrefs prefs = AlarmScheduler2.getPrefs(app);
            final JsonPrefs.Editor editor = prefs.new Editor();
            editor.putLong(fireTime, "lfat");
            editor.putLong(System.currentTimeMillis(), "lut");
            editor.apply();
            manager.removeAlarm(app, entry, true);
         }
      }

      // Same ending as handleLocalTimeAlarm: rules run when enabled, otherwise only expired
      // profile tasks.
      if (PrefWnd.isRuleEnabled(context)) {
         checkAndRunRules(null);
      } else {
         ProfileManager.runExpiredTasks();
      }
   }

   /**
    * The wifi-scan flag is read on the caller's thread before posting. The worker saves scan results in
    * both cases but runs rules only when scanning is needed and the save returned true. The
    * pending result is finished after the save, and a null result is skipped.
    */
   public static void scanWifiAsync(final Context context,
         final BroadcastReceiver.PendingResult result) {
      // Read on the receiving thread, so the choice reflects the options when the broadcast
      // arrived, not when the worker runs.
      final boolean scanWifi = getOptions().setting16;
      // Posting with zero delay moves the save off the receiver thread. The captured pending
      // result keeps the broadcast alive until finish is called after the save.
      GlobalWorker.INSTANCE.postDelayed(new GenericCallbackBase() {
         @Override
         public final void run() {
            if (scanWifi) {
               if (WifiUtil.saveScanResults(context, true)) {
                  checkAndRunRules(null);
               }
            } else {
               WifiUtil.saveScanResults(context, false);
            }
            if (result != null) {
               result.finish();
            }
         }
      }, 0);
   }

   /**
    * Fills actionIdMap once, with a null check both outside and inside the class lock. Since
    * handleReceive already holds that lock, the inner check is what prevents a second build. An
    * action must appear here, and for local broadcasts also in register's filter, to be handled.
    */
   @SuppressLint("InlinedApi")
   public static void initActionMap() {
      if (actionIdMap != null) {
         return;
      }

      synchronized (SysRecv.class) {
         if (actionIdMap != null) {
            return;
         }

         // The 61 entries below fit within the initial capacity of 63.
         actionIdMap = new MutableObjectIntMap<>(63);
         actionIdMap.put(Intent.ACTION_BOOT_COMPLETED, EV_BOOT_COMPLETED);
         actionIdMap.put(Intent.ACTION_SHUTDOWN, EV_SHUTDOWN);
         actionIdMap.put(Intent.ACTION_MY_PACKAGE_SUSPENDED, EV_PACKAGE_SUSPENDED);
         actionIdMap.put(Intent.ACTION_MY_PACKAGE_UNSUSPENDED, EV_PACKAGE_UNSUSPENDED);
         actionIdMap.put(Intent.ACTION_TIMEZONE_CHANGED, EV_TIMEZONE_CHANGED);
         actionIdMap.put(Intent.ACTION_TIME_CHANGED, EV_TIME_CHANGED);
         actionIdMap.put(Intent.ACTION_POWER_CONNECTED, EV_POWER_CONNECTED);
         actionIdMap.put(Intent.ACTION_POWER_DISCONNECTED, EV_POWER_DISCONNECTED);
         actionIdMap.put(Intent.ACTION_BATTERY_LOW, EV_BATT_LOW);
         actionIdMap.put(Intent.ACTION_BATTERY_OKAY, EV_BATT_OK);
         actionIdMap.put(Intent.ACTION_AIRPLANE_MODE_CHANGED, EV_AIRPLANE_MODE);
         // USER_PRESENT maps to EV_SCREEN_ON_WITHOUT_LOCK, whose case only sends a screen-state
         // broadcast and runs no rules.
         actionIdMap.put(Intent.ACTION_USER_PRESENT, EV_SCREEN_ON_WITHOUT_LOCK);
         actionIdMap.put(Intent.ACTION_DOCK_EVENT, EV_DOCK_EVENT);
         actionIdMap.put("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED",
               EV_SCHED_EXACT_ALARM);
         actionIdMap.put("android.app.action.ENTER_KNOX_DESKTOP_MODE", EV_ENTER_DESKTOP_MODE);
         actionIdMap.put("android.app.action.EXIT_KNOX_DESKTOP_MODE", EV_EXIT_DESKTOP_MODE);

         actionIdMap.put(LocationManager.PROVIDERS_CHANGED_ACTION,
               EV_LOCATION_PROVIDER_CHANGED);
         actionIdMap.put(LocationManager.MODE_CHANGED_ACTION,
               EV_LOCATION_MODE_CHANGED);

         // internal events
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.CheckAndRunRules", EV_CHECK_AND_RUN_RULES);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.TimeAlarm", EV_TIME_ALARM);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.LocalTimeAlarm", EV_LOCAL_TIME_ALARM);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.BatteryAlarm", EV_BATTERY_ALARM);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.PlaceAlarm", EV_PLACE_FENCE_CHG);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.AwarenessAlarm", EV_AW_FENCE_CHG);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.ManuallyEnableRuleOption",
               EV_ENABLE_RULE_OPTION);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.CalendarProviderChange",
               EV_CALENDAR_PROVIDER_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.NotificationListenerServiceConnectionChanged",
               EV_NOTI_LISTENER_CONN_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.NotificationPostedOrRemoved",
               EV_NOTI_POSTED_OR_REMOVED);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.SpeakNotificationPosted",
               EV_NOTI_SPEAK_POSTED);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.TopAppChanged",
               EV_TOP_APP_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.NfcOptionChanged", EV_NFC_OPTION_CHG);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.NfcTagScanned", EV_NFC_TAG_SCAN);
         actionIdMap.put("com.lorsaza.gphone.ap.srvc.CallStateChanged",
               EV_CALL_STATE_CHG);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.ACTION_BATTERY_CHANGED", EV_BATTERY_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.ACTION_HEADSET_PLUG", EV_CONN_DIP_STATE);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.ScreenOff", EV_SCREEN_OFF);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.ScreenOnUnlocked",
               EV_SCREEN_ON_UNLOCKED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.ScreenOnLocked",
               EV_SCREEN_ON_LOCKED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.RingerModeChanged",
               EV_RINGER_MODE_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.AutoRotateChanged",
               EV_AUTO_ROTATE_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.VolumeChanged", EV_VOLUME_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.VoiceRoamingChanged", EV_VOICE_ROAMING_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.DataRoamingOptionChanged",
               EV_DATA_ROAMING_OPTION_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.CellTowerChanged", EV_CELL_TOWER_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.BgSrvc.ProfileOrRuleStateChanged",
               EV_PROFILE_OR_RULE_STATE_CHANGED);

         actionIdMap.put("com.lorsaza.gphone.ap.conn.WifiConnected",
               EV_WIFI_CONNECTED);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.WifiDisconnected",
               EV_WIFI_DISCONNECTED);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.WifiOptOn", EV_WIFI_OPTION_ON);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.WifiOptOff", EV_WIFI_OPTION_OFF);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.WifiScanResultAvail",
               EV_WIFI_SCAN_RESULT);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.MobileDataConnected",
               EV_MOBILE_DATA_CONNECTED);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.MobileDataDisconnected",
               EV_MOBILE_DATA_DISCONNECTED);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.MobileDataOptOn",
               EV_MOBILE_DATA_OPTION_ON);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.MobileDataOptOff",
               EV_MOBILE_DATA_OPTION_OFF);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.MobileDataRoamingChanged",
               EV_DATA_ROAMING_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.subs.OperatorNameChanged",
               EV_OPERATOR_NAME_CHANGED);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.BtDeviceConnected",
               EV_BT_CONNECTED);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.BtDeviceDisconnected",
               EV_BT_DISCONNECTED);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.BtOptOn", EV_BT_OPTION_ON);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.BtOptOff", EV_BT_OPTION_OFF);
         actionIdMap.put("com.lorsaza.gphone.ap.conn.BtScanResultAvail",
               EV_BT_SCAN_FINISHED);
      }
   }

   /**
    * Wording used in reason strings for on/off options.
    */
   public static String toCheckedText(boolean checked) {
      return checked ? "checked" : "unchecked";
   }

   /**
    * Clears every awareness alarm. The in-memory id set is cleared under the registry lock, and
    * the stored "aids" list is read. If that list has any ids, it is removed, and when
    * DeviceUtils.isGmsUnavailable returns false, BgPlaySrvc is asked to remove all fences. An
    * empty stored list skips the removal request even if the in-memory set had entries.
    * PendingAlarmStore is cleared last, outside the lock.
    */
   public static void cancelAllAwAlarms(CoreApp ctx) {
      final AlarmRegistry registry = AlarmRegistry.InstanceHolder.INSTANCE;
      synchronized (registry) {
         AppLog.logInfo(ctx, "cancel all aw-alarms");
         registry.aids.clear();
         final JsonPrefs prefs = CacheRegistry.getOrCreate(ctx, "jpref", "afa_mgr");
         final Set<String> ids = new MutableScatterSet<String>().asMutableSet();
         prefs.readStringList("aids", ids);
         if (ids.size() > 0) {
            final JsonPrefs editPrefs = CacheRegistry.getOrCreate(ctx, "jpref", "afa_mgr");
            final JsonPrefs.Editor editor = editPrefs.new Editor();
            editor.remove("aids");
            editor.apply();
            if (!DeviceUtils.isGmsUnavailable()) {
               final Intent intent = new Intent(ctx, BgPlaySrvc.class);
               intent.setAction(BgPlaySrvc.ACTION_REMOVE_AWARENESS_FENCES);
               intent.putExtra("remove_all", true);
               BgPlaySrvc.postIntent(intent);
            }
         }
      }
      PendingAlarmStore.SingletonHolder.INSTANCE.cancelAll(ctx);
   }

   /**
    * Sets the rule-enabled preference from the "eb" extra, which defaults to false, so an intent
    * without it turns rules off. The preference is written and applyRuleEnabled called only when
    * the value actually changes; a repeated request does nothing.
    */
   public static void handleEnableRule(Context context, Intent intent) {
      final boolean enable = intent.getBooleanExtra("eb", false);
      intent.getBooleanExtra("sbw", true);
      if (PrefWnd.isRuleEnabled(context) != enable) {
         SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(context);
         SharedPreferences.Editor e = shp.edit();
         e.putBoolean("enable_rule", enable);
         PrefsEditorUtil.applyEdits(e);
         PrefWnd.PrefsFragment.applyRuleEnabled(context);
      }
   }

   /**
    * Logs the reason when there is one and asks RuleManager to schedule a check; the check itself
    * runs elsewhere. No rule-enabled test is made here, so callers that need one do it first.
    */
   public static void checkAndRunRules(String reason) {
      final CoreApp ctx = (CoreApp) BaseApp.getInstance();
      if (reason != null) {
         AppLog.logInfo(ctx, "chk/run rules due to " + reason);
      }
      RuleManager.scheduleRuleCheck();
   }
}
