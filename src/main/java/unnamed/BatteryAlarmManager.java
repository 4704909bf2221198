/*
 * Keeps battery-level alarms, each with an id, a percentage (priority) and a PendingIntent, and
 * sends those alarms when the battery level moves. schedule reuses the alarm already stored for a
 * percentage, or assigns the next id and registers a broadcast to SysRecv. triggerInRange picks
 * the matching alarms through AlarmCollector and sends each one. removeMissing cancels alarms
 * whose ids are not in a given set. Each method locks the shared instance, and the methods call
 * one another inside that lock.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import androidx.collection.MutableLongObjectMap;
import androidx.collection.MutableLongSet;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.SysRecv;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BatteryAlarmManager {

  /**
   * The nested holder class creates the single instance the first time instance is read.
   */
  public static final class SingletonHolder {
    public static final BatteryAlarmManager instance = new BatteryAlarmManager();
  }

  public static final String EXTRA_ID;
  public static final String EXTRA_BALANCE;
  public static final String EXTRA_BATTERY_LEVEL;
  public static final String EXTRA_LABEL;

  static {
    // Each extra key starts with the class name so it cannot clash with other extras, for example
    // "unnamed.BatteryAlarmManager.id".
    String name = BatteryAlarmManager.class.getName();
    EXTRA_ID = StringUtils.concat(name, ".id");
    EXTRA_BALANCE = StringUtils.concat(name, ".bal");
    EXTRA_BATTERY_LEVEL = StringUtils.concat(name, ".bl");
    EXTRA_LABEL = StringUtils.concat(name, ".lbl");
  }

  /**
   * Keys are alarm ids, and each record's triggerTime holds the same id, so cancelAlarm can remove
   * a record using only the record.
   */
  public final MutableLongObjectMap<ScheduledAlarm> alarms = new MutableLongObjectMap<>();
  public int batteryLevel = -1;
  public int lastLevel = -1;
  /**
   * Ids start at 100 and only go up. Since findIdByType and schedule use 0 to mean "none", a real
   * id never equals 0.
   */
  public long nextId = 100L;

  public final void dump(StringBuilder sb) {
    synchronized (this) {
      DumpUtils.appendHeader("b-alarms", sb);
      DumpUtils.appendField(sb, "created", alarms.getSize());
      alarms.forEachValue(new RuleLineAppender(sb));
      DumpUtils.appendField(sb, "curr", batteryLevel);
      DumpUtils.appendField(sb, "last", lastLevel);
      DumpUtils.appendField(sb, "next", nextId);
    }
  }

  public final boolean addAlarm(CoreApp app, long alHMS, int balance, PendingIntent pi) {
    synchronized (this) {
      // If the id is already stored, the old record stays and false is returned.
      ScheduledAlarm record = alarms.get(alHMS);
      if (record == null) {
        record = new ScheduledAlarm();
        record.triggerTime = alHMS;
        record.priority = balance;
        record.pendingIntent = pi;
        alarms.set(alHMS, record);
        AppLog.logInfo(app, "add b-alarm #" + alHMS + " " + balance + "%");
        return true;
      }
      return false;
    }
  }

  public final long schedule(CoreApp app, int balance) {
    synchronized (this) {
      // Only one alarm is kept per percentage. A repeated schedule call with the same balance
      // returns the id it already has.
      long id = findIdByType(balance);
      if (id == 0) {
        id = nextId;
        nextId += 1;

        Intent intent = new Intent(app, SysRecv.class);

        intent.setAction("com.lorsaza.gphone.ap.srvc.BatteryAlarm");
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_BALANCE, balance);
        // PendingIntent matching ignores extras but compares data. Putting the intent's own URI,
        // which includes the id and balance, into data keeps each alarm's PendingIntent separate
        // even though every request code is 0.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        if (!addAlarm(app, id, balance, PendingIntent.getBroadcast(
          app, 0, intent, DeviceInfoUtils.isAndroid12OrNewer()
            ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            : PendingIntent.FLAG_UPDATE_CURRENT
        ))) {
          // A return of 0 tells the caller no alarm was added.
          return 0L;
        }
      }
      return id;
    }
  }

  public final void removeMissing(Set<Long> keepAlHMS) {
    synchronized (this) {
      MutableLongSet staleAls = new MutableLongSet();

      // Stale ids are collected first and removed afterwards, so the map is not changed while
      // forEachKey walks it.
      alarms.forEachKey(new StaleAlarmCollector(keepAlHMS, staleAls));
      if (staleAls.getSize() > 0) {
        final CoreApp currApp = (CoreApp) BaseApp.getInstance();
        staleAls.forEach(new Function1<Long, Unit>() {
          @Override
          public final Unit invoke(Long alHMS) {
            // This lock is reentrant, and cancelAlarm takes the same lock again.
            synchronized (BatteryAlarmManager.this) {
              ScheduledAlarm record = alarms.get(alHMS);
              if (record != null) {
                cancelAlarm(record);
                AppLog.logInfo(currApp, "del b-alarm #" + alHMS);
              }
            }
            return Unit.INSTANCE;
          }
        });
      }
    }
  }

  // Result: alHMS
  public final long findIdByType(int priority) {
    synchronized (this) {
      AtomicLong result = new AtomicLong(0L);
      alarms.forEachValue(new AlarmTypeFinder(result, priority));
      return result.get();
    }
  }

  public final void sendAlarm(ScheduledAlarm r) {
    synchronized (this) {
      try {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_BATTERY_LEVEL, batteryLevel);
        intent.putExtra(EXTRA_LABEL, lastLevel);
        r.pendingIntent.send(BaseApp.getInstance(), 0, intent);
      } catch (PendingIntent.CanceledException e) {
      }
    }
  }

  public final void triggerInRange(int level, int prevLevel) {
    synchronized (this) {
      // The direction is the signed change in level, for example 48 - 50 = -2. When the level did
      // not change, the plug state decides it: plugged gives -1 and unplugged gives 1.
      int charging = level - prevLevel;

      if (charging == 0) {
        charging = BatteryUtil.getPlugged() != 0 ? -1 : 1;
      }

      // Matching alarms are gathered before any is sent, so the map is not read and acted on in
      // the same pass.
      ArrayList<ScheduledAlarm> ALARMS = new ArrayList<ScheduledAlarm>();
      alarms.forEachValue(new AlarmCollector(charging, prevLevel, level, ALARMS));
      if (ALARMS.size() > 0) {
        for (ScheduledAlarm rec : ALARMS) {
          sendAlarm(rec);
        }
        ALARMS.clear();
      }
    }
  }

  public final void cancelAlarm(ScheduledAlarm r) {
    synchronized (this) {
      // The PendingIntent is cancelled before the record is removed, which leaves no registered
      // broadcast for an id the map no longer holds.
      r.pendingIntent.cancel();
      alarms.remove(r.triggerTime);
    }
  }
}
