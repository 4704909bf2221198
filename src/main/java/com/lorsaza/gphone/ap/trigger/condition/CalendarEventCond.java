/*
 * Decides whether a calendar event is in progress or close to starting, as a rule condition, and
 * schedules the next time the rule must be checked again. Each CalendarEventCond holds a list of
 * CalEvent filters that are read from JSON or a Parcel and written back the same way. matches()
 * queries calendar instances in a time window for each filter and tests each instance's text and
 * emails against the filter's keyword pattern. addToCache() collects calendar ids and offset pairs
 * into a shared RuleContext, and scheduleNextTrigger() later reads them to set one alarm at the
 * nearest future event boundary.
 */
package com.lorsaza.gphone.ap.trigger.condition;

import android.Manifest;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Pair;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseApp;
import unnamed.BtViewHolder;
import unnamed.CalendarIndex;
import unnamed.CalendarQueries;
import unnamed.AlarmScheduler2;
import unnamed.AppLocale;
import unnamed.AppLog;
import unnamed.ConditionBase;
import unnamed.DeviceInfoUtils;
import unnamed.DeviceUtils2;
import unnamed.PermissionSet;
import unnamed.PermissionUtils;
import unnamed.PrefSnapshot;
import unnamed.Profile;
import unnamed.RuleContext;
import unnamed.StringUtils;
import unnamed.TextFormatter;
import unnamed.TimeFormat;

/**
 * A rule condition made of several calendar-event filters, combined so that the condition holds
 * when any one filter fits, optionally inverted as a whole.
 */
public final class CalendarEventCond extends ConditionBase {
	/**
	 * Inverts the combined result of all filters; stored under the JSON key "un" next to "ces".
	 */
	public boolean negate;
	/**
	 * The filters checked in order by matches(); the no-argument constructor seeds it with one
	 * default filter, while the int constructor leaves it null until a caller assigns it.
	 */
	public ArrayList<CalEvent> events;

	public CalendarEventCond() {
		final CalEvent calEvent = new CalEvent();
		events = new ArrayList<>();
		events.add(calEvent);
		negate = false;
	}

	// Creates a condition without a default event; fields are filled in by the caller
	public CalendarEventCond(int ignored) {}

	/**
	 * Reads two layouts. An object with a "ces" array holds one filter per element plus the "un"
	 * flag. Any other object is parsed as a single filter, and negate stays false.
	 */
	@Override
	public ConditionBase fromJson(JSONObject json) {
		if (json == null)
			return new CalendarEventCond();
		final ArrayList<CalEvent> ces = new ArrayList<>();
		boolean negate = false;
		if (!json.has("ces")) {
			final CalEvent ce = CalEvent.fromJson(json);
			ces.add(ce);
		} else {
			// "un" is only read in the array layout, so a single-filter object never sets the
			// overall negation.
			negate = json.optBoolean("un", false);
			// If one array element is malformed, the exception ends the loop, and the filters
			// parsed before it are kept.
			try {
				final JSONArray cesj = json.getJSONArray("ces");
				for (int i = 0, size = cesj.length(); i < size; ++i) {
					final CalEvent ce = CalEvent.fromJson(cesj.getJSONObject(i));
					ces.add(ce);
				}
			} catch(JSONException e) {
				BaseApp.reportException("parse calendar event condition", e);
			}
		}
		final CalendarEventCond cond = new CalendarEventCond(0);
		cond.events = ces;
		cond.negate = negate;
		return cond;
	}

