/*
 * Formats timestamps and durations, and does day arithmetic on Calendar.getInstance, which uses
 * the default zone. formatDuration first loads localized unit strings through loadUnitStrings. It
 * then splits milliseconds into days, hours, minutes and seconds and writes them into the shared
 * static builder. The unit fields and the main-thread calendar are static state shared by every
 * caller.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.lorsaza.gphone.aprofile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class TimeFormat {
	/**
	 * Reused only by startOfDay on the main thread; other threads get a fresh Calendar each call.
	 */
	public static Calendar cachedCalendar;
	public static String dayUnit, hourUnit, minuteUnit, secondUnit, msUnit;
	public static String daysUnit, hoursUnit, minutesUnit, secondsUnit;
	public static String dayShort, hourShort, minuteShort, secondShort;

	public static final StringBuilder builder = new StringBuilder(32);

	public static String formatDateTime(long millis) {
		// Two-digit year and 24-hour clock, with a fixed US locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.US);
		return sdf.format(millis);
	}

	// millis to millis at start of day
	public static long startOfDay(long millis) {
		Calendar calendar;
		if (ProcessUtils.isMainThread()) {
			if (cachedCalendar == null) {
				synchronized (TimeFormat.class) {
					if (cachedCalendar == null) {
						cachedCalendar = Calendar.getInstance();
					}
				}
			}
			calendar = cachedCalendar;
		} else {
			calendar = Calendar.getInstance();
		}
		// Midnight in the calendar's zone: 14:35:12.250 on a date maps to 00:00:00.000 of that
		// same date.
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static int toSeconds(int h, int m, int s) {
		// Example: 1 h 2 m 3 s gives 3600 + 120 + 3 = 3723.
		return h * 3600 + m * 60 + s;
	}

	// @param value the time in millis
	// @param style 0: long text, 1: short text, 2: aggregate short text
	// @param precision max number of parts shown in styles 0 and 1
	public static String formatDuration(Context context, long value, int style, int precision) {
		loadUnitStrings(context);
		// Rounds to the nearest second: 1499 ms gives 1 s and 1500 ms gives 2 s. Then 90061000 ms
		// gives d=1, h=1, m=1, s=1.
		long s = (value + 500) / 1000;
		int d = (int) (s / 86400);
		s -= d * 86400;
		int h = (int) (s / 3600);
		s -= h * 3600;
		int m = (int) (s / 60);
		s -= m * 60;
		builder.setLength(0);
		String d_u, h_u, m_u, s_u;
		String d_e, h_e, m_e, s_e;
		if (style == 0) {
			// long text
			d_u = dayUnit;
			h_u = hourUnit;
			m_u = minuteUnit;
			s_u = secondUnit;
			d_e = daysUnit;
			h_e = hoursUnit;
			m_e = minutesUnit;
			s_e = secondsUnit;
			// Each shown part uses up one unit of precision, and zero parts are skipped without
			// using any. So 1 d 1 h 1 m 1 s with precision 2 shows only days and hours. The plural
			// unit is used for counts above 1.
			if (d > 0 && (precision > 0)) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(d);
				builder.append(' ');
				builder.append(d > 1 ? d_e : d_u);
				precision--;
			}
			if ((h > 0) && (precision > 0)) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(h);
				builder.append(' ');
				builder.append(h > 1 ? h_e : h_u);
				precision--;
			}
			if ((m > 0) && (precision > 0)) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(m);
				builder.append(' ');
				builder.append(m > 1 ? m_e : m_u);
				precision--;
			}
			// Seconds appear when non-zero or when every part rounded to zero. Thus 0 ms gives 0
			// with the singular second unit, unless precision is already used up.
			if ((s > 0) || (d == 0 && h == 0 && m == 0)) {
				if (precision > 0) {
					if (builder.length() > 0) {
						builder.append(' ');
					}
					builder.append(s);
					builder.append(' ');
					builder.append(s > 1 ? s_e : s_u);
				}
			}
		} else if (style == 1) {
			// short text
			d_u = dayShort;
			h_u = hourShort;
			m_u = minuteShort;
			s_u = secondShort;
			if (d > 0 && (precision > 0)) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(d);
				builder.append(d_u);
				precision--;
			}
			if ((h > 0) && (precision > 0)) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(h);
				builder.append(h_u);
				precision--;
			}
			if ((m > 0) && (precision > 0)) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(m);
				builder.append(m_u);
				precision--;
			}
			if ((s > 0) || (d == 0 && h == 0 && m == 0)) {
				if (precision > 0) {
					if (builder.length() > 0) {
						builder.append(' ');
					}
					builder.append(s);
					builder.append(s_u);
				}
			}
		} else {
			// aggregate short text
			d_u = dayShort;
			h_u = hourShort;
			m_u = minuteShort;
			s_u = secondShort;
			// Ignores precision and joins every non-zero part with no separators. For example, 1 h
			// 5 s gives the hour and second parts back to back.
			if (d > 0) {
				builder.append(d);
				builder.append(d_u);
			}
			if (h > 0) {
				builder.append(h);
				builder.append(h_u);
			}
			if (m > 0) {
				builder.append(m);
				builder.append(m_u);
			}
			if ((s > 0) || (d == 0 && h == 0 && m == 0)) {
				builder.append(s);
				builder.append(s_u);
			}
		}
		return builder.toString();
	}

	public static int secondsOfDay(Calendar calendar, long millis) {
		// Seconds since midnight in the calendar's zone; milliseconds are dropped.
		calendar.setTimeInMillis(millis);
		return TimeFormat.toSeconds(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
	}

	public static void loadUnitStrings(Context context) {
		// A non-null hourUnit marks the strings as loaded, so Resources are read only until the
		// first load completes.
		if (hourUnit != null) {
			return;
		}
		Resources r = context.getResources();
		synchronized (TimeFormat.class) {
			dayUnit = r.getString(R.string.t_day);
			daysUnit = r.getString(R.string.t_days);
			hourUnit = r.getString(R.string.t_hour);
			hoursUnit = r.getString(R.string.t_hours);
			minuteUnit = r.getString(R.string.t_minute);
			minutesUnit = r.getString(R.string.t_minutes);
			secondUnit = r.getString(R.string.t_second);
			secondsUnit = r.getString(R.string.t_seconds);
			dayShort = r.getString(R.string.t_d);
			hourShort = r.getString(R.string.t_h);
			minuteShort = r.getString(R.string.t_m);
			secondShort = r.getString(R.string.t_s);
			msUnit = r.getString(R.string.t_ms);
		}
	}

	public static int minutePart(int seconds) {
		// Minutes within the hour: 3723 s gives (3723 % 3600) / 60 = 123 / 60 = 2.
		return (seconds % 3600) / 60;
	}
}
