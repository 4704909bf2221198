/*
 * Represents a rule condition that is true while the current time of day falls inside any of a
 * list of weekly time windows, and it can be negated. Each Scheduler holds a start and an end in
 * seconds since midnight, plus a weekday bitmask. A window whose start is later than its end runs
 * past midnight, and its early-morning part counts toward the day it began. matches checks the
 * windows against the current clock, and scheduleNextTrigger uses nextTriggerTime to register
 * alarms at each upcoming start and end so the rule is checked again then. toJson and fromJson
 * store the windows as three parallel arrays, and several helpers borrow a caller's Calendar as
 * scratch space and restore its time before returning.
 */
package com.lorsaza.gphone.ap.trigger.condition;

import android.content.ContextWrapper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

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
import unnamed.PermissionSet;
import unnamed.PrefSnapshot;
import unnamed.Profile;
import unnamed.RuleContext;
import unnamed.StringUtils;
import unnamed.TextFormatter;
import unnamed.TimeFormat;

public final class TimeSchedulerCond extends ConditionBase {

    /**
     * Windows are combined with OR by matches. An empty list makes isValid false, and matches is
     * then false even when inverted.
     */
    public ArrayList<Scheduler> schedulers;
    /**
     * Negates the combined result, but only when at least one window exists.
     */
    public boolean inverted;

    public TimeSchedulerCond() {
        this(new Scheduler(), false);
    }

    public TimeSchedulerCond(int startTime, int endTime, int daysMask) {
        this(new Scheduler(startTime, endTime, daysMask), false);
    }

    /**
     * A null scheduler leaves the list empty; fromJson relies on this to produce an invalid
     * condition after a parse failure.
     */
    public TimeSchedulerCond(Scheduler scheduler, boolean inverted) {
        schedulers = new ArrayList<Scheduler>();
        if (scheduler != null) {
            schedulers.add(scheduler);
        }
        this.inverted = inverted;
    }

    /**
     * Returns the epoch millis of the next start boundary (isStart true) or end boundary of s,
     * measured from the system clock rather than from cal's time. cal is used as scratch and its
     * time is restored before returning. Example: a window from 22:00 to 06:00 on Mondays only,
     * asked for the end at Monday 23:00. Because 23:00 is past 06:00, the date moves to Tuesday.
     * The day check then looks at Monday, since the range spans midnight. Monday is set, so
     * Tuesday 06:00 is returned.
     */
    public static long nextTriggerTime(Scheduler s, Calendar cal, boolean isStart) {
        final long origTime = cal.getTimeInMillis();
        cal.setTimeInMillis(System.currentTimeMillis());

        // Seconds are dropped here, so a boundary in the current minute counts as already reached
        // and is pushed to the next day. Example: at 08:00:30 with a start of 08:00, curSec equals
        // 28800, which is not less than the threshold, so tomorrow is used.
        final int curSec = TimeFormat.toSeconds(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
        final int thresholdSec = isStart ? s.startTime : s.endTime;
        // The hour is the whole-hours part of the threshold; seconds and millis are zeroed so the
        // result lands exactly on the minute.
        cal.set(Calendar.HOUR_OF_DAY, (thresholdSec / 3600));
        cal.set(Calendar.MINUTE, TimeFormat.minutePart(thresholdSec));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (curSec >= thresholdSec) {
            // alarm of today has finished, set it to next day
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }

        final int curDays = s.days;
        // With all seven bits set, every day qualifies, so the weekday search is skipped.
        if ((curDays & 0x7F) != 0x7F) {
            // the end of a range spanning midnight belongs to the previous day's schedule
            boolean preferPreviousDay = !isStart && s.spansMidnight();

            // Stepping back from Sunday wraps to Saturday, because Calendar numbers the weekdays 1
            // to 7.
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            if (preferPreviousDay) {
                dayOfWeek--;
                if (dayOfWeek < Calendar.SUNDAY)
                    dayOfWeek = Calendar.SATURDAY;
            }

            int daysDiff = 0;
            // Walks forward one day at a time until a weekday in the mask is found, wrapping from
            // Saturday to Sunday. daysDiff stops at six, so if no bit matches, the scan ends after
            // six steps and those six days are still added.
            while (!Scheduler.isDaySet(dayOfWeek, curDays)) {
                // check at most a week
                if (daysDiff < 6) {
                    daysDiff++;
                    dayOfWeek++;
                    if (dayOfWeek > Calendar.SATURDAY)
                        dayOfWeek = Calendar.SUNDAY;
                } else {
                    break;
                }
            }
            if (daysDiff > 0)
                cal.add(Calendar.DAY_OF_YEAR, daysDiff);
        }

        final long alarmTimeMillis = cal.getTimeInMillis();
        // Restores the caller's calendar so one instance can be reused across the loops in getHint
        // and scheduleNextTrigger.
        cal.setTimeInMillis(origTime);
        return alarmTimeMillis;
    }

    @Override
    public final String getTypeTag() {
        return "scd";
    }

    @Override
    public final String getTypeName() {
        return "Scheduler";
    }

    @Override
    public final boolean isValid() {
        return schedulers.size() != 0;
    }

    @Override
    public final String getTitle() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        return app.getString(R.string.cond_scheduler);
    }

