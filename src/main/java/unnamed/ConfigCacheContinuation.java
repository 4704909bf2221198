/*
 * Continues a Firebase Remote Config task by turning its completion into an already-completed task
 * that carries a fixed ConfigContainer. When updateCache is set, it first stores a completed task
 * holding that container in the cache client's 灕 field.
 */
package unnamed;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.HashMap;

public final class ConfigCacheContinuation implements SuccessContinuation {
    public final ConfigCacheClient cacheClient;
    public final boolean updateCache;
    public final ConfigContainer container;

    public ConfigCacheContinuation(final ConfigCacheClient client, final ConfigContainer container) {
        this.cacheClient = client;
        // The only constructor always sets this, so then() always writes to the client.
        this.updateCache = true;
        this.container = container;
    }

    @Override
    public final Task then(final Object param) {
        final ConfigCacheClient cacheClient = this.cacheClient;
        boolean flag = this.updateCache;
        final ConfigContainer container = this.container;
        final Void void1 = (Void) param;
        final HashMap clientInstances = ConfigCacheClient.纇;
        if (flag) {
            synchronized (cacheClient) {
                cacheClient.灕 = Tasks.forResult(container);
            }
        }
        // Callers get the same container whether or not the client was written.
        return Tasks.forResult(container);
    }
}
