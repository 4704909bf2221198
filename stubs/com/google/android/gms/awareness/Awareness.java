// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness;

import android.content.Context;

public final class Awareness {
    private Awareness() {
    }

    public static FenceClient getFenceClient(final Context context) {
        return new FenceClient(context);
    }

    public static SnapshotClient getSnapshotClient(final Context context) {
        return new SnapshotClient(context);
    }
}