    /**
     * Shows only the first window's time range and weekday text. An ellipsis is added when more
     * windows exist, and a ⊗ prefix when the condition is inverted.
     */
    @Override
    public final String getSummary() {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final int total = schedulers.size();
        if (total == 0) {
            return app.getString(R.string.not_specified);
        } else {
            final Locale locale = AppLocale.getCurrentLocale();
            final Calendar cal = Calendar.getInstance();
            final Scheduler s = schedulers.get(0);
            final String range = s.formatRange(app, cal, locale) + ", " + s.getDaysText(app) + (total > 1 ? "…" : "");
            return inverted ? ("⊗ " + range) : range;
        }
    }

    /**
     * Reports the soonest upcoming end boundary across all windows as a short localized time, or
     * null when there are no windows.
     */
    @Override
    public final String getHint() {
        final ArrayList<Scheduler> copy = schedulers;
        final int size = copy.size();
        if (size == 0) {
            return null;
        }
        final Calendar cal = Calendar.getInstance();
        long earliest = Long.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            final long endTimeMillis = nextTriggerTime(copy.get(i), cal, false);
            if (endTimeMillis < earliest) {
                earliest = endTimeMillis;
            }
        }
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        return DateUtils.formatDateTime(app, earliest, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
    }

    /**
     * Writes the windows as three arrays, bdt2, edt2 and days2, read together by index. With no
     * windows the arrays are left out and only the type tag and the un flag are stored. Returns
     * null if the JSON library throws.
     */
    @Override
    public final JSONObject toJson() {
        final ArrayList<Scheduler> copy = schedulers;
        try {
            final JSONObject jo = new JSONObject();
            jo.put("t", "scd");
        	final int size = copy.size();
        	if (size > 0) {
                final ArrayList<Integer> startTimes = new ArrayList<Integer>();
                final ArrayList<Integer> endTimes = new ArrayList<Integer>();
                final ArrayList<Integer> daysList = new ArrayList<Integer>();
                for (int i = 0; i < size; i++) {
                	final Scheduler s = copy.get(i);
                	startTimes.add(s.startTime);
                	endTimes.add(s.endTime);
                	daysList.add(s.days);
                }
                jo.put("bdt2", new JSONArray(startTimes));
                jo.put("edt2", new JSONArray(endTimes));
                jo.put("days2", new JSONArray(daysList));
        	}
            jo.put("un", inverted);
            return jo;
        } catch (JSONException ex) {
        	BaseApp.reportException("time scheduler cond", ex);
        	return null;
        }
    }

