/*
 * Kotlin suspend lambda of two arguments that, when run, rethrows a failed result and otherwise
 * passes false to the stored callback and returns the unit value. invoke builds a fresh instance
 * bound to the given continuation through create and runs it at once.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.lorsaza.gphone.ap.mode.action.BtSwitchActionEx$CheckIfAddOnPermissionsGranted$3", f = "BtSwitchActionEx.kt", l = {}, m = "invokeSuspend")
public final class CheckAddOnPermissionsContinuation extends SuspendLambdaBase implements Function2 {
    public final Transform<Boolean, UnitValue> callback;

    public CheckAddOnPermissionsContinuation(Transform<? super Boolean, UnitValue> transform, Continuation<? super CheckAddOnPermissionsContinuation> continuation2) {
        super(2, (Continuation) continuation2);
        this.callback = (Transform<Boolean, UnitValue>) transform;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CheckAddOnPermissionsContinuation) (Object) create(obj, (Continuation) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultUtils.throwIfError(obj);
        this.callback.apply(Boolean.FALSE);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation2) {
        // Only the callback carries over to the new instance; the first argument given to invoke
        // is dropped.
        return new CheckAddOnPermissionsContinuation(this.callback, (Continuation) continuation2);
    }
}
