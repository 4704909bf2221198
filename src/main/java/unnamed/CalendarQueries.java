/*
 * Reads the Android calendar provider. One query lists syncing calendars; the other lists event
 * instances in a time window, filtered by calendar id, all-day flag, availability and access
 * level, with declined and cancelled events left out. Both require READ_CALENDAR and swallow
 * provider exceptions. Each returns either a cursor already moved to its first row or null, so a
 * non-null result is never empty. The nested classes carry the column projections, whose order
 * defines the cursor column indexes.
 */
package unnamed;

import android.Manifest;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.ArrayList;

public final class CalendarQueries {
    /**
     * Returns a cursor over calendars with SYNC_EVENTS=1, positioned on the first row. It returns
     * null when permission is missing, the query fails or no calendar matches. The caller must
     * close a non-null cursor.
     */
    public static Cursor queryCalendars(ContextWrapper context) {
        if (PermissionUtils.allGranted(context, Manifest.permission.READ_CALENDAR)) {
            try {
                Uri uri = CalendarContract.Calendars.CONTENT_URI;
                String selection = CalendarContract.Calendars.SYNC_EVENTS + "=1";
                Cursor cursor = context.getContentResolver()
                        .query(uri, CalendarInfo.PROJECTION, selection, null, null);
                if (cursor != null && !cursor.moveToFirst()) {
                    cursor.close();
                    cursor = null;
                }
                return cursor;
            } catch (Exception ignored) {}
        }

        return null;
    }

