// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.fence;

public final class FenceQueryResponse {
    private final FenceStateMap fenceStateMap;

    public FenceQueryResponse(final FenceStateMap fenceStateMap) {
        this.fenceStateMap = fenceStateMap;
    }

    public FenceStateMap getFenceStateMap() {
        return fenceStateMap;
    }
}