	@Override
	public void addPermissions(PermissionSet perm) {
		// Calendar reads are always required; exact-alarm permission is added only when
		// targetsAndroid12 reports true, because scheduleNextTrigger sets alarms.
		perm.addPermission(Manifest.permission.READ_CALENDAR);
		final CoreApp core = (CoreApp)BaseApp.getInstance();
		if (DeviceInfoUtils.targetsAndroid12(core)) {
			perm.addPermission(Manifest.permission.SCHEDULE_EXACT_ALARM);
		}
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	/**
	 * Writes the "t" type tag, the "ces" array and "un", which is the array layout that fromJson
	 * reads back. A filter whose own toJson returns null is left out of the array.
	 */
	@Override
	public JSONObject toJson() {
		try {
			final JSONObject json = new JSONObject();
			json.put("t", getTypeTag());
			final JSONArray cesj = new JSONArray();
			for (CalEvent ce : events) {
				final JSONObject cej = ce.toJson();
				if (cej != null) {
					cesj.put(cej);
				}
			}
			json.put("ces", cesj);
			json.put("un", negate);
			return json;
		} catch (JSONException e) {
			BaseApp.reportException("calendar cond", e);
			return null;
		}
	}

	/**
	 * Appends a multi-line text dump of every filter, with each line ending in "$\n". It lists
	 * calendars by display name, the keyword fields, the availability and access filters when
	 * their flag bits are set, and the offsets.
	 */
	@Override
	public void describe(int lang, BaseApp app, StringBuilder out) {
		StringUtils.appendLabel(lang, out, ": ", "CalendarEvent", ", ");
		if (events.size() == 0) {
			out.append("not specified$\n");
			return;
		}
		out.append(events.size()).append(" CalEvents$\n");
		if (negate) {
			out.append("  NOT$\n");
		}
		int i = 0;
		for (CalEvent ce : events) {
			++i;
			String desc = "not specified";
			if (ce.calendarIds != null) {
				if (ce.anyEvents) {
					desc = "any events";
				} else if (ce.keywords != null) {
					desc = ce.keywords.toString();
				}
			}
			final StringBuilder sb = new StringBuilder();
			out.append('#').append(i).append(" CalEvent, ");
			out.append(desc).append("$\n");
			out.append("  calendars:");
			if (ce.calendarIds == null) {
				out.append(" not specified$\n");
			} else {
				// Calendar names are found by scanning every calendar row and keeping those whose
				// id (column 0) is in calendarIds; column 3 is the display name, and a null name
				// prints as empty.
				final Cursor cr = CalendarQueries.queryCalendars(app);
				if (cr != null) {
					do {
						final long calId = cr.getLong(0);
						cr.getInt(1);
						cr.getString(2);
						String disp_name = cr.getString(3);
						cr.getString(4);
						cr.getString(5);
						if (disp_name == null) {
							disp_name = "";
						}
						if (ce.calendarIds.indexOf(calId) < 0) {
							continue;
						}
						if (sb.length() > 0) {
							sb.append(",");
						}
						sb.append(disp_name).append("(#").append(calId).append(')');
					} while (cr.moveToNext());
					cr.close();
				}
				out.append(sb).append("$\n");
			}
			out.append("  inc all day evt:").append(ce.includeAllDay).append("$\n");
			// keywordFlags is a bit set: 1 title, 2 description, 4 location, 32 organizer email,
			// 64 guest emails; for example, 5 prints "title loc ".
			if (!ce.anyEvents && ce.keywords != null) {
				out.append("  kw:").append(ce.keywords);
				sb.setLength(0);
				if (1 == (ce.keywordFlags & 1)) {
					sb.append("title ");
				}
				if (2 == (ce.keywordFlags & 2)) {
					sb.append("desc ");
				}
				if (4 == (ce.keywordFlags & 4)) {
					sb.append("loc ");
				}
				if (32 == (ce.keywordFlags & 32)) {
					sb.append("org_email ");
				}
				if (64 == (ce.keywordFlags & 64)) {
					sb.append("guests_email ");
				}
				out.append("  kw flag:").append(sb).append("$\n");
			}
			// Bit 8 turns on the availability filter, and bit 16 the access-level filter; a value
			// of 0 in either field prints "ignore".
			if (8 == (ce.keywordFlags & 8)) {
				sb.setLength(0);
				if (ce.availability == 0) {
					sb.append("ignore");
				} else {
					if (0 != (ce.availability & 1)) {
						sb.append("busy ");
					}
					if (0 != (ce.availability & 2)) {
						sb.append("free ");
					}
					if (0 != (ce.availability & 4)) {
						sb.append("tentative ");
					}
				}
				out.append("  availability:").append(sb).append("$\n");
			}
			if (16 == (ce.keywordFlags & 16)) {
				sb.setLength(0);
				if (ce.accessLevel == 0) {
					sb.append("ignore");
				} else {
					if (0 != (ce.accessLevel & 1)) {
						sb.append("default ");
					}
					if (0 != (ce.accessLevel & 2)) {
						sb.append("public ");
					}
					if (0 != (ce.accessLevel & 4)) {
						sb.append("private ");
					}
				}
				out.append("  access level:").append(sb).append("$\n");
			}
			if (ce.startEarlier != 0) {
				out.append("  start earlier:").append(TimeFormat.formatDuration(app,
						ce.startEarlier, 2, Integer.MAX_VALUE)).append("$\n");
			}
			if (ce.endLater != 0) {
				out.append("  end later:").append(TimeFormat.formatDuration(app,
						ce.endLater, 2, Integer.MAX_VALUE)).append("$\n");
			}
			if (ce.negated) {
				out.append("  NOT$\n");
			}
		}
	}

	/**
	 * Valid only with at least one filter, and each filter needs calendars plus either anyEvents
	 * or a keyword list; for example, calendars [3] with anyEvents false and no keywords make the
	 * whole condition invalid.
	 */
	@Override
	public boolean isValid() {
		if (events.size() == 0) {
			return false;
		}
		for (CalEvent ce : events) {
			if (ce.calendarIds == null || !ce.anyEvents
					&& ce.keywords == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Evaluates filters in order and stops at the first one whose result, after its own negated
	 * flag, is true; the overall negate is then applied. With an empty list, the result is false
	 * even when negate is set.
	 */
	@Override
	public boolean matches() {
		boolean fit = false;
		for (CalEvent ce : events) {
			// fit is reset per filter, so only the last filter evaluated decides the result when
			// none fits.
			fit = false;
			final CoreApp core = (CoreApp)BaseApp.getInstance();
			if (!ce.anyEvents && ce.keywords == null
					|| ce.calendarIds == null) {
				fit = false;
			} else {
				// The window is widened on both sides in milliseconds: with startEarlier 600000,
				// an event starting within the next ten minutes already counts, and with endLater
				// 300000, one that ended up to five minutes ago still counts.
				final long current = System.currentTimeMillis();
				final long beginTime = current - ce.endLater;
				final long endTime = current + ce.startEarlier;
				// Availability and access level are passed only when their flag bits (8 and 16)
				// are set; otherwise 0 is passed for them.
				final Cursor cr = CalendarQueries.queryInstances(core, ce.calendarIds, ce.includeAllDay,
						(8 == (ce.keywordFlags & 8)) ? ce.availability : 0,
						(16 == (ce.keywordFlags & 16)) ? ce.accessLevel : 0,
						beginTime, endTime);
				if (cr != null) {
					// Without anyEvents, rows are scanned only when a compiled pattern exists; if
					// the loop is skipped, fit stays false and the filter's own negation can still
					// turn it true.
					if (ce.anyEvents || ce.keywords != null && ce.keywordPattern != null) {
						do {
							cr.getLong(0);
							boolean allDayEvent = false;
							if (cr.getInt(1) != 0) {allDayEvent = true;}
							final long begin = cr.getLong(2);
							final long end = cr.getLong(3);
							final String title = cr.getString(4);
							final String desc = cr.getString(5);
							final String loc = cr.getString(6);
							cr.getInt(7);
							cr.getInt(8);
							cr.getLong(9);
							final String organizerEmail = cr.getString(10);
							ArrayList<CalendarQueries.AttendeeEmail> attendees = null;
							// Column 11 marks events that have attendees; their emails are loaded
							// only then. The load needs calendar permission, and an empty cursor
							// or any query exception leaves attendees null.
							if (cr.getInt(11) != 0) {
								final long eventId = cr.getLong(0);
								final ArrayList<CalendarQueries.AttendeeEmail> emails = new ArrayList<>();
								Cursor acr;
								if (PermissionUtils.allGranted(core, Manifest.permission.READ_CALENDAR)) {
									try {
										acr = CalendarContract.Attendees.query(core.getContentResolver(), eventId,
												CalendarQueries.AttendeeEmail.PROJECTION);
										if (acr != null && !acr.moveToFirst()) {
											acr.close();
											acr = null;
										}
									} catch (Exception e) {
										acr = null;
									}
								} else {
									acr = null;
								}
								if (acr != null) {
									do {
										final CalendarQueries.AttendeeEmail attendee = new CalendarQueries.AttendeeEmail();
										attendee.email = acr.getString(0);
										emails.add(attendee);
									} while (acr.moveToNext());
									acr.close();
								}
								if (emails.size() != 0) {
									attendees = emails;
								}
							}
							// When all-day events are excluded, a timed event lasting exactly 24
							// hours (86400000 ms) that starts at local midnight is also skipped,
							// since it covers a whole day like an all-day event.
							if (!ce.includeAllDay) {
								if (allDayEvent) {
									continue;
								}
								if (end - begin == 86400000L) {
									final Calendar calLocal = Calendar.getInstance();
									calLocal.setTimeInMillis(begin);
									// [begin, end) ignore any event that out of current day
									if (calLocal.get(Calendar.HOUR_OF_DAY) == 0
											&& calLocal.get(Calendar.MINUTE) == 0
											&& calLocal.get(Calendar.SECOND) == 0
											&& calLocal.get(Calendar.MILLISECOND) == 0) {
										continue;
									}
								}
							}
							// anyEvents accepts the first instance that survives the all-day
							// filter, without looking at any text.
							if (ce.anyEvents) {
								fit = true;
								break;
							}
							if (ce.keywords == null || ce.keywordPattern == null) {
								continue;
							}
							// Each enabled field is tested on its own with find(), so a keyword
							// anywhere in the title, description or location is enough; for
							// example, with flags 3, a match in the description alone sets fit.
							if (1 == (ce.keywordFlags & 1)
									&& !TextUtils.isEmpty(title)
									&& ce.keywordPattern.matcher(title).find()) {
								fit = true;
							}
							if (2 == (ce.keywordFlags & 2)
									&& !TextUtils.isEmpty(desc)
									&& ce.keywordPattern.matcher(desc).find()) {
								fit = true;
							}
							if (4 == (ce.keywordFlags & 4)
									&& !TextUtils.isEmpty(loc)
									&& ce.keywordPattern.matcher(loc).find()) {
								fit = true;
							}
							// Email checks use the same pattern: bit 32 tests the organizer
							// address, and bit 64 stops at the first guest address that matches.
							if (32 == (ce.keywordFlags & 32)
									|| 64 == (ce.keywordFlags & 64)) {
								if (32 == (ce.keywordFlags & 32)
										&& !TextUtils.isEmpty(organizerEmail)
										&& ce.keywordPattern.matcher(organizerEmail).find()) {
									fit = true;
								}
								if (64 == (ce.keywordFlags & 64)
										&& attendees != null) {
									for (CalendarQueries.AttendeeEmail ns : attendees) {
										if (!TextUtils.isEmpty(ns.email)
												&& ce.keywordPattern.matcher(ns.email).find()) {
											fit = true;
											break;
										}
									}
								}
							}
							if (fit) {
								break;
							}
						} while (cr.moveToNext());
					}
					cr.close();
				}
				// The per-filter negation flips the result after the scan, so a negated filter
				// whose query returned no cursor counts as fitting.
				if (ce.negated) {
					fit = !fit;
				}
			}
			if (fit) {
				break;
			}
		}
		// An empty list returns the raw false, so the overall negation cannot make a condition
		// with no filters true.
		if (events.size() < 1) {
			return fit;
		} else {
			return negate ? !fit : fit;
		}
	}

	@Override
	public String getTypeTag() {
		return "cde";
	}

	@Override
	public String getTypeName() {
		return "CalendarEvent";
	}

	/**
	 * Sets one alarm for the earliest future moment when any cached event window starts or ends,
	 * from data gathered by addToCache across rules. The loop does the work for at most one filter
	 * and then breaks, so the number of filters only affects setting18.
	 */
	@Override
	public void scheduleNextTrigger(RuleContext ctx, PrefSnapshot pref) {
		for (final CalEvent ce : events) {
			pref.setting18 = true;
			// Work is done only while setting33Value holds Long.MAX_VALUE and the cache built by
			// addToCache is non-empty. setting18 is still set for each event.
			if (pref.setting33Value == null || pref.setting33Value != Long.MAX_VALUE
					|| ctx.calendarMap == null || ctx.calendarMap.isEmpty()
					|| ctx.offsetSet == null || ctx.offsetSet.isEmpty()) {
				continue;
			}
			// The calendars and offsets come from the shared context rather than this filter, so
			// one query covers every calendar-event rule that was cached.
			final ArrayList<Long> calendars = new ArrayList<>(ctx.calendarMap.keySet());
			int maxStartEarlier = 0;
			int maxEndLater = 0;
			// Taking the largest offsets makes the query window wide enough for every cached pair;
			// for example, pairs (600000, 0) and (0, 300000) give a window from now minus 5
			// minutes to now plus 10 minutes plus 4 hours.
			for (Pair<Integer, Integer> pair : ctx.offsetSet) {
				if (maxStartEarlier < pair.first) {
					maxStartEarlier = pair.first;
				}
				if (maxEndLater < pair.second) {
					maxEndLater = pair.second;
				}
			}
			final CoreApp core = (CoreApp)BaseApp.getInstance();
			final long current = System.currentTimeMillis();
			final long beginTime = current - maxEndLater;
			// The extra 14400000 ms (4 hours) looks ahead so that a boundary within that span is
			// found in this pass.
			final long endTime = current + maxStartEarlier + 14400000L;
			final Cursor cr = CalendarQueries.queryInstances(core, calendars,
					true, 0, 0, beginTime, endTime);
			long nextTrigger = Long.MAX_VALUE;
			if (cr != null) {
				final long tnow = System.currentTimeMillis();
				cr.moveToFirst();
				Calendar cal = null;
				Calendar calAllDay = null;
				do {
					cr.getLong(0);
					boolean allDayEvent = false;
					if (cr.getInt(1) != 0) {allDayEvent = true;}
					long begin = cr.getLong(2);
					long end = cr.getLong(3);
					// All-day instances are stored as UTC dates; the UTC year, month and day are
					// copied into a local calendar, so the event spans local midnight to the next
					// local midnight.
					if (allDayEvent) {
						if (null == cal) {
							cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
						}
						if (null == calAllDay) {
							calAllDay = Calendar.getInstance();
						}
						cal.setTimeInMillis(begin);
						calAllDay.set(Calendar.YEAR, cal.get(Calendar.YEAR));
						calAllDay.set(Calendar.MONTH, cal.get(Calendar.MONTH));
						calAllDay.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
						calAllDay.set(Calendar.HOUR_OF_DAY, 0);
						calAllDay.set(Calendar.MINUTE, 0);
						calAllDay.set(Calendar.SECOND, 0);
						calAllDay.set(Calendar.MILLISECOND, 0);
						begin = calAllDay.getTimeInMillis();
						calAllDay.add(Calendar.DAY_OF_YEAR, 1);
						end = calAllDay.getTimeInMillis();
					}
					// Every offset pair is applied to every instance, and each shifted start or
					// end that lies after now is a candidate; the smallest candidate wins.
					// Boundaries already passed are ignored, so an event in progress contributes
					// only its end.
					for (Pair<Integer,Integer> offset : ctx.offsetSet) {
						if (offset.first == null || offset.second == null) {
							continue;
						}
						final long tstart = begin - offset.first;
						final long tend = end + offset.second;
						// if current time fall into this event, don't process it
						if (tstart > tnow && nextTrigger > tstart) {
							nextTrigger = tstart;
						}
						if (tend > tnow && nextTrigger > tend) {
							nextTrigger = tend;
						}
					}
				} while (cr.moveToNext());
				cr.moveToFirst();
			}
			boolean set = true;
			// With no future boundary, a re-check is set at the top of the hour four hours ahead
			// (10:20 gives 14:00), and set is passed as false to mark that this alarm is not an
			// event boundary.
			if (nextTrigger == Long.MAX_VALUE) {
				final Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis() + 14400000L);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				nextTrigger = cal.getTimeInMillis();
				set = false;
			}
			if (cr != null) {
				cr.close();
			}
			// Overwriting setting33Value with the chosen time makes later calls with the same
			// snapshot skip, because work needs it to equal Long.MAX_VALUE.
			pref.setting33Value = nextTrigger;
			final AlarmScheduler2 scheduler = AlarmScheduler2.Holder.instance;
			// An alarm already registered for the same time is reused instead of adding a second
			// one; a returned id of 0 means none was found or created, and it is not recorded.
			long id = scheduler.findIdByTime(nextTrigger);
			if (id == 0) {
				id = scheduler.setAlarm(core, nextTrigger, set);
			}
			if (id != 0) {
				pref.setting02.add(id);
			}
			break;
		}
	}

	@Override
	public String getTitle() {
		CoreApp core = (CoreApp)BaseApp.getInstance();
		return core.getString(R.string.cond_calendar_event);
	}

	/**
	 * Shows only the first filter's description, with "…" appended when more filters exist, and
	 * with "⊗ " in front when the whole condition is negated.
	 */
	@Override
	public String getSummary() {
		CoreApp core = (CoreApp)BaseApp.getInstance();
		if (events.size() == 0) {
			return core.getString(R.string.not_specified);
		}
		CalEvent ce = events.get(0);
		AppLocale.getCurrentLocale();
		String desc = StringUtils.withSuffix(ce.getDescription(), 
				(events.size() > 1) ? "…" : "");
		return negate ? "⊗ " + desc : desc;
	}

	/**
	 * Adds every calendar id of each filter to calendarMap and one (startEarlier, endLater) pair
	 * per filter to offsetSet, which scheduleNextTrigger reads. Filters without calendars add
	 * nothing, and nothing is added when calendarMap is null.
	 */
	@Override
	public void addToCache(RuleContext ctx) {
		for (CalEvent ce : events) {
			if (ctx.calendarMap == null) {
				continue;
			}
			if (ce.calendarIds != null) {
				for (Long calendarId : ce.calendarIds) {
					ctx.calendarMap.put(calendarId, Boolean.TRUE);
				}
				ctx.offsetSet.add(new Pair<>(ce.startEarlier, ce.endLater));
			}
		}
	}

	/**
	 * Reuses the BtViewHolder stored in the view's tag, or creates one and stores it, then binds
	 * this condition and profile to it.
	 */
	@Override
	public void bindView(EditRuleWnd act, EditRuleWnd fmAct, View v, Profile p) {
		BtViewHolder vh;
		Object _vh = v.getTag();
		if (!(_vh instanceof BtViewHolder)) {
			vh = new BtViewHolder(act, fmAct, v);
			v.setTag(vh);
		} else {
			vh = (BtViewHolder)_vh;
		}
		vh.bind(this, p);
	}

	/**
	 * One filter: which calendars to search, whether any event or only keyword matches count,
	 * which fields and attributes to test, and how far to widen the time window.
	 */
	public static final class CalEvent implements Parcelable {
		public boolean anyEvents;
		public boolean includeAllDay;
		/**
		 * Null rather than empty when no calendar is chosen; both the constructor and the parcel
		 * reader turn an empty list into null.
		 */
		public ArrayList<Long> calendarIds;
		/**
		 * Milliseconds before an event's start at which it already counts; endLater is the same
		 * margin after its end.
		 */
		public int startEarlier;
		public int endLater;
		/**
		 * Bit set of fields to match (1, 2, 4, 32, 64) plus the switches that enable availability
		 * (8) and access-level (16) filtering.
		 */
		public int keywordFlags;
		/**
		 * Bit set: 1 busy, 2 free, 4 tentative; accessLevel uses 1 default, 2 public, 4 private.
		 */
		public int availability;
		public int accessLevel;
		public boolean negated;
		public ArrayList<String> keywords;
		public Pattern keywordPattern;

		/**
		 * Default filter: every visible calendar, any event, all-day events excluded, title
		 * matching, availability and access level 1, no offsets and no negation.
		 */
		public CalEvent() {
			this(enabledCalendarIds(), null, true, false, 1, 1, 1, 0, 0, false);
		}

		// Creates an empty event whose fields are filled in by the caller
		public CalEvent(int ignored) {}

		public CalEvent(ArrayList<Long> calendarIds, ArrayList<String> keywords,
				 boolean anyEvents, boolean includeAllDay, int method, int availability,
				 int accessLevel, int startEarlier, int endLater, boolean negate) {
			this.anyEvents = anyEvents;
			this.includeAllDay = includeAllDay;
			// Normalizing an empty list to null makes isValid and matches treat a filter with no
			// calendars as unspecified.
			if (calendarIds == null || calendarIds.size() == 0) {
				this.calendarIds = null;
			} else {
				this.calendarIds = calendarIds;
			}
			setKeywords(keywords);
			this.keywordFlags = method;
			this.availability = availability;
			this.accessLevel = accessLevel;
			this.startEarlier = startEarlier;
			this.endLater = endLater;
			this.negated = negate;
		}

		/**
		 * "ade" and "ae" are required; if either is missing, the JSONException is reported and a
		 * default filter is returned. The other keys fall back to the same defaults as the
		 * no-argument constructor.
		 */
		public static CalEvent fromJson(JSONObject json) {
			if (json == null) {
				return new CalEvent();
			}
			try {
				final boolean allday = json.getBoolean("ade");
				final boolean anyEvents = json.getBoolean("ae");
				ArrayList<Long> calendarIds = null;
				if (json.has("cd")) {
					final JSONArray cdj = json.getJSONArray("cd");
					final int size = cdj.length();
					calendarIds = new ArrayList<>(size);
					for (int i = 0; i < size; ++i) {
						calendarIds.add(cdj.getLong(i));
					}
					// With calendar permission, ids of calendars that no longer exist are dropped.
					// If all are dropped, the constructor turns the empty list into null, and the
					// filter becomes invalid.
					final CoreApp core = (CoreApp)BaseApp.getInstance();
					if (PermissionUtils.allGranted(core, Manifest.permission.READ_CALENDAR)) {
						removeMissingCalendars(core, calendarIds);
					}
				}
				ArrayList<String> keywords = null;
				if (json.has("kw")) {
					final JSONArray kwj = json.getJSONArray("kw");
					final int size = kwj.length();
					keywords = new ArrayList<>(size);
					for (int i = 0; i < size; ++i) {
						keywords.add(kwj.getString(i));
					}
				}
				final int methods = json.optInt("fgs", 1);
				final int availability = json.optInt("avl", 1);
				final int accessLevel = json.optInt("al", 1);
				final boolean negated = json.optBoolean("un", false);
				final int startEarlier = json.optInt("sea", 0);
				final int endLater = json.optInt("ela", 0);
				return new CalEvent(calendarIds, keywords, anyEvents, allday, methods,
						availability, accessLevel, startEarlier, endLater, negated);
			} catch(JSONException e) {
				BaseApp.reportException("parse calendar event condition", e);
			}
			return new CalEvent();
		}

		/**
		 * Removes, in place, each id not found among the calendars on the device; for example, [3,
		 * 7] with only calendar 3 present becomes [3], and 7 is logged. If the query returns no
		 * cursor, the index stays empty and every id is removed.
		 */
		public static void removeMissingCalendars(CoreApp core, ArrayList<Long> calendarIds) {
			if (calendarIds.size() == 0) {
				return;
			}
			final CalendarIndex calIdx = new CalendarIndex();
			final Cursor cr = CalendarQueries.queryCalendars(core);
			if (cr != null) {
				do {
					final long calId = cr.getLong(0);
					calIdx.ids.put(calId, calIdx);
				} while (cr.moveToNext());
				cr.close();
			}
			for (Iterator<Long>itr = calendarIds.iterator(); itr.hasNext(); ) {
				final Long _calendarId = itr.next();
				final long calendarId = _calendarId.longValue(); 
				if (calIdx.ids.indexOfKey(calendarId) < 0) {
					AppLog.logInfo(core, "removed a non-exist calendar id #" + _calendarId);
					itr.remove();
				}
			}
		}

		/**
		 * Collects ids whose column 1 equals 1, which is the visible flag in the calendar query; a
		 * null cursor gives an empty list.
		 */
		private static ArrayList<Long> enabledCalendarIds() {
			final CoreApp core = (CoreApp)BaseApp.getInstance();
			final ArrayList<Long> ids = new ArrayList<>();
			final Cursor cr = CalendarQueries.queryCalendars(core);
			if (cr == null) {
				return ids;
			}
			do {
				final long calId = cr.getLong(0);
				final int visible = cr.getInt(1);
				if (1 == visible) {
					ids.add(calId);
				}
			} while (cr.moveToNext());
			cr.close();
			return ids;
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them, so the two must change
		 * together, and it applies the same null normalization as the main constructor.
		 */
		@SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		public static final Parcelable.Creator<CalEvent> CREATOR = new Parcelable.Creator() {
			@Override
			public CalEvent createFromParcel(Parcel in) {
				final CalEvent ce = new CalEvent(0);
				final ArrayList<Long> calendarIds = in.readArrayList(ArrayList.class.getClassLoader());
				if (calendarIds == null || calendarIds.size() == 0) {
					ce.calendarIds = null;
				} else {
					ce.calendarIds = calendarIds;
				}
				final ArrayList<String> keywords = in.readArrayList(ArrayList.class.getClassLoader());
				ce.setKeywords(keywords);
				ce.anyEvents = 0 != in.readInt();
				ce.includeAllDay = 0 != in.readInt();
				ce.keywordFlags = in.readInt();
				ce.availability = in.readInt();
				ce.accessLevel = in.readInt();
				ce.startEarlier = in.readInt();
				ce.endLater = in.readInt();
				ce.negated = 0 != in.readInt();
				return ce;
			}

			@Override
			public CalEvent[] newArray(int size) {
				return new CalEvent[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Booleans are written as 1 or 0 ints; this order is the one CREATOR reads.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeList(calendarIds);
			dest.writeList(keywords);
			dest.writeInt(anyEvents ? 1 : 0);
			dest.writeInt(includeAllDay ? 1 : 0);
			dest.writeInt(keywordFlags);
			dest.writeInt(availability);
			dest.writeInt(accessLevel);
			dest.writeInt(startEarlier);
			dest.writeInt(endLater);
			dest.writeInt(negated ? 1 : 0);
		}

		/**
		 * Returns the keyword list joined by TextFormatter, or "any", or "not specified" when
		 * calendars are missing or neither anyEvents nor keywords is set; a negated filter gets "⊗
		 * " in front.
		 */
		public String getDescription() {
			final CoreApp core = (CoreApp)BaseApp.getInstance();
			if (calendarIds == null) {
				return core.getString(R.string.not_specified);
			}
			String desc;
			if (anyEvents) {
				desc = core.getString(R.string.any);
			} else if (keywords == null) {
				return core.getString(R.string.not_specified);
			} else {
				desc = TextFormatter.joinLimited(keywords);
			}
			return negated ? StringUtils.withPrefix("⊗ ", desc) : desc;
		}

		/**
		 * Writes the keys that fromJson reads; null calendar or keyword lists are left out, so
		 * they read back as null.
		 */
		public JSONObject toJson() {
			try {
				final JSONObject json = new JSONObject();
				json.put("ade", includeAllDay);
				json.put("ae", anyEvents);
				if (calendarIds != null) {
					json.put("cd", new JSONArray(calendarIds));
				}
				if (keywords != null) {
					json.put("kw", new JSONArray(keywords));
				}
				json.put("fgs", keywordFlags);
				json.put("avl", availability);
				json.put("al", accessLevel);
				json.put("un", negated);
				json.put("sea", startEarlier);
				json.put("ela", endLater);
				return json;
			} catch (JSONException e) {
				return null;
			}
		}

		/**
		 * Formats "selected of total"; the total counts calendars with SYNC_EVENTS=1. It stays 0
		 * when permission is missing, the cursor is null or the query throws.
		 */
		public String getCalendarSummary() {
			CoreApp core = (CoreApp)BaseApp.getInstance();
			if (calendarIds == null) {
				return core.getString(R.string.not_specified);
			} else {
				int total = 0;
				if (PermissionUtils.allGranted(core, Manifest.permission.READ_CALENDAR)) {
					try {
						final Cursor cr = core.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
								CalendarContract.Calendars.SYNC_EVENTS + "=1", null, null);
						if (cr != null) {
							total = cr.getCount();
							cr.close();
						}
					} catch(Exception e) {
						;
					}
				}
				return core.getString(R.string.num_of_selected_calendars, calendarIds.size(), total);
			}
		}

		/**
		 * Keeps keywords and keywordPattern in step: an empty or null list clears both, and any
		 * other list is compiled into one alternation pattern used by matches().
		 */
		public void setKeywords(ArrayList<String> keywords) {
			if (keywords == null || keywords.size() == 0) {
				this.keywords = null;
				keywordPattern = null;
			} else {
				this.keywords = keywords;
				keywordPattern = DeviceUtils2.buildAlternationPattern(keywords);
			}
		}
	}
}
