// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.fence;

import java.util.Map;
import java.util.Set;

public final class FenceStateMap {
    private final Map<String, FenceState> states;

    public FenceStateMap(final Map<String, FenceState> states) {
        this.states = states;
    }

    public Set<String> getFenceKeys() {
        return states.keySet();
    }

    /** The state of the fence, or null when no such fence is registered. */
    public FenceState getFenceState(final String fenceKey) {
        return states.get(fenceKey);
    }
}
