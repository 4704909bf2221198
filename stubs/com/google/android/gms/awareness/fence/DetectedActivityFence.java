// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.fence;

/**
 * The user starting or stopping one of the given detected activity types.
 */
public final class DetectedActivityFence extends AwarenessFence {
    public static final int STARTING = 1;
    public static final int STOPPING = 2;

    public final int transition;
    public final int[] activityTypes;

    private DetectedActivityFence(final int transition, final int[] activityTypes) {
        this.transition = transition;
        this.activityTypes = activityTypes;
    }

    public static AwarenessFence starting(final int... activityTypes) {
        return new DetectedActivityFence(STARTING, activityTypes);
    }

    public static AwarenessFence stopping(final int... activityTypes) {
        return new DetectedActivityFence(STOPPING, activityTypes);
    }
}
