/*
 * Builds a detected-activity awareness fence from an activity type and a transition, gives it a
 * string key, and names activity types for display. getKey and toFence both read the two public
 * fields, so those must be set before either is called.
 */
package unnamed;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.location.DetectedActivity;

/**
 * An awareness fence on the detected activity. Its key is "a:type:transition", with transition
 * 1 for starting and 2 for stopping the activity type.
 */
public final class PlaceFenceType extends TypeMatcher {
    public int activityType;
    public int transitionType;

    public static String makeFilter(int activityType, int transitionType) {
        // Because the left operand is already a String, ':' is appended as a character, not as its
        // numeric code; makeFilter(7, 2) gives "a:7:2".
        return "a:" + activityType + ':' + transitionType;
    }

    public static String activityName(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "in vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "on bicycle";
            case DetectedActivity.ON_FOOT:
                return "on foot";
            case DetectedActivity.STILL:
                return "still";
            case DetectedActivity.TILTING:
                return "tilting";
            case DetectedActivity.WALKING:
                return "walking";
            case DetectedActivity.RUNNING:
                return "running";
            // Any type not matched above shows as "unknown".
            default:
                return "unknown";
        }
    }

    @Override
    public final String getKey() {
        return makeFilter(activityType, transitionType);
    }

    @Override
    public final AwarenessFence toFence() {
        // Only 2 selects stopping; every other transition value, including 0, builds a starting
        // fence.
        return transitionType == 2 ? DetectedActivityFence.stopping(activityType)
                : DetectedActivityFence.starting(activityType);
    }
}
