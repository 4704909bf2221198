// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.fence;

/**
 * A circle around a point, entered, exited or stayed in for a dwell time.
 */
public final class LocationFence extends AwarenessFence {
    public static final int IN = 0;
    public static final int ENTERING = 1;
    public static final int EXITING = 2;

    public final int transition;
    public final double latitude;
    public final double longitude;
    public final double radius;
    public final long dwellTimeMillis;

    private LocationFence(final int transition, final double latitude, final double longitude, final double radius,
            final long dwellTimeMillis) {
        if (radius < 0) {
            throw new IllegalArgumentException("radius < 0");
        }
        this.transition = transition;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.dwellTimeMillis = dwellTimeMillis;
    }

    public static AwarenessFence in(final double latitude, final double longitude, final double radius,
            final long dwellTimeMillis) {
        return new LocationFence(IN, latitude, longitude, radius, dwellTimeMillis);
    }

    public static AwarenessFence entering(final double latitude, final double longitude, final double radius) {
        return new LocationFence(ENTERING, latitude, longitude, radius, 0L);
    }

    public static AwarenessFence exiting(final double latitude, final double longitude, final double radius) {
        return new LocationFence(EXITING, latitude, longitude, radius, 0L);
    }
}
