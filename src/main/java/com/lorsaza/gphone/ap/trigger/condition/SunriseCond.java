/*
 * Decides whether the current time falls inside one or more daily windows whose edges are either
 * fixed clock times or sun events (sunrise, sunset, dawn begin, dusk end) at a chosen or current
 * location. Each Scheduler turns its modes, shifts and location into a [begin, end) pair of
 * seconds of day through computeTimeRange, using SolarDayCache entries. matches() tests the
 * current time against every pair on an active weekday and handles windows that cross midnight.
 * scheduleNextTrigger uses nextTriggerMillis to set alarms at the next begin and end edges, and
 * registers the current location for watching. JSON and Parcel code store the schedulers and must
 * keep the same keys and field order on both sides.
 */
package com.lorsaza.gphone.ap.trigger.condition;

import android.content.ContextWrapper;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlarmScheduler2;
import unnamed.AppLocale;
import unnamed.BaseApp;
import unnamed.BtViewHolder;
import unnamed.ColorUtilsHelper;
import unnamed.ConditionBase;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceUtils2;
import unnamed.LocationCache;
import unnamed.LocationCondition;
import unnamed.PermissionSet;
import unnamed.PrefSnapshot;
import unnamed.Profile;
import unnamed.RuleContext;
import unnamed.SolarDayCache;
import unnamed.StringUtils;
import unnamed.TextFormatter;
import unnamed.TimeFormat;

/**
 * A rule condition built from a list of Scheduler windows; the condition holds when any one window
 * holds, optionally inverted.
 */
