package unnamed;

/**
 * Sunrise and sunset of one day at a place, by the sunrise equation (mean solar anomaly, equation
 * of the centre, solar transit and hour angle, with the usual -0.833° for refraction and the sun's
 * radius). compute stores both times in milliseconds, or -1 for both on a day without sunrise or
 * sunset (polar day or night).
 */
public final class SunTimesComputer {
    public static SunTimesComputer instance;

    public long sunrise;
    public long sunset;

    /**
     * @param latitude degrees, north positive
     * @param longitude degrees, east positive
     * @param timeMillis a time on the wanted day, e.g. its local noon
     */
    public void compute(double latitude, double longitude, long timeMillis) {
        // days since J2000.0, at the mean solar noon of that longitude
        final double n = Math.round(timeMillis / 86400000.0 + 2440587.5 - 2451545.0 + 0.0008);
        final double jStar = n - longitude / 360.0;
        final double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360.0);
        final double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        final double lambda = Math.toRadians((Math.toDegrees(m) + c + 180.0 + 102.9372) % 360.0);
        final double transit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        final double sinDecl = Math.sin(lambda) * Math.sin(Math.toRadians(23.44));
        final double cosDecl = Math.cos(Math.asin(sinDecl));
        final double phi = Math.toRadians(latitude);
        final double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * sinDecl) / (Math.cos(phi) * cosDecl);
        if (cosW > 1.0 || cosW < -1.0) {
            sunrise = -1;
            sunset = -1;
            return;
        }
        final double w = Math.toDegrees(Math.acos(cosW)) / 360.0;
        sunrise = toMillis(transit - w);
        sunset = toMillis(transit + w);
    }

    private static long toMillis(double julianDay) {
        return Math.round((julianDay - 2440587.5) * 86400000.0);
    }
}
