// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.awareness.snapshot.LocationResponse;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Detecting the activity is the device's part: the activity snapshot answers with the result a run
 * sets, and fails while none is set. No location snapshot can be taken. Failures are ApiExceptions.
 */
public class SnapshotClient {
    private static volatile ActivityRecognitionResult detected;

    SnapshotClient(final Context context) {
    }

    /** The activity the device detects from now on; null for none. */
    public static void setDetectedActivity(final ActivityRecognitionResult result) {
        detected = result;
    }

    public Task<DetectedActivityResponse> getDetectedActivity() {
        final ActivityRecognitionResult result = detected;
        return result == null ? Tasks.forException(unavailable()) : Tasks.forResult(new DetectedActivityResponse(result));
    }

    public Task<LocationResponse> getLocation() {
        return Tasks.forException(unavailable());
    }

    private static ApiException unavailable() {
        return new ApiException(new Status(CommonStatusCodes.ERROR, "Awareness snapshots are not available"));
    }
}
