// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.fence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class FenceQueryRequest {
    /** The keys asked for; null asks for every registered fence. */
    public final List<String> keys;

    private FenceQueryRequest(final List<String> keys) {
        this.keys = keys;
    }

    public static FenceQueryRequest all() {
        return new FenceQueryRequest(null);
    }

    public static FenceQueryRequest forFences(final String... fenceKeys) {
        return new FenceQueryRequest(Arrays.asList(fenceKeys));
    }

    public static FenceQueryRequest forFences(final Collection<String> fenceKeys) {
        return new FenceQueryRequest(new ArrayList<>(fenceKeys));
    }
}
