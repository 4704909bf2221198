/*
 * Trigger that fires at a fixed interval, tracked through the inherited lastTime. isValid reports
 * it due once a full interval has passed since lastTime, and reset then moves lastTime forward.
 * attach schedules an alarm at the next interval boundary, and updateJson can realign lastTime to
 * the start time of day. It also converts to and from JSON under the keys t, int, fst and urf.
 */
package unnamed;

import android.text.format.DateUtils;
import android.view.View;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.trigger.ui.EditTriggersWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeriodicTrigger extends BaseTrigger {
	public final long startTime;
	public final boolean relativeToRule;
	/**
	 * In milliseconds. The constructor clamps it, so 2000 becomes 5000 and two days become one
	 * day.
	 */
	public long interval;

	public PeriodicTrigger() {
		this(1 * DateUtils.HOUR_IN_MILLIS, 0, false);
	}

	/**
	 * The interval is clamped to the range of five seconds to one day.
	 *
	 * @param startTime
	 *            the defining point used to calculate intervals.
	 */
	public PeriodicTrigger(long interval, long startTime, boolean relativeToRule) {
		this.interval = interval < 5 * DateUtils.SECOND_IN_MILLIS ? 5 * DateUtils.SECOND_IN_MILLIS
				: interval > 1 * DateUtils.DAY_IN_MILLIS ? 1 * DateUtils.DAY_IN_MILLIS : interval;
		this.startTime = startTime;
		this.relativeToRule = relativeToRule;
	}

	public final String intervalText() {
		return TimeFormat.formatDuration((CoreApp) BaseApp.getInstance(), interval, 0, Integer.MAX_VALUE);
	}

	@Override
	public final void describeTo(BaseApp app, StringBuilder sb) {
		sb.append("Periodic");
		sb.append(", ");
		sb.append("every ");
		sb.append(TimeFormat.formatDuration(app, interval, 1, Integer.MAX_VALUE));
		sb.append(" start from ");
		if (relativeToRule) {
			sb.append(DateUtils.formatDateTime(app, startTime, 524289));
		} else {
			sb.append("rule start time");
		}
		sb.append("$\n");
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			// The type tag "pod" marks this trigger kind in stored JSON; fromJson reads back int,
			// fst and urf.
			json.put("t", "pod");
			json.put("int", interval);
			json.put("fst", startTime);
			json.put("urf", relativeToRule);
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}

	@Override
	public String getDescription() {
		return BaseApp.getInstance().getString(R.string.trig_periodic);
	}

	@Override
	public final void addPermissions(PermissionSet permSet) {
		if (DeviceInfoUtils.targetsAndroid12((CoreApp) BaseApp.getInstance())) {
			permSet.addPermission("android.permission.SCHEDULE_EXACT_ALARM");
		}
	}

	@Override
	public JSONObject updateJson(boolean apply) {
		final JSONObject json = super.updateJson(apply);
		if (!apply && relativeToRule) {
			final Calendar now = Calendar.getInstance();
			final long curCal = now.getTimeInMillis();
			/* align the last run to today's start time plus whole intervals */
			final Calendar start = Calendar.getInstance();
			start.setTimeInMillis(startTime);
			now.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
			now.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
			// Seconds and milliseconds are zeroed, so only the hour and minute of startTime
			// matter.
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			long nextEvent = now.getTimeInMillis();
			// Example: start 09:00, interval 2 h, now 14:30 gives a distance of 5.5 h and q 2, so
			// lastTime becomes 13:00.
			if (curCal >= nextEvent) {
				final long distance = curCal - nextEvent;
				final long q = distance / interval;
				if (q > 0) {
					nextEvent += interval * q;
				}
			} else {
				// Before today's start time, it steps back by the rounded-up number of intervals.
				// With start 09:00, interval 2 h and now 06:30, the 2.5 intervals round up to 3,
				// so lastTime is 03:00, never after now.
				nextEvent -= ((nextEvent - curCal + interval - 1) / interval) * interval;
			}
			lastTime = nextEvent;
			applyRule();
		}
		return json;
	}

	@Override
	public void bindEditor(EditTriggersWnd tailWnd, EditTriggersWnd host, View convertView, Profile profile) {
		Object tag = convertView.getTag();
		if (!(tag instanceof TriggerFieldView)) {
			tag = new TriggerFieldView(tailWnd, host, convertView);
			convertView.setTag(tag);
		}
		final TriggerFieldView holder = (TriggerFieldView) tag;
		holder.dialog = this;
		holder.item = profile;
		holder.setClickListener(holder);
		holder.setItemEnabled(true);

		final String title = getDescription();
		holder.setTitle(title);

		int index = 0;
		boolean found = false;
		// index is this trigger's position in profile.triggers, compared by identity, or -1 when
		// the trigger is not in the list.
		for (BaseTrigger trig : profile.triggers) {
			if (trig == this) {
				found = true;
				break;
			} else {
				index++;
			}
		}
		if (!found) {
			index = -1;
		}
		holder.recordOnceWithIndex(index, title);
		holder.setSummary(intervalText());
		holder.setHighlighted(false);
	}

	@Override
	public PeriodicTrigger fromJson(JSONObject json) {
		final PeriodicTrigger trig;
		if (json == null) {
			trig = new PeriodicTrigger();
		} else {
			try {
				// A missing or mistyped key makes getLong or getBoolean throw; the error is
				// reported and the default hourly trigger is returned.
				final long interval = json.getLong("int");
				final long startTime = json.getLong("fst");
				final boolean relFirstStart = json.getBoolean("urf");
				trig = new PeriodicTrigger(interval, startTime, relFirstStart);
			} catch (JSONException e) {
				BaseApp.reportException("parse periodic trigger", e);
				return new PeriodicTrigger();
			}
		}
		return trig;
	}

	@Override
	public final void reset() {
		final long interval = this.interval;
		long lastTime = this.lastTime;
		if (System.currentTimeMillis() >= lastTime + interval) {
			final long prevTime = this.lastTime;
			final long curTime = System.currentTimeMillis();
			// Relative mode moves lastTime forward by whole intervals to keep its phase. With
			// lastTime 10:00, interval 15 min and now 10:40, q is 2 and lastTime becomes 10:30.
			// Otherwise lastTime becomes the current time.
			if (relativeToRule) {
				final long distance = curTime - prevTime;
				final long q = distance / interval;
				if (q > 0) {
					lastTime = prevTime + q * interval;
				} else {
					lastTime = prevTime;
				}
			} else {
				lastTime = curTime;
			}
			this.lastTime = lastTime;
			applyRule();
		}
	}

	@Override
	public final void attach(ClosedMarker context) {
		// No alarm is scheduled when there is no collection to record it in, or before the trigger
		// is loaded.
		if (context.collected == null) {
			return;
		}
		if (!loaded) {
			return;
		}
		final CoreApp app = (CoreApp) BaseApp.getInstance();
		final long interval = this.interval;
		long atTime = lastTime;
		long distance = System.currentTimeMillis() - atTime;
		// A lastTime in the future counts as zero elapsed, so the alarm falls one interval after
		// lastTime.
		if (distance < 0) {
			distance = 0;
		}
		// Adding 1 picks the first boundary strictly after now. With lastTime 10:00, interval 15
		// min and now 10:40, q is 3, so the alarm is at 10:45.
		final long q = distance / interval + 1;
		atTime += q * interval;
		final long alarm = AppHelpers.scheduleLocalTimeAlarm(app, atTime);
		// A zero result means no alarm was scheduled, so nothing is recorded.
		if (alarm != 0) {
			context.collected.add(alarm);
		}
	}

	@Override
	public final boolean isValid() {
		return System.currentTimeMillis() >= lastTime + interval;
	}
}
