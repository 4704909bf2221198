/*
 * Waits for the first real Bluetooth profile value from an observable source, then unregisters
 * itself and starts a coroutine that passes the value to a callback.
 */
package unnamed;

import android.bluetooth.BluetoothProfile;

import androidx.lifecycle.Observer;
import kotlin.jvm.functions.Function2;

public final class ProfileObserver implements Observer<BluetoothProfile> {
    public final Function2<BluetoothProfile, Continuation2<? super UnitValue>, Object> callback;

    public ProfileObserver(Function2<? super BluetoothProfile, ? super Continuation2<? super UnitValue>, ? extends Object> callback) {
        // The unchecked cast only changes the generic bounds; the same function object is stored.
        this.callback = (Function2<BluetoothProfile, Continuation2<? super UnitValue>, Object>) (Function2) callback;
    }

    @Override
    public final void onChanged(BluetoothProfile value) {
        // The sentinel is ignored and the observer stays registered. Unregistering before
        // launching means later changes start no further coroutines.
        if (value != BluetoothProfileCache.Sentinel.INSTANCE) {
            BluetoothProfileCache.instance.unregister(this);
            DeviceUtils.launch(AdUnitIds.scope, CoroutineContexts.mainNowContext, null,
                    new ProfileChangedFallbackCoroutine(this.callback, value, null), 2);
        }
    }
}
