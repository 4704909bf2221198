/*
 * Carries one of two unrelated payloads in the same three Object fields plus a long, and each
 * constructor pairs with one entry point: the Uploader constructor with execute, run as a
 * synchronization-guarded critical section, and the string constructor with handle, run as a
 * deferred handler. Calling the other method casts the fields to the wrong types and fails with a
 * ClassCastException.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class CrashlyticsSessionTask implements SynchronizationGuard.CriticalSection, Deferred.DeferredHandler {
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final long timestamp;

    public CrashlyticsSessionTask(Uploader uploader, Iterable iterable, TransportContext context, long j) {
        this.firstArg = uploader;
        this.secondArg = iterable;
        this.thirdArg = context;
        this.timestamp = j;
    }

    public CrashlyticsSessionTask(String str, String str2, long j, StaticSessionData staticSessionData) {
        this.firstArg = str;
        this.secondArg = str2;
        this.timestamp = j;
        this.thirdArg = staticSessionData;
    }

    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) this.firstArg;
        Iterable iterable = (Iterable) this.secondArg;
        TransportContext context = (TransportContext) this.thirdArg;
        EventStore eventStore = uploader.eventStore;
        // The iterable goes to the event store first; the second call then receives uploader.鷕.蘠()
        // plus timestamp, together with the transport context.
        eventStore.闣(iterable);
        eventStore.蠫(uploader.鷕.蘠() + this.timestamp, context);
        // The critical section yields no value.
        return null;
    }

    @Override
    public final void handle(Provider provider) {
        CrashlyticsNativeComponentDeferredProxy.蘠((String) this.firstArg, (String) this.secondArg, this.timestamp, (StaticSessionData) this.thirdArg, provider);
    }
}
