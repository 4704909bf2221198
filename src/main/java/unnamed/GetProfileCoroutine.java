/*
 * Runs as a suspend lambda that asks the Bluetooth adapter for a proxy of the given profile, with
 * cache as the listener. create() copies the three fields into a new instance, and invoke() runs
 * that copy at once.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.example.gphone.base.bluetooth.blBluetoothProfile$__GetProfile$2", f = "blBluetoothProfile.kt", l = {}, m = "invokeSuspend")
public final class GetProfileCoroutine extends SuspendLambdaBase implements Function2 {
    public final int profile;

    public final Context context;

    public final BluetoothProfileCache cache;

    public GetProfileCoroutine(int profile, Context context, BluetoothProfileCache cache, Continuation<? super GetProfileCoroutine> c) {
        super(2, (Continuation) c);
        this.profile = profile;
        this.context = context;
        this.cache = cache;
    }

    @Override
    // kotlin.jvm.functions.Function2
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((GetProfileCoroutine) (Object) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure result passed in is rethrown here, before any Bluetooth call is made.
        ResultUtils.throwIfError(result);

        boolean z = false;
        BluetoothAdapter adapter = Base64Utils.getAdapter();
        // The result is true only when an adapter exists and getProfileProxy accepts the request.
        // The proxy itself reaches cache later, through its service-listener callbacks. The
        // application context is passed instead of the given one.
        if (adapter != null && adapter.getProfileProxy(this.context.getApplicationContext(), this.cache, this.profile)) {
            z = true;
        }
        return z;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetProfileCoroutine(this.profile, this.context, this.cache, (Continuation<? super GetProfileCoroutine>) continuation);
    }
}
