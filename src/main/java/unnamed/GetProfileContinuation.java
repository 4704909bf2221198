/*
 * Resume point for the suspending getProfile of BluetoothProfileCache. When resumed, it stores the
 * incoming result and calls getProfile again with itself as the continuation, so the function
 * picks up at the step recorded in label. The cache it belongs to is fixed at construction.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile", f = "blBluetoothProfile.kt", l = {669, 672, 673, 708}, m = "_GetProfile")
public final class GetProfileContinuation extends ContinuationImpl {
    public int label;
    public Function2 profile;
    public Object result;
    public final BluetoothProfileCache owner;
    public int state;

    public GetProfileContinuation(BluetoothProfileCache _this, Continuation<? super GetProfileContinuation> continuation) {
        super((Continuation) continuation);
        this.owner = _this;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // In Kotlin coroutines, setting the sign bit of label marks the call as a resume rather
        // than a fresh call, so getProfile reuses this object and its saved state.
        this.label |= Integer.MIN_VALUE;
        return BluetoothProfileCache.getProfile(this.owner, null, 0, null, this);
    }
}
