// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.awareness.snapshot.LocationResponse;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No snapshot can be taken: each request fails with an ApiException saying so.
 */
public class SnapshotClient {
    SnapshotClient(final Context context) {
    }

    public Task<DetectedActivityResponse> getDetectedActivity() {
        return Tasks.forException(unavailable());
    }

    public Task<LocationResponse> getLocation() {
        return Tasks.forException(unavailable());
    }

    private static ApiException unavailable() {
        return new ApiException(new Status(CommonStatusCodes.ERROR, "Awareness snapshots are not available"));
    }
}
