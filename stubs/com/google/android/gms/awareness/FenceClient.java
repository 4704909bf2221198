// Stand-in for the unserved Play Services Awareness API: fences are registered and their state reported in this process; no context is sensed.
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.awareness.fence.FenceQueryRequest;
import com.google.android.gms.awareness.fence.FenceQueryResponse;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceStateMap;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All clients share one registry of fences. A registered fence keeps the state UNKNOWN, since
 * nothing here senses the context.
 */
public class FenceClient {
    static final Map<String, FenceUpdateRequest.Registration> FENCES = new LinkedHashMap<>();

    FenceClient(final Context context) {
    }

    public Task<Void> updateFences(final FenceUpdateRequest request) {
        synchronized (FENCES) {
            for (FenceUpdateRequest.Registration r : request.registrations) {
                if (r.fence == null) {
                    FENCES.remove(r.key);
                } else {
                    FENCES.put(r.key, r);
                }
            }
        }
        return Tasks.forResult(null);
    }

    public Task<FenceQueryResponse> queryFences(final FenceQueryRequest request) {
        final Map<String, FenceState> states = new LinkedHashMap<>();
        synchronized (FENCES) {
            for (FenceUpdateRequest.Registration r : FENCES.values()) {
                if (request.keys == null || request.keys.contains(r.key)) {
                    states.put(r.key, new FenceState(r.key, FenceState.UNKNOWN, FenceState.UNKNOWN, r.time));
                }
            }
        }
        return Tasks.forResult(new FenceQueryResponse(new FenceStateMap(states)));
    }
}
