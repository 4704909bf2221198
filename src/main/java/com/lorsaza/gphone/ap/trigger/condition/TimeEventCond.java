/*
 * Models a rule condition that holds while the clock falls inside any of a list of start/end
 * intervals, with an optional inversion. Intervals are loaded from JSON in one of two forms: a
 * single "bt"/"et" pair, or parallel "bt2"/"et2" arrays. toJson writes only the array form. The
 * intervals are shown as localized date-time text, and alarms are requested at every future start
 * and end time. matches() and getHint() scan the same list against the current time, and an empty
 * list makes the condition invalid and never matching.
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
import java.util.ArrayList;
import java.util.Date;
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

public final class TimeEventCond extends ConditionBase {
	/**
	 * Closed interval in epoch milliseconds; the two-argument constructor keeps startTime <=
	 * endTime.
	 */
	public static class Event implements Parcelable {
		public long startTime;
		public long endTime;
		public Event() {
			// Spans from now to now plus 1,800,000 ms; the clock is read twice, so the span can
			// exceed 30 minutes by a few milliseconds.
			this(System.currentTimeMillis(), (System.currentTimeMillis() + (30 * 60 * 1000)));
		}
		
		public Event(long _startTime, long _endTime) {
			// Swapped endpoints are reordered, e.g. Event(200, 100) stores start 100 and end 200.
			if (_startTime <= _endTime) {
				startTime = _startTime;
				endTime = _endTime;
			} else {
				startTime = _endTime;
				endTime = _startTime;
			}
		}
		
		public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
			public final Event createFromParcel(Parcel in) {
				// The default event's fields are overwritten with values read in the order
				// writeToParcel wrote them, start then end, without the constructor's reordering.
				final Event status = new Event();
				status.startTime = in.readLong();
				status.endTime = in.readLong();
				return status;
			}
			
			public final Event[] newArray(int size) {
				return new Event[size];
			}
		};
		
		@Override
		public final int describeContents() {
			return 0;
		}
		
		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(startTime);
			dest.writeLong(endTime);
		}
		
		/**
		 * Formats both endpoints with a medium date and a locale-aware time, reusing one Date
		 * object for start and then end.
		 */
		public final String formatText(ContextWrapper context) {
			final Locale locale = AppLocale.getCurrentLocale();
			final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
			final DateFormat timeFormat = ColorUtilsHelper.getLocalizedTimeFormat(context, locale);
			final Date date = new Date();
			date.setTime(startTime);

			final String part1 = dateFormat.format(date);
			final String part2 = timeFormat.format(date);
			
			date.setTime(endTime);
			final String part3 = dateFormat.format(date);
			final String part4 = timeFormat.format(date);
			
			// The builder holds start date, start time and end date; the end time is passed
			// separately with a space separator.
			return StringUtils.joinWith(
					new StringBuilder(part1).append(' ').append(part2)
						.append(" - ").append(part3)
					, " ", part4);
		}
	}
	
	/**
	 * Public and replaceable; fromJson swaps in a freshly built list.
	 */
	public ArrayList<Event> events = new ArrayList<>();
	/**
	 * Inverts the result of matches() only when at least one event exists.
	 */
	public boolean negated;
	
	public TimeEventCond() {
		this(new Event(), false);
	}
	
	public TimeEventCond(long bt, long et) {
		this(new Event(bt, et), false);
	}
	
	/**
	 * A null event leaves the list empty, which the fromJson failure paths rely on.
	 */
	public TimeEventCond(Event event, boolean _negated) {
		if (event != null) {
			events.add(event);
		}
		negated = _negated;
	}

	@Override
	public String getTypeTag() {
		return "tec";
	}

	@Override
	public String getTypeName() {
		return "TimeEvent";
	}

	@Override
	public String getSummary() {
		final CoreApp context = (CoreApp) BaseApp.getInstance();
		final int numEvents = events.size();
		if (numEvents == 0) {
			return context.getString(R.string.not_specified);
		} else {
			String text = events.get(0).formatText(context);
			if (numEvents > 1) {
				// An ellipsis tells the reader that more events exist beyond the first one shown.
				text += '\u2026';
			}
			return negated ? StringUtils.prefixWith("\u2297 ", text) : text;
		}
	}

	@Override
	public String getTitle() {
		return ((CoreApp) BaseApp.getInstance()).getString(R.string.cond_time_event);
	}

	@Override
	public void addPermissions(PermissionSet permissions) {
		// Exact-alarm permission is requested only when targetsAndroid12 reports true.
		if (DeviceInfoUtils.targetsAndroid12((CoreApp) BaseApp.getInstance())) {
			permissions.addPermission("android.permission.SCHEDULE_EXACT_ALARM");
		}
	}

	@Override
	public void bindView(EditRuleWnd owner, EditRuleWnd activity, View view, Profile profile) {
		Object tag;
		BtViewHolder holder;
		tag = view.getTag();
		// The holder is cached in the view tag so later binds of the same view reuse it.
		if (!(tag instanceof BtViewHolder)) {
			holder = new BtViewHolder(owner, activity, view);
			view.setTag(holder);
		} else {
			holder = (BtViewHolder)tag;
		}
		holder.bind(this, profile);
	}

	@Override
	public ConditionBase fromJson(JSONObject jobj) {
		// Null input yields the default 30-minute event starting now.
		if (jobj == null) {
			return new TimeEventCond();
		} else {
			// Single-pair form: a missing "et" throws and gives an empty condition; "un" is not
			// read on this path, so negation is false.
			if (jobj.has("bt")) {
				try {
					final long bt = jobj.getLong("bt");
					final long et = jobj.getLong("et");
					return new TimeEventCond(new Event(bt, et), false);
				} catch (JSONException e) {
					BaseApp.reportException("parse time event condition", e);
					return new TimeEventCond(null, false);
				}
			}
			final boolean negated = jobj.optBoolean("un", false);
			// Missing either array gives an empty, invalid condition but keeps the negation flag.
			if (!jobj.has("bt2") || !jobj.has("et2")) {
				return new TimeEventCond(null, negated);
			}
			try {
				final JSONArray bt2 = jobj.getJSONArray("bt2");
				final JSONArray et2 = jobj.getJSONArray("et2");
				final int size = bt2.length();
				// E.g. three start times and two end times throw, and the catch returns an empty
				// condition.
				if (size != et2.length()) {
					throw new JSONException("length is not legal");
				}
				final ArrayList<Event> events = new ArrayList<>(size);
				for (int i = 0; i < size; ++i) {
					// Each pair passes through the Event constructor, so reversed pairs are stored
					// in order.
					events.add(new Event(bt2.getLong(i), et2.getLong(i)));
				}
				final TimeEventCond addedCond = new TimeEventCond(null, negated);
				addedCond.events = events;
				return addedCond;
			} catch (JSONException e) {
				BaseApp.reportException("parse time event condition", e);
				return new TimeEventCond(null, negated);
			}
		}
	}

	@Override
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			json.put("t", "tec");
			final int numEvents = events.size();
			// An empty list writes no arrays, so fromJson reads it back as empty with the same
			// "un" flag.
			if (numEvents > 0) {
				final ArrayList<Long> bt2 = new ArrayList<>(), et2 = new ArrayList<>();
				for (int i = 0; i < numEvents; ++i) {
					Event event = events.get(i);
					bt2.add(event.startTime);
					et2.add(event.endTime);
				}
				json.put("bt2", new JSONArray(bt2));
				json.put("et2", new JSONArray(et2));
			}
			json.put("un", negated);
			return json;
		} catch (JSONException e) {
			BaseApp.reportException("time event cond", e);
			return null;
		}
	}

	@Override
	public void scheduleNextTrigger(RuleContext ruleCtx, PrefSnapshot snapshot) {
		// Without an id collection there is nowhere to record alarms, so nothing is scheduled.
		if (snapshot.setting02 == null) {
			return;
		}
		final CoreApp context = (CoreApp) BaseApp.getInstance();
		final AlarmScheduler2 scheduler = AlarmScheduler2.Holder.instance;
		final long now = System.currentTimeMillis();
		final int numEvents = events.size();
		for (int i = 0; i < numEvents; ++i) {
			final Event event = events.get(i);
			long id;
			if (event.startTime > now) {
				// only times still in the future are scheduled
				id = scheduler.findIdByTime(event.startTime);
				if (id == 0) {
					id = scheduler.setAlarm(context, event.startTime, true);
				}
				if (id != 0) {
					// Only nonzero ids, found or newly set, are added to the snapshot.
					snapshot.setting02.add(id);
				}
			}
			if (event.endTime > now) {
				// only times still in the future are scheduled
				id = scheduler.findIdByTime(event.endTime);
				if (id == 0) {
					id = scheduler.setAlarm(context, event.endTime, true);
				}
				if (id != 0) {
					snapshot.setting02.add(id);
				}
			}
		}
	}

	@Override
	public void describe(int prefixSpaces, BaseApp context, StringBuilder sb) {
		StringUtils.appendHeader(prefixSpaces, sb, ": ", getTypeName(), ", ");
		final int numEvents = events.size();
		if (numEvents > 0) {
			final ArrayList<String> texts = new ArrayList<>(numEvents);
			for (int i = 0; i < numEvents; ++i) {
				texts.add(events.get(i).formatText(context));
			}
			// ArrayList.toString renders the entries as "[a, b]".
			sb.append(texts.toString());
			sb.append('$').append('\n');
		} else {
			sb.append("not specified");
			sb.append('$').append('\n');
		}
		if (negated) {
			// The NOT marker goes on its own line after the interval line.
			sb.append("  NOT$\n");
		}
	}
	
	@Override
	public boolean isValid() {
		return events.size() != 0;
	}
	
	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public String getHint() {
		final int numEvents = events.size();
		if (numEvents == 0) {
			return null;
		}
		final long now = System.currentTimeMillis();
		// earliest end time among the events currently in progress
		long minTime = Long.MAX_VALUE;
		for (int i = 0; i < numEvents; ++i) {
			final Event event = events.get(i);
			// Both bounds are inclusive, matching the test in matches().
			if (now >= event.startTime && now <= event.endTime) {
				if (event.endTime < minTime) {
					minTime = event.endTime;
				}
			}
		}
		// No event covers the current time, so there is no hint.
		if (minTime == Long.MAX_VALUE) {
			return null;
		}
		final CoreApp context = (CoreApp) BaseApp.getInstance();
		// Shows only the abbreviated time of the earliest end among the active events.
		return DateUtils.formatDateTime(context, minTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
	}

	@Override
	public boolean matches() {
		boolean active = false;
		final int numEvents = events.size();
		final long now = System.currentTimeMillis();
		for (int i = 0; i < numEvents; ++i) {
			final Event event = events.get(i);
			if (now >= event.startTime && now <= event.endTime) {
				active = true;
				break;
			}
		}
		// An empty list is false even when negated; e.g. negated with 10:00-11:00 at 10:30 finds
		// an active event and returns false.
		return numEvents < 1 ? false : (negated ? !active : active);
	}
}
