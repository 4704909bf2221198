// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.snapshot;

import android.location.Location;

public final class LocationResponse {
    private final Location location;

    public LocationResponse(final Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
