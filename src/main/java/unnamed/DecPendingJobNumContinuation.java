/*
 * Continuation state for a suspending call to JsonFileStorage.decPendingJobNum. When resumed,
 * invokeSuspend stores the delivered value in result, sets the sign bit of flags and calls
 * decPendingJobNum again with this object, so the call continues from its saved state.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.DebugMetadata;

// compiled from: blJsonFileStorageMgr.kt
@DebugMetadata(c = "com.lorsaza.gphone.base.io.blJsonFileSmParallel", f = "blJsonFileStorageMgr.kt", l = {613}, m = "_DecPendingJobNum")
public final class DecPendingJobNumContinuation extends ReleasableSubscription {
    public int flags;
    public JsonFileStore owner;
    public Object result;
    public ProfileData profile;
    public final JsonFileStorage outer;

    public DecPendingJobNumContinuation(JsonFileStorage jsonFileStorageSm, Continuation2<? super DecPendingJobNumContinuation> continuation) {
        super(continuation);
        outer = jsonFileStorageSm;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        flags |= Integer.MIN_VALUE;
        return JsonFileStorage.decPendingJobNum(outer, null, this);
    }
}
