/*
 * Adapts one object to two unrelated callbacks, and the constructor used decides which callback
 * may run. The Uploader constructor serves execute() as a SynchronizationGuard critical section,
 * and the ConfigFetchHandler constructor serves then() as a Task continuation. Both share the same
 * three untyped fields, and each callback casts them back. Calling the callback that does not
 * match the constructor fails with a ClassCastException.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.HashMap;
import java.util.Map;

public final class DeferredAction implements SynchronizationGuard.CriticalSection, Continuation {

    /**
     * Holds either the Uploader or the ConfigFetchHandler, depending on which constructor ran.
     */
    public final Object owner;
    /**
     * With the Uploader constructor this is an offset added in execute(); with the
     * ConfigFetchHandler constructor it carries the arrival time that then() forwards unchanged.
     */
    public final long delayMillis;
    public final Object payload;

    public DeferredAction(Uploader uploader, TransportContext context, long delayMillis) {
        this.owner = uploader;
        this.payload = context;
        this.delayMillis = delayMillis;
    }

    public DeferredAction(ConfigFetchHandler handler, long arrivalTimeMillis, HashMap<String, String> customHeaders) {
        this.owner = handler;
        this.delayMillis = arrivalTimeMillis;
        this.payload = customHeaders;
    }

    @Override
    public Object execute() {
        Uploader uploader = (Uploader) owner;
        TransportContext context = (TransportContext) payload;
        // The stored offset is added to the value returned by uploader.鷕.蘠(). For example, 1000
        // plus 30000 gives 31000, which is passed with the context to uploader.灕.蠫.
        long cacheBackoffTime =
                uploader.鷕.蘠() + delayMillis;
        uploader.灕.蠫(cacheBackoffTime, context);
        return null;
    }

    @Override
    public Object then(Task task) {
        ConfigFetchHandler handler = (ConfigFetchHandler) owner;
        // This is an unchecked cast of the HashMap given to the second constructor.
        Map<String, String> customHeaders = (Map<String, String>) payload;
        long arrivalTime = delayMillis;
        return handler.ڪ(arrivalTime, task, customHeaders);
    }
}
