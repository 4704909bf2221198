// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public final class FenceState {
    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    public static final String EXTRA_KEY = "com.google.android.gms.awareness.fence.key";
    public static final String EXTRA_CURRENT = "com.google.android.gms.awareness.fence.current";
    public static final String EXTRA_PREVIOUS = "com.google.android.gms.awareness.fence.previous";
    public static final String EXTRA_TIME = "com.google.android.gms.awareness.fence.time";

    private final String fenceKey;
    private final int currentState;
    private final int previousState;
    private final long lastFenceUpdateTimeMillis;

    public FenceState(final String fenceKey, final int currentState, final int previousState,
            final long lastFenceUpdateTimeMillis) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
        this.previousState = previousState;
        this.lastFenceUpdateTimeMillis = lastFenceUpdateTimeMillis;
    }

    /**
     * Reads the state that a fence's PendingIntent carries; states not in the intent are UNKNOWN.
     */
    public static FenceState extract(final Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_KEY), intent.getIntExtra(EXTRA_CURRENT, UNKNOWN),
                intent.getIntExtra(EXTRA_PREVIOUS, UNKNOWN), intent.getLongExtra(EXTRA_TIME, 0L));
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getPreviousState() {
        return previousState;
    }

    public long getLastFenceUpdateTimeMillis() {
        return lastFenceUpdateTimeMillis;
    }
}