public final class SunriseCond
   extends ConditionBase
{
   /**
    * The constructor that takes a list keeps the caller's list itself, so later changes to that
    * list change this condition.
    */
   public final ArrayList<Scheduler> schedulers;
   /**
    * Flips the result of matches() only when at least one scheduler produced both edges; otherwise
    * matches() stays false.
    */
   public boolean invert;

   /**
    * Returns the epoch milliseconds of the next begin or end edge, then moves it forward to a day
    * in repeatDays. For example, at 20:00 with an end of 18:00 (64800), the result is tomorrow at
    * 18:00, pushed further ahead if tomorrow is not a repeat day. The calendar is borrowed and its
    * time is restored before returning.
    */
   public static long nextTriggerMillis(Calendar calendar, int repeatDays, int beginSec,
                                        int endSec, boolean isBegin)
   {
      long result;
      // Saves the caller's time so the same calendar can be reused; it is put back just before the
      // return.
      final long restore = calendar.getTimeInMillis();
      calendar.setTimeInMillis(System.currentTimeMillis());
      // Current time of day from hour and minute, with the seconds argument passed as 0.
      final int curMinutes = TimeFormat.toSeconds(calendar.get(Calendar.HOUR_OF_DAY),
         calendar.get(Calendar.MINUTE), 0);
      final int targetSec = isBegin ? beginSec : endSec;
      calendar.set(Calendar.HOUR_OF_DAY, targetSec / 3600);
      calendar.set(Calendar.MINUTE, TimeFormat.minutePart(targetSec));
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      // An edge equal to the current minute counts as already passed, so a trigger exactly now is
      // placed on the next day.
      if (curMinutes >= targetSec) {
         // the time has already passed today, so take the next day.
         calendar.add(Calendar.DAY_OF_YEAR, 1);
      }
      // When all seven low bits are set, every weekday repeats and no weekday search is needed.
      if ((repeatDays & 0x7f) != 127)
      {
         boolean checkPreviousDay;
         int offsetDays;

         // For the end of a window that crosses midnight (begin 22:00, end 06:00), the end belongs
         // to the window that began the day before, so the weekday test uses the previous day.
         checkPreviousDay = !isBegin && beginSec > endSec;
         offsetDays = 0;
         int calendarDay = calendar.get(Calendar.DAY_OF_WEEK); // 1~7
         if (checkPreviousDay)
         {
            --calendarDay; // check previous day
            if (calendarDay < 1) {
               calendarDay = 7; // Saturday == 7
            }
         }
         // Walks forward one weekday at a time until isDaySet accepts it. The offset stops at 6,
         // so a mask with no days set still ends the loop and yields 6.
         while (!TimeSchedulerCond.Scheduler.isDaySet(calendarDay, repeatDays)) {
            ++offsetDays;
            ++calendarDay;
            if (calendarDay > 7) {
               calendarDay = 1; // from Saturday 7 to Sunday 1.
            }
            if (offsetDays >= 6) {
               break;
            }
         }
         if (offsetDays > 0)
         {
            // The offset is added to the calendar date itself, which still points at the end day
            // even when the weekday test started one day earlier.
            calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
         }
      }
      result = calendar.getTimeInMillis();
      calendar.setTimeInMillis(restore);
      return result;
   }

   /**
    * A null object yields a condition with one default scheduler. "un" is required, and a missing
    * value falls into the catch. "s" is optional, so an absent array gives an empty list and
    * isValid() is false.
    */
   @Override
   public final ConditionBase fromJson(JSONObject json)
   {
      if (null == json)
      {
         return new SunriseCond();
      }
      try
      {
         final boolean invert;
         final JSONArray arr;
         final ArrayList<Scheduler> schedulers;

         invert = json.getBoolean("un");
         schedulers = new ArrayList<>();
         arr = json.optJSONArray("s");
         if (null != arr)
         {
            final int len = arr.length();
            for (int i = 0; i < len; ++i)
            {
               final JSONObject obj = arr.getJSONObject(i);
               if (null != obj) {
                  schedulers.add(Scheduler.fromJson(obj));
               }
            }
         }
         return new SunriseCond(schedulers, invert);
      }
      catch (JSONException e) {
         BaseApp.reportException("parse sunrise condition", e);
      }
      // On any parse error, the condition has no schedulers, so isValid() is false.
      return new SunriseCond((Scheduler) null);
   }

   /**
    * Fine location is always requested. Background location is added on Android 10 or newer, and
    * the exact alarm permission is added when targetsAndroid12 reports true.
    */
   @Override
   public final void addPermissions(PermissionSet out) {
      out.addPermission("android.permission.ACCESS_FINE_LOCATION");
      if (DeviceInfoUtils.isAndroid10OrNewer()) {
         out.addPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
      }
      Random random = CoreApp.random;
      if (DeviceInfoUtils.targetsAndroid12((CoreApp)BaseApp.getInstance())) {
         out.addPermission("android.permission.SCHEDULE_EXACT_ALARM");
      }
   }

   @Override
   public final boolean isSupported() {
      return true;
   }

   /**
    * Formats the soonest upcoming end edge over all schedulers as an abbreviated time. It returns
    * null when there are no schedulers or when no scheduler has both edges computable; nextMinutes
    * holds epoch milliseconds despite its name.
    */
   @Override
   public final String getHint()
   {
      String result = null;
      long nextMinutes = Long.MAX_VALUE;
      boolean beginTime;
      final ArrayList<Scheduler> list = this.schedulers;
      final int count = list.size();
      if (0 == count) {
         return null;
      }
      final Calendar cal = Calendar.getInstance();
      Scheduler scheduler;
      for (int i = 0; i < count; ++i)
      {
         scheduler = list.get(i);
         // the earliest coming end time
         beginTime = false;
         final int[] beginEndTime = scheduler.computeTimeRange();
         if (beginEndTime[0] == -1 || beginEndTime[1] == -1) {
            continue;
         }
         final long triggerTime = nextTriggerMillis(cal, scheduler.repeatDays, beginEndTime[0], beginEndTime[1],
            beginTime);
         if (triggerTime < nextMinutes) {
            nextMinutes = triggerTime;
         }
      }
      if (nextMinutes != Long.MAX_VALUE)
      {
         Random random = CoreApp.random;
         final CoreApp app = (CoreApp)BaseApp.getInstance();
         Calendar calendar = TimeFormat.cachedCalendar;
         result = DateUtils.formatDateTime(app, nextMinutes,
            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
      }
      return result;
   }

   /**
    * Default condition with one Scheduler that runs from sunrise to sunset every day.
    */
   public SunriseCond()
   {
      this(new Scheduler());
   }

   /**
    * A null scheduler leaves the list empty, which makes isValid() false; the catch path of
    * fromJson relies on this.
    */
   public SunriseCond(Scheduler scheduler)
   {
      this.schedulers = new ArrayList<>();
      if (null != scheduler) {
         this.schedulers.add(scheduler);
      }
      this.invert = false;
   }

   /**
    * Stores the given list directly without copying it.
    */
   public SunriseCond(ArrayList<Scheduler> schedulers, boolean invert)
   {
      this.schedulers = schedulers;
      this.invert = invert;
   }

   /**
    * Writes "t", an "s" array only when there are schedulers, and "un"; fromJson reads "s" as
    * optional, so an empty list round-trips. Returns null if a put fails.
    */
   @Override
   public final JSONObject toJson()
   {
      final JSONObject json;
      final JSONArray schedulers;

      try
      {
         json = new JSONObject();
         // The tag must equal getTypeTag() so the stored condition can be recognised by type.
         json.put("t", "srs");
         final ArrayList<Scheduler> list;
         final int size;
         list = this.schedulers;
         size = list.size();
         if (0 < size)
         {
            schedulers = new JSONArray();
            for (int i = 0; i < size; ++i) {
               schedulers.put(list.get(i).toJson());
            }
            json.put("s", schedulers);
         }
         json.put("un", this.invert);
         return json;
      }
      catch (JSONException e) {
         BaseApp.reportException("sunrise cond", e);
      }
      return null;
   }

   /**
    * Appends a diagnostic line in Locale.US listing, per scheduler, the edge labels, repeat days,
    * stored coordinates, the current-location flag and the resolved clock times, followed by NOT
    * when inverted.
    */
   @Override
   public final void describe(int condCount, BaseApp app, StringBuilder sb)
   {
      StringUtils.appendHeader(condCount, sb, ": ", "Sunrise", ", ");
      final ArrayList<Scheduler> list = this.schedulers;
      final int count = list.size();
      if (0 < count)
      {
         final Calendar cal;
         ArrayList<String> description;
         Locale locale;
         String beginTimeStr;
         String endTimeStr;
         DateFormat timeFormat;
         String timeRange;
         Place place;

         cal = Calendar.getInstance();
         description = new ArrayList<>(count);
         for (int i = 0; i < count; ++i)
         {
            final Scheduler scheduler = list.get(i);
            locale = Locale.US;
            // beginTimeStr receives the full edge-to-edge text from getRangeText, and endTimeStr
            // receives the repeat-day text.
            beginTimeStr = scheduler.getRangeText(app, cal, locale);
            endTimeStr = TimeSchedulerCond.Scheduler.formatDays(app, cal, locale, scheduler.repeatDays, true);
            place = scheduler.place;
            timeFormat = ColorUtilsHelper.getLocalizedTimeFormat(app, locale);
            final int[] beginEndTime = scheduler.computeTimeRange();
            // Shows the resolved times, such as "5:12 AM - 7:40 PM". The end gets a next-day
            // suffix when begin is later than end, and "NA" appears for an edge that could not be
            // computed.
            timeRange = StringUtils.join(Scheduler.formatTime(app, timeFormat, cal, locale, beginEndTime[0], beginEndTime[1], true),
               " - ", Scheduler.formatTime(app, timeFormat, cal, locale, beginEndTime[0], beginEndTime[1], false));
            description.add(beginTimeStr + ", repeat on " + endTimeStr + ", ("
               + DeviceUtils2.formatLatLng(place.latitude, place.longitude) + ")"
               + (scheduler.useCurrentLocation ? " use my loc first" : "")
               + ", " + timeRange);
         }
         // ArrayList.toString wraps the entries in brackets and separates them with ", ".
         sb.append(description.toString());
         sb.append("$\n");
      }
      else {
         sb.append("not specified$\n");
      }
      if (this.invert) {
         sb.append("  NOT$\n");
      }
   }

   /**
    * Counts schedulers only; whether their edges can be computed is checked per scheduler by
    * hasValidRange and in matches().
    */
   @Override
   public final boolean isValid() {
      return 0 != this.schedulers.size();
   }

   /**
    * Tests whether now lies in the half-open window [begin, end) of any scheduler on an active
    * weekday. For begin 22:00 (79200) and end 06:00 (21600): at 23:00 (82800) today's weekday is
    * checked; at 05:00 (18000) the previous day's weekday is checked. When begin equals end, the
    * ordinary branch can never hold.
    */
   @Override
   public final boolean matches() {
      int i, nowSec, beginSec, endSec, valid;
      boolean beginTime;
      Scheduler scheduler;

      final Calendar now;
      final ArrayList<Scheduler> list;
      final int count;
      boolean matching;

      now = Calendar.getInstance();
      nowSec = TimeFormat.toSeconds(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
         now.get(Calendar.SECOND));
      list = this.schedulers;
      count = list.size();
      matching = false;
      valid = 0;
      for (i = 0; i < count; ++i)
      {
         // Always false here, so !beginTime asks isDayActive for today's weekday and beginTime
         // asks for the day the window began.
         beginTime = false;
         scheduler = list.get(i);
         // check [beginSec, endSec)
         final int[] beginEndTime = scheduler.computeTimeRange();
         beginSec = beginEndTime[0];
         if (beginSec == -1) {
            continue;
         }
         endSec = beginEndTime[1];
         if (endSec == -1) {
            continue;
         }
         // Counts schedulers whose two edges were both resolved; the final check depends on this
         // count.
         ++valid;
         if (beginSec > endSec)
         {
            if ( // [beginSec, 24:00)
               (nowSec >= beginSec && Scheduler.isDayActive(now,
                  scheduler.repeatDays, beginSec, endSec, !beginTime))
                  // [00:00, endSec)
                  || (nowSec < endSec && Scheduler.isDayActive(now,
                  scheduler.repeatDays, beginSec, endSec, beginTime)) ) {
               matching = true;
               break;
            }
         }
         else if (nowSec >= beginSec && nowSec < endSec
            && Scheduler.isDayActive(now, scheduler.repeatDays, beginSec, endSec, !beginTime))
         {
            matching = true;
            break;
         }
      }
      // With nothing resolvable, the result is false even when invert is set, so an uncomputable
      // condition never matches.
      if (count < 1 || valid < 1) {
         matching = false;
      }
      else if (this.invert) {
         matching = !matching;
      }
      return matching;
   }

   @Override
   public final String getTypeTag() {
      return "srs";
   }

   @Override
   public final String getTypeName() {
      return "Sunrise";
   }

   /**
    * Summarises only the first scheduler in the app's current locale, adds an ellipsis when there
    * are more, and prefixes the ⊗ sign when inverted.
    */
   @Override
   public final String getSummary()
   {
      int count;
      String description;
      Random random = CoreApp.random;
      final CoreApp app = (CoreApp)BaseApp.getInstance();
      final ArrayList<Scheduler> list = this.schedulers;
      count = list.size();
      if (0 == count) {
         description = app.getString(R.string.not_specified);
      }
      else
      {
         final Locale locale = AppLocale.getCurrentLocale();
         final Calendar cal = Calendar.getInstance();
         final Scheduler scheduler = list.get(0);
         final String beginTimeStr = scheduler.getRangeText(app, cal, locale);
         final String repeatDaysStr = scheduler.getRepeatText(app);
         description = beginTimeStr + ", " + repeatDaysStr + (1 < count ? "\u2026" : "");
         if (this.invert) {
            description = "\u2297 " + description;
         }
      }
      return description;
   }

   /**
    * Reuses the BtViewHolder kept in the view's tag and creates and stores one only on first bind.
    */
   @Override
   public final void bindView(EditRuleWnd ruleWnd, EditRuleWnd parent, View cond, Profile profile)
   {
      Object obj;
      obj = cond.getTag();
      if (!(obj instanceof BtViewHolder)) {
         obj = new BtViewHolder(ruleWnd, parent, cond);
         cond.setTag(obj);
      }
      ((BtViewHolder)obj).bind(this, profile);
   }

   /**
    * For each scheduler with both edges computable, makes sure an alarm exists at the next begin
    * and the next end edge, and records its id. Then, when location watching is requested, it adds
    * the cached current location for the first scheduler that uses it.
    */
   @Override
   public final void scheduleNextTrigger(RuleContext ctx, PrefSnapshot container)
   {
      int i, beginSec, endSec;
      long alarmId, tempBegin, tempEnd;
      Scheduler scheduler;
      AlarmScheduler2 triggerMan;

      final ArrayList<Scheduler> list = this.schedulers;
      if (0 == list.size()) {
         return;
      }

      Random random = CoreApp.random;
      final CoreApp app = (CoreApp)BaseApp.getInstance();
      // Alarms are only set when the container carries the setting02 collection to record their
      // ids in.
      if (null != container.setting02)
      {
         String tag = AlarmScheduler2.ID_KEY;
         triggerMan = AlarmScheduler2.Holder.instance;
         final Calendar calendar = Calendar.getInstance();
         final int count = list.size();
         for (i = 0; i < count; ++i)
         {
            scheduler = list.get(i);
            final int[] beginEndTime = scheduler.computeTimeRange();
            beginSec = beginEndTime[0];
            if (beginSec == -1) {
               continue;
            }
            endSec = beginEndTime[1];
            if (endSec == -1) {
               continue;
            }
            // alarm at the begin time
            tempBegin = nextTriggerMillis(calendar, scheduler.repeatDays, beginSec, endSec, true);
            // An existing alarm at the same instant is reused, so schedulers that share an edge do
            // not create duplicate alarms; an id of 0 means no alarm was found or set.
            alarmId = triggerMan.findIdByTime(tempBegin);
            if (0 == alarmId) {
               alarmId = triggerMan.setAlarm(app, tempBegin, true);
            }
            if (0 != alarmId) {
               container.setting02.add(alarmId);
            }
            // alarm at the end time
            tempEnd = nextTriggerMillis(calendar, scheduler.repeatDays, beginEndTime[0], beginEndTime[1], false);
            alarmId = triggerMan.findIdByTime(tempEnd);
            if (0 == alarmId) {
               alarmId = triggerMan.setAlarm(app, tempEnd, true);
            }
            if (0 != alarmId) {
               container.setting02.add(alarmId);
            }
         }
      }
      if (null != container.setting07 || null != container.setting11)
      {
         // watch the current location if any scheduler uses it.
         Place place = null;
         // Only the first scheduler with useCurrentLocation matters. If no cached location exists,
         // place stays null and nothing is added.
         final Iterator<Scheduler> iterator = list.iterator();
         while (iterator.hasNext())
         {
            if (!iterator.next().useCurrentLocation) {
               continue;
            }
            final Location location = LocationCache.findBestLocation();
            if (null != location)
            {
               place = new Place(app);
               place.latitude = location.getLatitude();
               place.longitude = location.getLongitude();
               // Gives the watched place a wide accuracy value of 30000 for the Place.
               place.setAccuracy(30000);
            }
            break;
         }
         if (null != place)
         {
            final ArrayList<Place> places = new ArrayList<>();
            places.add(place);
            LocationCondition.addPlaces(places, container);
         }
      }
   }

   @Override
   public final String getTitle() {
      Random random = CoreApp.random;
      return ((CoreApp)BaseApp.getInstance()).getString(R.string.cond_sun_rise_set);
   }

   /**
    * One daily window: two edges, each with a mode, a fixed time and a shift, plus a weekday mask
    * and a location. It can be stored as JSON or through a Parcel.
    */
   public static final class Scheduler
      implements Parcelable
   {
      /**
       * Weekday mask tested by isDaySet; 127 sets all seven days.
       */
      public int repeatDays;
      public int beginTime; // stored with second
      public Place place;
      /**
       * 0 sunrise, 1 sunset, 2 start of the second SolarDayCache period, 3 end of that period, 4
       * the fixed beginTime. Any other value leaves the edge at -1. endMode uses the same codes.
       */
      public int beginMode;
      /**
       * Subtracted from the begin edge, so positive values open the window earlier; endShift is
       * added, so positive values close it later.
       */
      public int beginShift; // in seconds
      public int endMode;
      public int endTime; // stored with second
      public int endShift; // in seconds
      /**
       * When set, getLatLng prefers the best cached location over the stored place.
       */
      public boolean useCurrentLocation;

      /**
       * Sunrise to sunset every day with no shifts. The 08:00 and 18:00 fixed times are kept but
       * used only if a mode is switched to 4.
       */
      public Scheduler() {
         this(false, defaultPlace(), 0, TimeFormat.toSeconds(8, 0, 0),
            1, TimeFormat.toSeconds(18, 0, 0), 127, 0, 0);
      }

      /**
       * Builds a Place from the best cached location. Without one, the coordinates stay as the
       * Place constructor sets them.
       */
      public static Place defaultPlace()
      {
         Random random = CoreApp.random;
         final CoreApp app = (CoreApp) BaseApp.getInstance();
         Place result = new Place(app);
         final Location location = LocationCache.findBestLocation();
         if (null != location) {
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
         }
         return result;
      }

      public Scheduler(
         boolean useCurrentLocation,
         Place place,
         int beginMode,
         int beginTime,
         int endMode,
         int endTime,
         int repeatDays,
         int beginShift,
         int endShift) {
         this.useCurrentLocation = useCurrentLocation;
         this.place = place;
         this.beginMode = beginMode;
         this.beginTime = beginTime;
         this.endMode = endMode;
         this.endTime = endTime;
         this.repeatDays = repeatDays;
         this.beginShift = beginShift;
         this.endShift = endShift;
      }

      // fields are filled in afterwards, used by the parcel creator
      public Scheduler(int unused) {}

      /**
       * For the end part of a midnight-crossing window, it moves now back one day to read the
       * weekday, then restores it. The caller's calendar is therefore unchanged when this returns.
       */
      public static boolean isDayActive(Calendar now, int repeatDays, int beginSec, int endSec, boolean beginTime)
      {
         long backUp;
         int unifiedCalDays;

         // the end part of a range crossing midnight belongs to the day the range began.
         if (!beginTime && beginSec > endSec) {
            backUp = now.getTimeInMillis();
            now.add(Calendar.DAY_OF_YEAR, -1);
         }
         else {
            backUp = 0;
         }
         unifiedCalDays = now.get(Calendar.DAY_OF_WEEK);
         if (0 != backUp) {
            now.setTimeInMillis(backUp);
         }
         return TimeSchedulerCond.Scheduler.isDaySet(unifiedCalDays, repeatDays);
      }

      /**
       * Returns "NA" for an edge of -1. Otherwise it formats that edge's seconds of day on the
       * borrowed calendar and restores it. An end earlier than its begin gets a lower-cased
       * next-day suffix, for example begin 79200 and end 21600 give the 6:00 time plus that
       * suffix.
       */
      public static String formatTime(ContextWrapper context,
                                      DateFormat timeFormat,
                                      Calendar cal, Locale locale,
                                      int beginSec, int endSec, boolean beginTime)
      {
         if (beginTime)
         {
            if (beginSec == -1) {
               return "NA";
            }
         } else if (endSec == -1) {
            return "NA";
         }
         long backup = cal.getTimeInMillis();
         int calculatedMinutes = beginTime ? beginSec : endSec;
         Calendar calendar = TimeFormat.cachedCalendar;
         cal.set(Calendar.HOUR_OF_DAY, calculatedMinutes / 3600);
         cal.set(Calendar.MINUTE, TimeFormat.minutePart(calculatedMinutes));
         cal.set(Calendar.SECOND, 0);
         String time = timeFormat.format(cal.getTimeInMillis());
         cal.setTimeInMillis(backup);
         if (beginTime) {
            return time;
         }
         return beginSec > endSec
            ? StringUtils.join(time, " ",
            TextFormatter.decapitalize(context.getString(R.string.next_day), locale))
            : time;
      }

      /**
       * Reads the keys written by toJson. "pc" is optional and falls back to defaultPlace; every
       * other key is required. Any missing or mistyped key yields a default Scheduler.
       */
      public static Scheduler fromJson(JSONObject json)
      {
         try
         {
            final boolean useCurrentLocation;
            final Place place;
            final Place usedPlace;
            final JSONObject pcJson;
            final int beginMode;
            final int beginTime;
            final int endMode;
            final int endTime;
            final int repeatDays;
            final int beginShift;
            final int endShift;

            useCurrentLocation = json.getBoolean("um");
            pcJson = json.optJSONObject("pc");
            if (null != pcJson) {
               place = Place.fromJson(pcJson);
            }
            else {
               place = null;
            }
            usedPlace = null != place ? place : defaultPlace();
            beginMode = json.getInt("bo");
            beginTime = json.getInt("bt");
            endMode = json.getInt("eo");
            endTime = json.getInt("et");
            repeatDays = json.getInt("rd");
            beginShift = json.getInt("se");
            endShift = json.getInt("el");
            return new Scheduler(useCurrentLocation, usedPlace, beginMode, beginTime,
               endMode, endTime, repeatDays, beginShift, endShift);
         }
         catch (JSONException e) {
            BaseApp.reportException("parse sunrise condition", e);
         }
         return new Scheduler();
      }

      /**
       * Reads fields in exactly the order writeToParcel writes them; changing one order without
       * the other misreads every later field.
       */
      public static final Creator<Scheduler> CREATOR = new Creator<Scheduler>() {
         @Override
         public Scheduler createFromParcel(Parcel in) {
            final Scheduler scheduler = new Scheduler(0);
            scheduler.useCurrentLocation = in.readInt() != 0;
            scheduler.place = in.readParcelable(Place.class.getClassLoader());
            scheduler.beginMode = in.readInt();
            scheduler.beginTime = in.readInt();
            scheduler.endMode = in.readInt();
            scheduler.endTime = in.readInt();
            scheduler.repeatDays = in.readInt();
            scheduler.beginShift = in.readInt();
            scheduler.endShift = in.readInt();
            return scheduler;
         }

         @Override
         public Scheduler[] newArray(int size) {
            return new Scheduler[size];
         }
      };

      @Override
      public int describeContents() {
         return 0;
      }

      /**
       * The boolean is written as an int because the reader uses readInt.
       */
      @Override
      public void writeToParcel(Parcel dest, int flags) {
         dest.writeInt(this.useCurrentLocation ? 1 : 0);
         dest.writeParcelable(this.place, flags);
         dest.writeInt(this.beginMode);
         dest.writeInt(this.beginTime);
         dest.writeInt(this.endMode);
         dest.writeInt(this.endTime);
         dest.writeInt(this.repeatDays);
         dest.writeInt(this.beginShift);
         dest.writeInt(this.endShift);
      }

      /**
       * Returns {begin, end} in seconds of day for today. A fixed time is used for mode 4, and
       * today's SolarDayCache entry at getLatLng() is used for modes 0 to 3. An edge is -1 when
       * its mode is unknown or the entry reports -1 for the needed event. For example, sunset at
       * 19:30 (70200) with endShift 1800 gives an end of 72000 (20:00).
       */
      public final int[] computeTimeRange()
      {
         boolean calculateSunTime, calculateTwilight;
         int beginTime, endTime;
         double longitude, latitude;
         long fixedTime;

         calculateSunTime = false;
         calculateTwilight = false;
         beginTime = -1;
         if (4 == this.beginMode) { // 4 means user time
            beginTime = this.beginTime;
         } else if (0 == this.beginMode || 1 == this.beginMode) {
            calculateSunTime = true;
         }
         else if (2 == this.beginMode || 3 == this.beginMode) {
            calculateTwilight = true;
         }
         endTime = -1;
         if (4 == this.endMode) {
            endTime = this.endTime;
         } else if (0 == this.endMode || 1 == endMode) {
            calculateSunTime = true;
         }
         else if (2 == this.endMode || 3 == this.endMode) {
            calculateTwilight = true;
         }
         if (calculateSunTime || calculateTwilight)
         {
            final LatLng latLng = this.getLatLng();
            fixedTime = System.currentTimeMillis();
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            final SolarDayCache.DayEntry dayEntry;
            // The cache lookup is synchronized on SolarDayCache.class.
            synchronized (SolarDayCache.class) {
               dayEntry = SolarDayCache.Holder.instance.getEntry(
                  latitude, longitude, fixedTime);
            }
            final Calendar cal = Calendar.getInstance();
            if (calculateSunTime)
            {
               // The first period is computed lazily on first use and then kept in the entry.
               if (!dayEntry.firstComputed) {
                  dayEntry.computeFirstPeriod();
               }
               final int riseTimeSec;
               if (-1 == dayEntry.firstStart) {
                  riseTimeSec = -1;
               }
               else
               {
                  if (!dayEntry.firstComputed) {
                     dayEntry.computeFirstPeriod();
                  }
                  // Converts the stored instant into seconds of day through cal.
                  riseTimeSec = TimeFormat.secondsOfDay(cal, dayEntry.firstStart);
               }
               if (!dayEntry.firstComputed) {
                  dayEntry.computeFirstPeriod();
               }
               final int setTimeSec;
               if (-1 == dayEntry.firstEnd) {
                  setTimeSec = -1;
               }
               else
               {
                  if (!dayEntry.firstComputed) {
                     dayEntry.computeFirstPeriod();
                  }
                  setTimeSec = TimeFormat.secondsOfDay(cal, dayEntry.firstEnd);
               }
               if (0 == this.beginMode) {
                  beginTime = riseTimeSec;
               } else if (1 == this.beginMode) {
                  beginTime = setTimeSec;
               }
               if (0 == this.endMode) {
                  endTime = riseTimeSec;
               } else if (1 == this.endMode) {
                  endTime = setTimeSec;
               }
            }
            if (calculateTwilight)
            {
               // The second period is computed lazily too, and only when a mode of 2 or 3 needs
               // it.
               if (!dayEntry.secondComputed) {
                  dayEntry.computeSecondPeriod();
               }
               final int beginTimeSec;
               if (-1 == dayEntry.secondStart) {
                  beginTimeSec = -1;
               }
               else
               {
                  if (!dayEntry.secondComputed) {
                     dayEntry.computeSecondPeriod();
                  }
                  beginTimeSec = TimeFormat.secondsOfDay(cal, dayEntry.secondStart);
               }
               if (!dayEntry.secondComputed) {
                  dayEntry.computeSecondPeriod();
               }
               int endTimeSec = -1;
               if (-1 != dayEntry.secondEnd)
               {
                  if (!dayEntry.secondComputed) {
                     dayEntry.computeSecondPeriod();
                  }
                  endTimeSec = TimeFormat.secondsOfDay(cal, dayEntry.secondEnd);
               }
               if (2 == this.beginMode) {
                  beginTime = beginTimeSec;
               } else if (3 == this.beginMode) {
                  beginTime = endTimeSec;
               }
               if (2 == this.endMode) {
                  endTime = beginTimeSec;
               } else if (3 == this.endMode) {
                  endTime = endTimeSec;
               }
            }
         }
         // <consider Shift>
         beginTime = -1 == beginTime ? -1 : beginTime - this.beginShift;
         endTime = -1 == endTime ? -1 : endTime + this.endShift;
         return new int[]{beginTime, endTime};
      }

      /**
       * Location priority: the cached current location if requested and available, then the stored
       * place, then defaultPlace().
       */
      public final LatLng getLatLng()
      {
         if (this.useCurrentLocation)
         {
            final Location location = LocationCache.findBestLocation();
            if (null != location) {
               return new LatLng(location.getLatitude(), location.getLongitude());
            }
         }
         final Place place = this.place;
         if (null != place) {
            return place.toLatLng();
         }
         return defaultPlace().toLatLng();
      }

      /**
       * Returns an empty string when no context or resources are available.
       */
      public final String getRepeatText(ContextWrapper context)
      {
         return null == context || null == context.getResources() ? ""
            : TimeSchedulerCond.Scheduler.formatDays(context, Calendar.getInstance(), AppLocale.getCurrentLocale(),
            this.repeatDays, false);
      }

      /**
       * Formats the raw fixed beginTime or endTime on today's date, whatever the current mode is.
       */
      public final String getTimeText(FragmentActivity activity, boolean beginOrEnd)
      {
         int time, hour, minute;

         time = beginOrEnd ? this.beginTime : this.endTime;
         hour = time / 3600;
         minute = TimeFormat.minutePart(time);
         final Calendar cal = Calendar.getInstance();
         cal.set(Calendar.HOUR_OF_DAY, hour);
         cal.set(Calendar.MINUTE, minute);
         cal.set(Calendar.SECOND, 0);
         return DateUtils.formatDateTime(activity, cal.getTimeInMillis(),
            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
      }

      /**
       * Joins the two edge texts with " - ". Sun-based edges appear as labels, and only mode 4
       * edges appear as clock times.
       */
      public final String getRangeText(ContextWrapper context, Calendar cal, Locale locale)
      {
         final DateFormat timeFormat;
         timeFormat = ColorUtilsHelper.getLocalizedTimeFormat(context, locale);
         return StringUtils.join(getEdgeText(context, timeFormat, cal, locale, true), " - ",
            getEdgeText(context, timeFormat, cal, locale, false));
      }

      /**
       * Mode 4 edges are formatted as times through formatTime, and sun modes are shown by name.
       * An unknown mode shows the not-specified string.
       */
      public final String getEdgeText(ContextWrapper context,
                                      DateFormat timeFormat,
                                      Calendar cal, Locale locale,
                                      boolean beginOrEnd)
      {
         final int mode;
         final String text;
         // user-defined time
         if ((beginOrEnd && 4 == this.beginMode) ||
            (!beginOrEnd && 4 == this.endMode))
         {
            return formatTime(context, timeFormat, cal, locale,
               this.beginTime, this.endTime, beginOrEnd);
         }
         mode = beginOrEnd ? this.beginMode : this.endMode;
         switch (mode)
         {
         case 0:
            text = context.getString(R.string.sunrise);
            break;
         case 1:
            text = context.getString(R.string.sunset);
            break;
         case 2:
            text = context.getString(R.string.dawn_begin);
            break;
         case 3:
            text = context.getString(R.string.dusk_end);
            break;
         default:
            text = context.getString(R.string.not_specified);
            break;
         }
         return text;
      }

      /**
       * Keys mirror Scheduler.fromJson. Returns null if a put fails.
       */
      public final JSONObject toJson()
      {
         final JSONObject json;

         try
         {
            json = new JSONObject();
            json.put("um", this.useCurrentLocation);
            json.put("pc", this.place.toJson());
            json.put("bo", this.beginMode);
            json.put("bt", this.beginTime);
            json.put("eo", this.endMode);
            json.put("et", this.endTime);
            json.put("rd", this.repeatDays);
            json.put("se", this.beginShift);
            json.put("el", this.endShift);
            return json;
         }
         catch (JSONException e){
            BaseApp.reportException("sunrise cond", e);
         }
         return null;
      }

      /**
       * A window is usable only when both edges resolve and differ, since equal edges give an
       * empty [begin, end) window in matches().
       */
      public final boolean hasValidRange()
      {
         final int beginEndTime[];
         final int beginSec, endSec;

         beginEndTime = this.computeTimeRange();
         beginSec = beginEndTime[0];
         endSec = beginEndTime[1];
         // an empty range is not valid
         return beginSec != endSec && beginSec != -1 && endSec != -1;
      }
   } // end class Scheduler
}
