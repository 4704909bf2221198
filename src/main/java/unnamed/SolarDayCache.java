/*
 * Caches per-day, per-location entries whose two time periods are computed lazily. getEntry walks
 * the list, drops entries more than 13 hours from the requested time and returns the first one
 * within 30 km. If none matches, it adds a new entry stamped at local noon of the requested day.
 * Each DayEntry computes its first and second periods from AppUtils on demand, once each, under
 * its own lock. Holder provides the shared instance.
 */
package unnamed;

import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public final class SolarDayCache {
    public final ArrayList<DayEntry> entries = new ArrayList<>();

    public SolarDayCache() {
    }

    public final DayEntry getEntry(double latitude, double longitude, long timeMillis) {
        ArrayList<DayEntry> list = entries;
        Iterator<DayEntry> iterator = list.iterator();
        while (iterator.hasNext()) {
            DayEntry entry = iterator.next();
            // Example: an entry stamped at noon still matches a request at 00:30 the next day,
            // 12.5 hours later, while a request 14 hours away removes it.
            long entryTime = entry.timeMillis;
            // entries within 13 hours of the requested time stay usable, older ones are dropped
            if (entryTime > timeMillis - 46800000L && entryTime < 46800000L + timeMillis) {
                double entryLatitude = entry.latitude;
                float distance;
                // Identical coordinates skip Location.distanceBetween, which otherwise writes the
                // distance in meters into results[0].
                if (entryLatitude == latitude && entry.longitude == longitude) {
                    distance = 0.0F;
                } else {
                    float[] results = new float[1];
                    Location.distanceBetween(latitude, longitude, entryLatitude, entry.longitude, results);
                    distance = results[0];
                }
                // reuse an entry closer than 30 km
                if (distance < 30000.0F) {
                    return entry;
                }
                // Entries inside the time window but 30 km or more away stay in the list for other
                // locations; only entries outside the window are removed.
                continue;
            }
            iterator.remove();
        }
        // Noon is set in the default time zone, so requests at 01:00 and 23:00 of the same day
        // produce entries with the same timestamp.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        DayEntry entry = new DayEntry(latitude, longitude, calendar.getTimeInMillis());
        list.add(entry);
        return entry;
    }

    public static final class Holder {
        /**
         * The instance is created on first access to Holder; JVM class initialization runs this
         * only once.
         */
        public static final SolarDayCache instance = new SolarDayCache();
    }


    public static final class DayEntry {
        public boolean firstComputed;
        public boolean secondComputed;
        public final double latitude;
        public final double longitude;
        public long firstEnd;
        public long firstStart;
        public long secondEnd;
        public long secondStart;
        public final long timeMillis;

        public DayEntry(double latitude, double longitude, long timeMillis) {

            this.latitude = latitude;
            this.longitude = longitude;
            this.timeMillis = timeMillis;
        }

        /**
         * Runs at most once per entry. The lock makes concurrent callers wait and then see the
         * stored values. Both times are cut to whole minutes, so 06:42:37.512 is stored as
         * 06:42:00.000.
         */
        public final void computeFirstPeriod() {
            synchronized (this) {
                if (!this.firstComputed) {

                    long[] timeResults = AppUtils.computeSunTimesPrecise(latitude, longitude, timeMillis);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeResults[0]);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    firstStart = calendar.getTimeInMillis();
                    calendar.setTimeInMillis(timeResults[1]);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    firstEnd = calendar.getTimeInMillis();
                    firstComputed = true;
                }
            }
        }

        public final void computeSecondPeriod() {
            synchronized (this) {
                if (!secondComputed) {
                    // Same steps as computeFirstPeriod, but uses AppUtils.computeSunTimes and
                    // fills its own pair of times and its own flag, so the two periods can be
                    // computed in either order.
                    long[] timeResults = AppUtils.computeSunTimes(latitude, longitude, timeMillis);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeResults[0]);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    secondStart = calendar.getTimeInMillis();

                    calendar.setTimeInMillis(timeResults[1]);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    secondEnd = calendar.getTimeInMillis();

                    secondComputed = true;
                }
            }
        }
    }
}