    // Queries the event instances of the given calendars between begin and end.
    public static Cursor queryInstances(CoreApp app, ArrayList calendarIds, boolean allDay,
                                        int availability, int privacy, long begin, long end) {
        // Stays null unless the provider returns at least one row.
        Cursor cursor = null;

        if (calendarIds != null && calendarIds.size() != 0
                && PermissionUtils.allGranted(app, Manifest.permission.READ_CALENDAR)) {
            StringBuilder sql = new StringBuilder();
            // allDay true adds no restriction (1=1); false keeps only rows with ALL_DAY = 0.
            String allDaySql = allDay ? "1=1" : Instances.ALL_DAY + " = 0";

            // availability 2 selects free and 4 selects tentative. 0 disables the filter below,
            // and any other value selects busy.
            int iIvAvailability = Events.AVAILABILITY_BUSY;
            switch (availability) {
                case 2 -> iIvAvailability = Events.AVAILABILITY_FREE;
                case 4 -> iIvAvailability = Events.AVAILABILITY_TENTATIVE;
            }

            sql.setLength(0);
            // IFNULL substitutes the wanted value for a missing column, so rows with no
            // availability set also match. For availability 4 this yields IFNULL(availability, 2)
            // = 2.
            sql.append("IFNULL(")
                .append(Instances.AVAILABILITY)
                .append(", ")
                .append(iIvAvailability).append(") = ").append(iIvAvailability);

            String dbAvailabilitySql;
            if (availability == 0) {
                dbAvailabilitySql = "1=1";
            } else {
                dbAvailabilitySql = sql.toString();
            }

            int iCcAccessLevel = Events.ACCESS_DEFAULT;
            // privacy 2 selects public and 4 selects private. 0 disables the filter, and other
            // values compare against ACCESS_DEFAULT.
            switch (privacy) {
                case 2 -> iCcAccessLevel = Events.ACCESS_PUBLIC;
                case 4 -> iCcAccessLevel = Events.ACCESS_PRIVATE;
            }

            sql.setLength(0);
            // Same IFNULL pattern: with privacy 2 the clause is IFNULL(accessLevel, 3) = 3.
            sql.append("IFNULL(")
                .append(Instances.ACCESS_LEVEL)
                .append(", ")
                .append(iCcAccessLevel).append(") = ").append(iCcAccessLevel);

            String dbAccessLevelSql;
            if (privacy == 0) {
                dbAccessLevelSql = "1=1";
            } else {
                dbAccessLevelSql = sql.toString();
            }

            int calendarCount = calendarIds.size();
            String where;
            if (calendarCount == 0) {
                where = "1=1";
            } else {
                StringBuilder str = new StringBuilder();
                // Builds one calendar_id=? placeholder per id, joined with OR. Three ids give
                // calendar_id=? OR calendar_id=? OR calendar_id=?, bound in list order from
                // calendarIdsStr.
                for (int i = 0; i < calendarCount; i++) {
                    if (i != 0) {
                        str.append(" OR ");
                    }
                    str.append(Instances.CALENDAR_ID);
                    str.append("=?");
                }
                where = str.toString();
            }

            ArrayList<String> calendarIdsStr = null;
            if (calendarCount > 0) {
                calendarIdsStr = new ArrayList<>(calendarCount);

                for (int i = 0; i < calendarCount; i++) {
                    // Each element must be a Long. Another type throws ClassCastException here,
                    // before the try, so it reaches the caller.
                    long id = (Long) calendarIds.get(i);
                    calendarIdsStr.add(Long.toString(id));
                }
            }

            try {
                sql.setLength(0);
                // The OR chain is parenthesized so the preceding AND terms apply to every calendar
                // id rather than only the first.
                sql.append(allDaySql).append(" AND ")
                    .append(dbAvailabilitySql).append(" AND ")
                    .append(dbAccessLevelSql).append(" AND ")
                    .append(Instances.SELF_ATTENDEE_STATUS).append(" != ")
                    .append(Attendees.ATTENDEE_STATUS_DECLINED).append(" AND ")
                    .append("IFNULL(").append(Instances.STATUS).append(", 0) != ")
                    .append(Events.STATUS_CANCELED).append(" AND ")
                    .append('(').append(where).append(')');
                // The begin and end path segments set the instance window, and rows come back
                // sorted by BEGIN.
                Cursor result = app.getContentResolver().query(
                    CalendarContract.Instances.CONTENT_URI.buildUpon()
                        .appendPath(Long.toString(begin))
                        .appendPath(Long.toString(end))
                        .build(),
                    InstanceProjection.PROJECTION,
                    sql.toString(),
                    calendarIdsStr == null ? null : calendarIdsStr.toArray(new String[0]),
                    Instances.BEGIN);
                // A cursor with no rows is closed and not returned; a null result also leaves
                // cursor null.
                if (result != null && !result.moveToFirst()) {
                    result.close();
                } else {
                    cursor = result;
                }
            } catch (Exception ignored) {}
        }

        return cursor;
    }

    /**
     * Holds one calendar row; PROJECTION lists the columns queryCalendars requests, in the order
     * their indexes follow.
     */
    public static class CalendarInfo {
        public long calendarId;
        public String name;
        public String displayName;
        public String accountName;
        public String accountType;
        public static final String[] PROJECTION = {
                Calendars._ID,
                Calendars.VISIBLE,
                Calendars.NAME,
                Calendars.CALENDAR_DISPLAY_NAME,
                Calendars.ACCOUNT_NAME,
                Calendars.ACCOUNT_TYPE
        };
    }

    /**
     * Column list for queryInstances; column i of a returned cursor is PROJECTION[i].
     */
    public static final class InstanceProjection {
        public static final String[] PROJECTION = {
                Instances.EVENT_ID,
                Instances.ALL_DAY,
                Instances.BEGIN,
                Instances.END,
                Instances.TITLE,
                Instances.DESCRIPTION,
                Instances.EVENT_LOCATION,
                Instances.AVAILABILITY,
                Instances.ACCESS_LEVEL,
                Instances.CALENDAR_ID,
                Instances.ORGANIZER,
                Instances.HAS_ATTENDEE_DATA
        };
    }

    /**
     * toString yields the email itself, which is null when email is unset.
     */
    public static final class AttendeeEmail {
        public String email;
        public static final String[] PROJECTION = {Attendees.ATTENDEE_EMAIL};

        @Override
        public final String toString() {
            return email;
        }
    }
}
