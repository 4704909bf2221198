/*
 * Resolves named expression variables to current values: date and time fields, battery level, and
 * device coordinates or a reverse-geocoded address. A single DateVariables instance, reached
 * through Holder, keeps a cached calendar and lazily built formatters, all guarded by the
 * DateVariables class lock. resetCaches clears them under that same lock, so the next lookup
 * rebuilds them with the locale current at that time. It also provides a hidden-name test, an
 * indexed-name builder and a shared concurrent map of application variables.
 */
package com.lorsaza.gphone.ap.expreval;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;

import com.lorsaza.gphone.ap.loc.Place;
import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppLocale;
import unnamed.BaseApp;
import unnamed.BatteryUtil;
import unnamed.BlockingRunner;
import unnamed.DeviceUtils;
import unnamed.GeocoderCache;
import unnamed.GetLastKnownLocationJobKt;
import unnamed.LocationCache;
import unnamed.NoOpCallback;
import unnamed.PermissionUtils;
import unnamed.PlayLocationClient;
import unnamed.StringUtils;
import unnamed.TimeFormat;
import unnamed.VarAddress;

/*
 * Variables = naming + resolve
 */
public final class ExprVariables {
  /**
   * Hide name starting with "_" and has length >= 2.
   */
  public static final class NameFilter {
    /**
     * A name is hidden only if it starts with an underscore and is at least two characters long,
     * so "_" alone stays visible while "_x" is hidden; null is never hidden.
     */
    public static boolean isHiddenName(String name) {
      if (name == null) {
        return false;
      }
      if (name.startsWith("_") && (name.length() >= 2)) {
        return true;
      }
      return false;
    }
  } // NameFilter

  /**
   * Application variables by lower-cased name, read by GetAppVar.
   */
  public static final class AppVars {
    /**
     * Being a ConcurrentHashMap, this map accepts neither null keys nor null values, so any put
     * with null throws.
     */
    public static final ConcurrentHashMap<String, Object> INSTANCE = new ConcurrentHashMap<>();
  }

  /**
   * Builds the name for the given zero-based index, prefixed with "c".
   */
  public static String indexedName(int index) {
    Locale locale = Locale.US;
    // The zero-based index is shifted by one before appendNumber adds it to "c", so index 0 yields
    // the name with number 1.
    return StringUtils.appendNumber("c", index + 1);
  }

  /**
   * Resolves date/time, battery and location variables by name.
   */
  public static final class DateVariables {
    public String[] placeholders;
    public Calendar calendar;
    public SimpleDateFormat weekdayNameFormat;
    public SimpleDateFormat monthNameFormat;
    public SimpleDateFormat amPmFormat;

    /**
     * The calendar is created once with the current locale and then reset to the current time on
     * each call. A clone is returned so callers never mutate the shared instance, and the lock
     * keeps the refresh and the clone together.
     */
    public final Calendar getCalendar() {
      synchronized (DateVariables.class) {
        if (calendar == null) {
          calendar = Calendar.getInstance(AppLocale.getCurrentLocale());
        } else {
          calendar.setTimeInMillis(System.currentTimeMillis());
        }
        return (Calendar) calendar.clone();
      }
    }