    /**
     * Accepts two layouts: the single-window keys bdt, edt and day, or the parallel arrays bdt2,
     * edt2 and days2 with the flag un. A null object yields the default window. Any parse failure
     * is reported and yields a condition with no windows, which isValid rejects.
     */
    @Override
    public final ConditionBase fromJson(JSONObject jsonObject) {
       if (jsonObject == null) {
            return new TimeSchedulerCond();
        } else {
            // The single-window layout carries no inverted flag, so conditions read this way are
            // never inverted.
            final boolean compatMode = jsonObject.has("bdt");
            if (compatMode) {
                try {
                    final int startTime = jsonObject.getInt("bdt");
                    final int endTime = jsonObject.getInt("edt");
                    final int daysMask = jsonObject.getInt("day");
                    return new TimeSchedulerCond(startTime, endTime, daysMask);
                } catch (JSONException ex) {
                    BaseApp.reportException("parse scheduler condition", ex);
                    return new TimeSchedulerCond(null, false);
                }
            } else {
                final boolean inverted = jsonObject.optBoolean("un", false);
                // All three arrays are required. If one is missing, the result is an empty
                // condition and no error is reported.
                if (jsonObject.has("bdt2") && jsonObject.has("edt2")
                    && jsonObject.has("days2")) {
                    try {
                        final JSONArray startTimes = jsonObject.getJSONArray("bdt2");
                        final JSONArray endTimes = jsonObject.getJSONArray("edt2");
                        final JSONArray daysList = jsonObject.getJSONArray("days2");
                        final int size = startTimes.length();
                        // Arrays of unequal length cannot be paired by index, so the whole set is
                        // rejected through the catch below.
                        if (size == endTimes.length() && size == daysList.length()) {
                            final ArrayList<Scheduler> schedulers = new ArrayList<Scheduler>(size);
                            for (int i = 0; i < size; i++) {
                                // Goes through the Scheduler constructor, so a stored window with
                                // equal start and end is widened to one minute.
                                final Scheduler s = new Scheduler(startTimes.getInt(i), endTimes.getInt(i), daysList.getInt(i));
                                schedulers.add(s);
                            }
                            final TimeSchedulerCond sc = new TimeSchedulerCond();
                            sc.schedulers = schedulers;
                            sc.inverted = inverted;
                            return sc;
                        } else {
                            throw new JSONException("length is not legal");
                        }
                    } catch (JSONException ex) {
                        BaseApp.reportException("parse scheduler condition", ex);
                        return new TimeSchedulerCond(null, inverted);
                    }
                } else {
                    return new TimeSchedulerCond(null, inverted);
                }
            }
        }
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    /**
     * Alarm ids are collected into mine.setting02; when that list is null, nothing is scheduled.
     */
    @Override
    public final void scheduleNextTrigger(RuleContext ruleContext, PrefSnapshot mine) {
        // register an alarm at each start and end time so the rule gets re-evaluated then
        if (mine.setting02 == null) {
            return;
        }
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        final AlarmScheduler2 as = AlarmScheduler2.Holder.instance;
        final Calendar cal = Calendar.getInstance();
        final ArrayList<Scheduler> copy = schedulers;
        final int size = copy.size();
        for (int i = 0; i < size; i++) {
            final Scheduler s = copy.get(i);
            final long startTimeMillis = nextTriggerTime(s, cal, true);
            // An alarm already registered for the same instant is reused rather than duplicated,
            // and 0 from findIdByTime is taken to mean there is none. An id of 0 from setAlarm is
            // not recorded.
            long alarmId = as.findIdByTime(startTimeMillis);
            if (alarmId == 0) {
                alarmId = as.setAlarm(app, startTimeMillis, true);
            }
            if (alarmId != 0) {
                mine.setting02.add(alarmId);
            }
            // Reusing cal works because nextTriggerTime resets it to the current time and restores
            // it afterwards.
            final long endTimeMillis = nextTriggerTime(s, cal, false);
            alarmId = as.findIdByTime(endTimeMillis);
            if (alarmId == 0) {
                alarmId = as.setAlarm(app, endTimeMillis, true);
            }
            if (alarmId != 0) {
                mine.setting02.add(alarmId);
            }
        }
    }

    /**
     * Unlike nextTriggerTime, this includes seconds, and windows are half-open: the start is
     * inclusive and the end exclusive. Example for 22:00 to 06:00 on Fridays: Friday 23:00 matches
     * through the start branch, and Saturday 05:00 matches through the end branch because the
     * Friday bit is checked.
     */
    @Override
    public final boolean matches() {
        final Calendar cal = Calendar.getInstance();
        final int curSec = TimeFormat.toSeconds(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        boolean originalMatch = false;
        final ArrayList<Scheduler> copy = schedulers;
        final int size = copy.size();
        for (int i = 0; i < size; i++) {
            final Scheduler s = copy.get(i);
            boolean match = false;
            // A midnight-spanning window is split into an evening part, checked against today's
            // weekday, and a morning part, checked against yesterday's weekday.
            if (s.spansMidnight()) {
                if (curSec >= s.startTime) {
                    if (Scheduler.matchesDay(s, cal, true)) {
                        match = true;
                    }
                } else if (curSec < s.endTime) {
                    if (Scheduler.matchesDay(s, cal, false)) {
                        match = true;
                    }
                }
            } else {
                if (curSec >= s.startTime && curSec < s.endTime) {
                    if (Scheduler.matchesDay(s, cal, true)) {
                        match = true;
                    }
                }
            }
            if (match) {
            	originalMatch = true;
                break;
            }
        }
        // An empty list stays false even when inverted, so a condition without windows never
        // matches.
        if (size >= 1 && inverted) {
        	originalMatch = !originalMatch;
        }
        return originalMatch;
    }

    /**
     * Appends a plain-text dump in the US locale regardless of the app language. Each entry line
     * ends with $ and a newline, and inversion adds a separate NOT line.
     */
    @Override
    public final void describe(int level, BaseApp app, StringBuilder buf) {
        StringUtils.appendHeader(level, buf, ": ", "Scheduler", ", ");
        final ArrayList<Scheduler> copy = schedulers;
        final int size = copy.size();
        if (size > 0) {
        	final Calendar cal = Calendar.getInstance();
            ArrayList<String> list = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
            	final Scheduler s = copy.get(i);
            	list.add(s.formatRange(app, cal, Locale.US) + ", repeat on " + Scheduler.formatDays(app, cal, Locale.US, s.days, true));
            }
            buf.append(list.toString());
            buf.append("$\n");
        } else {
            buf.append("not specified");
            buf.append("$\n");
        }
        if (inverted) {
            buf.append("  NOT");
            buf.append("$\n");
        }
    }

    /**
     * Reuses the BtViewHolder kept in the view's tag, creating and storing one only when the tag
     * holds none, then passes it this condition and the profile.
     */
    @Override
    public final void bindView(EditRuleWnd editor, EditRuleWnd owner, View view, Profile profile) {
        Object tag = view.getTag();
        if (!(tag instanceof BtViewHolder)) {
            tag = new BtViewHolder(editor, owner, view);
            view.setTag(tag);
        }
        ((BtViewHolder) tag).setDraw(this, profile);
    }

    /**
     * Adds the SCHEDULE_EXACT_ALARM permission only when DeviceInfoUtils.targetsAndroid12 returns
     * true for the app.
     */
    @Override
    public final void addPermissions(PermissionSet permSet) {
        final CoreApp app = (CoreApp) BaseApp.getInstance();
        if (DeviceInfoUtils.targetsAndroid12(app)) {
            permSet.addPermission("android.permission.SCHEDULE_EXACT_ALARM");
        }
    }

    /**
     * Holds a single weekly window; a startTime greater than endTime means the window ends on the
     * following day. It is written to a Parcel as three ints in a fixed order.
     */
    public static final class Scheduler implements Parcelable {

        /**
         * Start time in seconds since midnight
         */
        public int startTime;

        /**
         * End time in seconds since midnight
         */
        public int endTime;

        /**
         * Bitfield with
         * 0x01 = sunday
         * 0x02 = monday
         * 0x04 = tuesday
         * 0x08 = wednesday
         * 0x10 = thursday
         * 0x20 = friday
         * 0x40 = saturday
         */
        public int days;

        /**
         * Example: a start and end both at 08:00 (28800) becomes 08:00 to 08:01 (28860), giving a
         * one-minute window instead of an empty one.
         */
        public Scheduler(int startTime, int endTime, int daysMask) {
            if (startTime == endTime) {
                // if start time and end time is the same, end time is assumed to be exactly one minute after
                // start time
                endTime += 60;
            }
            this.startTime = startTime;
            this.endTime = endTime;
            this.days = daysMask;
        }

        public Scheduler() {
            // Defaults to 08:00 to 18:00 on all seven days.
            this(TimeFormat.toSeconds(8, 0, 0), TimeFormat.toSeconds(18, 0, 0), 0x7F);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(startTime);
            dest.writeInt(endTime);
            dest.writeInt(days);
        }

        public static final Creator<Scheduler> CREATOR = new Creator<Scheduler>() {
            // Starts from the default window and overwrites all three fields in the order
            // writeToParcel wrote them, so the equal-time widening is not applied again.
            public Scheduler createFromParcel(Parcel p) {
                Scheduler s = new Scheduler();
                s.startTime = p.readInt();
                s.endTime = p.readInt();
                s.days = p.readInt();
                return s;
            }

            public Scheduler[] newArray(int size) {
                return new Scheduler[size];
            }
        };

        /**
         * Formats the start or the end as a time of day by setting cal's hour and minute and
         * passing the result to df, then restores cal. The end of a midnight-spanning window gets
         * the localized next-day label appended, decapitalized for the given locale.
         */
        public final String formatTime(ContextWrapper ctx, DateFormat df, Calendar cal, Locale locale, boolean isStart) {
            Object value;
            final long origTime = cal.getTimeInMillis();
            final int targetSec = isStart ? startTime : endTime;
            cal.set(Calendar.HOUR_OF_DAY, (targetSec / 3600));
            cal.set(Calendar.MINUTE, TimeFormat.minutePart(targetSec));
            cal.set(Calendar.SECOND, 0);
            value = df.format(cal.getTimeInMillis());
            cal.setTimeInMillis(origTime);
            if (isStart) {
                return (String) value;
            } else {
                if (spansMidnight()) {
                    return StringUtils.joinParts((String) value, " ", TextFormatter.decapitalize(ctx.getString(R.string.next_day), locale));
                } else {
                    return (String) value;
                }
            }
        }

        public final boolean spansMidnight() {
            return startTime > endTime;
        }

        /**
         * One localized time format is used for both ends, joined with a dash.
         */
        public final String formatRange(ContextWrapper ctx, Calendar cal, Locale locale) {
            final DateFormat df = ColorUtilsHelper.getLocalizedTimeFormat(ctx, locale);
            return StringUtils.joinParts(formatTime(ctx, df, cal, locale, true), " - ", formatTime(ctx, df, cal, locale, false));
        }

        /**
         * Returns the every-day label when all seven bits are set, decapitalized only when
         * includeEveryDay is true. Otherwise it returns a comma-separated list of abbreviated
         * weekday names in Sunday-to-Saturday order; for example, mask 0x22 gives the names for
         * Monday and Friday. Each name is produced by pointing cal's DAY_OF_WEEK at that day, and
         * cal's time is restored afterwards.
         */
        public static String formatDays(ContextWrapper ctx, Calendar cal, Locale locale, int daysMask, boolean includeEveryDay) {
            final long origTime = cal.getTimeInMillis();
            if ((daysMask & 0x7F) == 0x7F) {
                return (includeEveryDay) ? TextFormatter.decapitalize(ctx.getString(R.string.every_day), locale) : ctx.getString(R.string.every_day);
            } else {
                final StringBuilder buf = new StringBuilder();
                final int[] dayMasks = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40 };
                final int[] dayTabs = { Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY };
                final DateFormat df = new SimpleDateFormat("EEE", locale);
                for (int i = 0; i < 7; i++) {
                    if ((daysMask & dayMasks[i]) == dayMasks[i]) {
                        if (buf.length() > 0) {
                            buf.append(", ");
                        }
                        cal.set(Calendar.DAY_OF_WEEK, dayTabs[i]);
                        buf.append(df.format(cal.getTime()));
                    }
                }
                cal.setTimeInMillis(origTime);
                return buf.toString();
            }
        }

        /**
         * Maps a Calendar weekday constant to its bit in the mask; any other value reports false.
         */
        public static boolean isDaySet(int dayOfWeek, int daysMask) {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    return (daysMask & 0x01) != 0;
                case Calendar.MONDAY:
                    return (daysMask & 0x02) != 0;
                case Calendar.TUESDAY:
                    return (daysMask & 0x04) != 0;
                case Calendar.WEDNESDAY:
                    return (daysMask & 0x08) != 0;
                case Calendar.THURSDAY:
                    return (daysMask & 0x10) != 0;
                case Calendar.FRIDAY:
                    return (daysMask & 0x20) != 0;
                case Calendar.SATURDAY:
                    return (daysMask & 0x40) != 0;
                default:
                    return false;
            }
        }

        /**
         * For the morning part of a midnight-spanning window (isStart false), the previous day's
         * bit decides, because that part belongs to the window that began the evening before. cal
         * is stepped back one day and then restored; in all other cases cal is not touched.
         */
        public static boolean matchesDay(Scheduler s, Calendar cal, boolean isStart) {
            final boolean preferPreviousDay = !isStart && s.spansMidnight();
            final long origTime = preferPreviousDay ? cal.getTimeInMillis() : 0;
            if (preferPreviousDay) {
                cal.add(Calendar.DAY_OF_YEAR, -1);
            }
            final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            if (origTime != 0) {
                cal.setTimeInMillis(origTime);
            }
            return Scheduler.isDaySet(dayOfWeek, s.days);
        }

        /**
         * Returns an empty string when there is no context or no resources. Otherwise it formats
         * days in the current app locale and leaves the every-day label capitalized.
         */
        public final String getDaysText(ContextWrapper ctx) {
            if (ctx == null || ctx.getResources() == null) {
                return "";
            } else {
            	final Locale locale = AppLocale.getCurrentLocale();
                return formatDays(ctx, Calendar.getInstance(), locale, days, false);
            }
        }
    }
}
