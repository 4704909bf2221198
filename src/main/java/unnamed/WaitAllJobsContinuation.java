/*
 * Holds the suspended progress of JsonFileStorage.waitUntilAllJobsHandled for one owner; label,
 * savedTime, storage and lock carry state between resumptions.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.lorsaza.gphone.base.io.blJsonFileSmParallel", f =
        "blJsonFileStorageMgr.kt", l = {348, 357, 358}, m = "_WaitUntilAllJobsHandled")
public final class WaitAllJobsContinuation extends ReleasableSubscription {
    public JsonFileStorage lock;
    public int label;
    public long savedTime;
    public JsonFileStore storage;
    public Object result;
    public final JsonFileStorage owner;

    public WaitAllJobsContinuation(JsonFileStorage owner, Continuation2<? super WaitAllJobsContinuation> c) {
        super((Continuation2) c);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Stores the resumed value, sets the sign bit of label and re-enters
        // waitUntilAllJobsHandled with this object.
        label |= Integer.MIN_VALUE;
        return JsonFileStorage.waitUntilAllJobsHandled(owner, null, this);
    }
}
