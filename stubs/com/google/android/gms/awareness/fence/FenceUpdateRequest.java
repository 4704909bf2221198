// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public final class FenceUpdateRequest {
    /** One fence to add, or to remove when fence is null. */
    public static final class Registration {
        public final String key;
        public final AwarenessFence fence;
        public final PendingIntent pendingIntent;
        public final long time = System.currentTimeMillis();

        Registration(final String key, final AwarenessFence fence, final PendingIntent pendingIntent) {
            this.key = key;
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    public final List<Registration> registrations;

    FenceUpdateRequest(final List<Registration> registrations) {
        this.registrations = registrations;
    }

    public static final class Builder {
        private final ArrayList<Registration> registrations = new ArrayList<>();

        public Builder addFence(final String fenceKey, final AwarenessFence fence, final PendingIntent pendingIntent) {
            registrations.add(new Registration(fenceKey, fence, pendingIntent));
            return this;
        }

        public Builder removeFence(final String fenceKey) {
            registrations.add(new Registration(fenceKey, null, null));
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(new ArrayList<>(registrations));
        }
    }
}