    /**
     * Each known name maps to a fresh value on every call, and any unknown name yields null. The
     * location names may block while a location is fetched.
     */
    public final Object resolve(CharSequence name) {
      if ("date".contentEquals(name)) {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        long now = System.currentTimeMillis();
        Calendar timeCalendar = TimeFormat.cachedCalendar;
        return DateUtils.formatDateTime(app, now,
          DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
      } else if ("year".contentEquals(name)) {
        return getCalendar().get(Calendar.YEAR);
      } else if ("year2".contentEquals(name)) {
        // Only the last two digits are kept, with no zero padding, so a year ending in 07 yields
        // 7.
        return (getCalendar().get(Calendar.YEAR) % 100);
      } else if ("month".contentEquals(name)) {
        // Calendar.MONTH is zero-based, so January yields 0.
        return getCalendar().get(Calendar.MONTH);
      } else if ("month_name".contentEquals(name)) {
        // SimpleDateFormat is not thread-safe, so it is both built and used under the class lock,
        // and the locale it was built with stays in effect until resetCaches.
        synchronized (DateVariables.class) {
          if (monthNameFormat == null) {
            monthNameFormat = new SimpleDateFormat("MMMM", AppLocale.getCurrentLocale());
          }
          return monthNameFormat.format(System.currentTimeMillis());
        }
      } else if ("day".contentEquals(name)) {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
      } else if ("weekday".contentEquals(name)) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        return getCalendar().get(Calendar.DAY_OF_WEEK);
      } else if ("weekday_name".contentEquals(name)) {
        synchronized (DateVariables.class) {
          if (weekdayNameFormat == null) {
            weekdayNameFormat = new SimpleDateFormat("EEEE", AppLocale.getCurrentLocale());
          }
          return weekdayNameFormat.format(System.currentTimeMillis());
        }
      } else if ("time".contentEquals(name)) {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        long now = System.currentTimeMillis();
        Calendar timeCalendar = TimeFormat.cachedCalendar;
        return DateUtils.formatDateTime(app, now,
          DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
    }else if ("hour".contentEquals(name)) {
      return getCalendar().get(Calendar.HOUR_OF_DAY);
      } else if ("hour12".contentEquals(name)) {
        // HOUR runs from 0 to 11, so noon and midnight both yield 0.
        return getCalendar().get(Calendar.HOUR);
      } else if ("minute".contentEquals(name)) {
        return getCalendar().get(Calendar.MINUTE);
      } else if ("second".contentEquals(name)) {
        return getCalendar().get(Calendar.SECOND);
      } else if ("am_pm".contentEquals(name)) {
        synchronized (DateVariables.class) {
          if (amPmFormat == null) {
            amPmFormat = new SimpleDateFormat("aa", AppLocale.getCurrentLocale());
          }
          return amPmFormat.format(System.currentTimeMillis());
        }
      } else if ("battery_level".contentEquals(name)) {
        // The level is scaled by 100 and truncated, so a reading of 0.456 yields 45.
        return (int) (BatteryUtil.getBatteryLevel() * 100.0F);
      } else if (!"latitude".contentEquals(name) &&
        !"longitude".contentEquals(name) &&
        !"address".contentEquals(name) &&
        !"addr".contentEquals(name)
      ) {
        // Any name that is not a date, time or battery name, and not latitude, longitude, address
        // or addr, ends here.
        return null;
      }

      Random random = CoreApp.random;
      Context context = (CoreApp) BaseApp.getInstance();
      Location location;
      // A location is sought only if at least one of the coarse or fine location permissions is
      // granted; otherwise it stays null and the fixed place below is used.
      if (PermissionUtils.countGranted(context, "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION") >= 1) {
        if (!DeviceUtils.isGmsUnavailable()) {
          // query the current location and wait for the result
          PlayLocationClient client = new PlayLocationClient((CoreApp) BaseApp.getInstance(), new NoOpCallback());
          // This blocks the calling thread until the last-known-location job finishes.
          location = (Location) BlockingRunner.run(client.getScope().getCoroutineContext(),
            (scope, cont) -> GetLastKnownLocationJobKt.getLastKnownLocationJob(client, cont));
        } else {
          location = null;
        }
        if (location == null) {
          // The cached best location is used when the client returns none or was skipped.
          location = LocationCache.findBestLocation();
        }
      } else {
        location = null;
      }

      boolean wantAddress = "address".contentEquals(name) || "addr".contentEquals(name);
      VarAddress address = null;
      Place place;
      if (location == null) {
        // no location available: fall back to a fixed place
        place = new Place(context);
        // Latitude and longitude keep whatever values Place's constructor sets, and place.address
        // supplies both the full and the short address.
        place.name = "Taipei 101, Taiwan";
        if (wantAddress) {
          String placeAddress = place.address;
          address = new VarAddress(placeAddress, placeAddress);
        }
      } else {
        place = new Place(context);
        place.latitude = location.getLatitude();
        place.longitude = location.getLongitude();
        if (wantAddress) {
          // The address is geocoded only if a geocoder is present and GMS is available; otherwise
          // both forms are the localized unknown string.
          if (GeocoderCache.geocoderPresent && !DeviceUtils.isGmsUnavailable()) {
            address = GeocoderCache.lookupPlace(place.latitude, place.longitude);
          } else {
            String unknown = context.getString(R.string.unknown);
            address = new VarAddress(unknown, unknown);
          }
        }
      }

      // "address" returns the full form and "addr" returns the short form.
      if (wantAddress) {
        if ("address".contentEquals(name)) {
          return address.address;
        }
        return address.shortAddress;
      }
      if ("latitude".contentEquals(name)) {
        return place.latitude;
      }
      // Only "longitude" reaches this point.
      return place.longitude;
    }
  } // DateVariables

  public static final class Holder {
    public static final DateVariables INSTANCE = new DateVariables();
  }

  /**
   * Clearing under the lock that resolve uses means a concurrent lookup never sees a partly reset
   * state, and each cache is rebuilt with the current locale on its next use.
   */
  public static void resetCaches() {
    DateVariables variables = Holder.INSTANCE;
    synchronized (DateVariables.class) {
      variables.calendar = null;
      variables.weekdayNameFormat = null;
      variables.monthNameFormat = null;
      variables.amPmFormat = null;
      GeocoderCache.clearCache();
    }
  }
}
