package unnamed;

/**
 * Calculates sunrise/sunset.
 */
public final class SunTimesCalculator {

    /** ms elapsed from 1/1/1970, offset from GMT in ms */
    public long timeMillis, offset;
    /** radians */
    public double latitude;
    /**
     * These are derived from timeMillis. Double.MIN_VALUE marks a value not yet computed, and
     * setTimeMillis clears all four.
     */
    public transient double cachedJulianDay, sunLongitude, obliquity, equationOfTime;

    /**
     * Calculates the sunrise or sunset of the day that contains {@link #timeMillis}.
     *
     * @param rising true for sunrise, false for sunset
     * @return event time in milliseconds
     */
    public final long computeSunEvent(boolean rising) {
        final long savedTime = timeMillis;
        final double a1 = latitude;
        final double tan_a1 = Math.tan(a1);

        // start from local noon, moved 6 hours towards the event
        long jetlag = 6;
        // Floors to local midnight, converts back to UTC, then adds 12 h and ±6 h. With offset 0
        // this gives 06:00 UTC for sunrise and 18:00 UTC for sunset.
        setTimeMillis(((timeMillis + offset) / (3600000L * 24L)) * (3600000L * 24L) - (offset - (3600000L * 12L)) + (3600000L * (rising ? -jetlag : jetlag)));

        long timeUtc_4;
        long prevTime;
        double b;
        // At most five passes; the loop stops early once an estimate moves by 5 s or less.
        int maxIters = 5;
        int iterCount = 0;
        do {
            // Each setTimeMillis in the loop clears the caches, so these are recomputed on every
            // pass.
            if (sunLongitude == Double.MIN_VALUE) {
                // 1) mean anomaly
                final double M = floorMod(floorMod((getJulianDay() - 2447891.5) * 0.017202791632524146, 6.283185307179586) + 4.87650757829735 - 4.935239984568769, 6.283185307179586);

                // 2) eccentric anomaly, solving Kepler's equation by Newton's method
                double E1 = M, dE;
                // Iterates until the correction is at most 1e-5 rad.
                do {
                    dE = E1 - Math.sin(E1) * 0.016713 - M;
                    E1 -= dE / (1.0 - Math.cos(E1) * 0.016713);
                } while (Math.abs(dE) > 1e-5); // radians

                // 3) sun true longitude
                sunLongitude = floorMod(Math.atan(Math.sqrt(1.033994144130859) * Math.tan(E1 / 2.0)) * 2.0 + 4.935239984568769, 6.283185307179586);
            }
            double l = sunLongitude; // ecliptic longitude

            if (obliquity == Double.MIN_VALUE) {
                final double T = (getJulianDay() - 2451545.0) / 36525.0;
                obliquity = 0.017453292519943295 * (5.027777777777778e-07 * T * T * T + (23.439292 - 0.013004166666666666 * T - 1.6666666666666665e-07 * T * T));
            }
            double obliq = obliquity;

            // calc sun position
            final double sin_obliq = Math.sin(obliq);
            final double cos_obliq  = Math.cos(obliq);
            final double sin_l = Math.sin(l);
            final double cos_l = Math.cos(l);
            // Ecliptic latitude is taken as zero, so these are 0, 1 and 0.
            final double sin_b = Math.sin(0.0);
            final double cos_b = Math.cos(0.0);
            final double tan_b = Math.tan(0.0);
            final double a = Math.atan2(sin_l * cos_obliq - tan_b * sin_obliq, cos_l);
            b = Math.asin(sin_b * cos_obliq + cos_b * sin_obliq * sin_l);
            // NaN when |tan b · tan latitude| > 1, i.e. the sun does not cross the horizon that
            // day.
            final double h = Math.acos(Math.tan(b) * -tan_a1);
            // Rising uses the mirrored hour angle 2π − h.
            final double t1 = rising ? 2.0 * Math.PI - h : h;
            // Radians to hours, with π rad = 12 h.
            double t = (t1 + a) * 12.0 / Math.PI; // hours

            // sidereal time at midnight UT, in hours
            if (equationOfTime == Double.MIN_VALUE) {
                final double y = Math.floor(getJulianDay() - 0.5) + 0.5;
                final double T2 = (y - 2451545.0) / 36525.0;
                equationOfTime = floorMod(2.5862e-05 * T2 * T2 + (2400.051336 * T2 + 6.697374558), 24.0);
            }
            double E = equationOfTime;

            final double SID = 0.9972695663;
            t -= E;
            t *= SID;
            t = floorMod(t, 24.0);
            prevTime = timeMillis;
            // Uses the same local-midnight base as the start, plus t hours.
            timeUtc_4 = ((timeMillis + offset) / (3600000L * 24L)) * (3600000L * 24L) - offset + (long) (3600000.0 * t);
            setTimeMillis(timeUtc_4);
        } while (++iterCount < maxIters && Math.abs(timeUtc_4 - prevTime) > 5000L);

        // time the sun needs to cross the horizon correction angle
        final double cos_c = Math.cos(b);
        final double sin_zL = Math.sin(a1);
        final double azi = Math.acos(sin_zL / cos_c);
        final double sin_azi = Math.sin(azi);
        final double hc = Math.asin(Math.sin(0.014541501551199421) / sin_azi);
        // hc is converted from radians to degrees (×57.2958), then to seconds of time (×240, 4 min
        // per degree), then to ms, and stretched by 1/cos b.
        final long refraction = (long) (hc * 240.0 * 57.29577951308232 / cos_c * 1000.0);
        timeUtc_4 += rising ? -refraction : refraction;

        // Puts back the caller's time so timeMillis ends unchanged; the caches stay cleared.
        setTimeMillis(savedTime);
        return timeUtc_4;
    }

    /**
     * floorMod(-1, 24) is 23, whereas -1 % 24 is -1.
     */
    public static double floorMod(double x, double y) {
        // result has the sign of y, unlike x % y
        return x - y * Math.floor(x / y);
    }

    public final void setTimeMillis(long time_ms) {
        timeMillis = time_ms;
        cachedJulianDay = Double.MIN_VALUE;
        sunLongitude = Double.MIN_VALUE;
        obliquity = Double.MIN_VALUE;
        equationOfTime = Double.MIN_VALUE;
    }

    public final double getJulianDay() {
        if (cachedJulianDay == Double.MIN_VALUE) {
            // Shifts the Unix epoch so that timeMillis 0 gives Julian day 2440587.5.
            cachedJulianDay = ((double) (timeMillis - (-210866760000000L))) / 86400000.0;
        }
        return cachedJulianDay;
    }

}
