/*
 * Checks sun event times against known sunrise and sunset times, each within 15 minutes. The
 * sunEvent helper sets up a SunTimesCalculator through its latitude and offset fields and a
 * reference instant, then asks for the rising or setting event. The last test instead calls
 * SunTimesComputer.compute with a latitude, longitude and instant, and reads its sunrise and
 * sunset fields. All times are built in UTC by utc.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sunrise/sunset times that the sun conditions wait for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SunTimesCalculatorTest {
    private static long sunEvent(double latitudeDeg, long dayUtcMillis, boolean rising) {
        SunTimesCalculator calc = new SunTimesCalculator();
        // The calculator takes latitude in radians, so 51.48 degrees becomes about 0.8985.
        calc.latitude = Math.toRadians(latitudeDeg);
        calc.offset = 0;
        calc.setTimeMillis(dayUtcMillis);
        return calc.computeSunEvent(rising);
    }

    private static long utc(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Clearing first zeroes the seconds and milliseconds that getInstance copied from the
        // current time. Without it, the instants would differ from run to run.
        c.clear();
        // The month argument is Calendar's zero-based constant, as the callers pass it.
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    private static void assertNear(long expected, long actual) {
        // The message gives the gap in whole minutes, truncated toward zero. For example, 90
        // seconds late reads "off by 1 min".
        assertTrue("off by " + (actual - expected) / 60000 + " min", Math.abs(actual - expected) < 15 * 60000L);
    }

    @Test
    public void midsummerAtGreenwichGivesLongDay() {
        // 21 June at 51.48 N on the prime meridian: sunrise about 03:43, sunset about 20:21 UTC.
        long noon = utc(2024, Calendar.JUNE, 21, 12, 0);
        assertNear(utc(2024, Calendar.JUNE, 21, 3, 43), sunEvent(51.48, noon, true));
        assertNear(utc(2024, Calendar.JUNE, 21, 20, 21), sunEvent(51.48, noon, false));
    }

    @Test
    public void midwinterAtGreenwichGivesShortDay() {
        // 21 December: sunrise about 08:04, sunset about 15:54 UTC.
        long noon = utc(2024, Calendar.DECEMBER, 21, 12, 0);
        assertNear(utc(2024, Calendar.DECEMBER, 21, 8, 4), sunEvent(51.48, noon, true));
        assertNear(utc(2024, Calendar.DECEMBER, 21, 15, 54), sunEvent(51.48, noon, false));
    }

    @Test
    public void farEastPlaceGetsTheTimesOfItsOwnDay() {
        // Tokyo (35.68 N, 139.69 E) at local noon of 21 June, 03:00 UTC: sunrise about 04:25 and
        // sunset about 19:00 local time.
        SunTimesComputer computer = new SunTimesComputer();
        computer.compute(35.68, 139.69, utc(2024, Calendar.JUNE, 21, 3, 0));
        // Tokyo is UTC+9, so a local sunrise of 04:25 is 19:25 UTC on the previous day, 20 June.
        assertNear(utc(2024, Calendar.JUNE, 20, 19, 25), computer.sunrise);
        // A local sunset of 19:00 is 10:00 UTC on 21 June.
        assertNear(utc(2024, Calendar.JUNE, 21, 10, 0), computer.sunset);
    }
}
