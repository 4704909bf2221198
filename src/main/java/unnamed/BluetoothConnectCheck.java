/*
 * Reports through a Boolean callback whether a Bluetooth device is usable: a true input is passed
 * on as is. A false input starts a coroutine that connects and activates the headset, but only if
 * the device has the required UUIDs. Otherwise it reports false at once.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lorsaza.gphone.ap.main.CoreApp;

import kotlin.Unit;

public final class BluetoothConnectCheck extends LambdaBase implements Transform {
    public final BluetoothDevice device;
    public final Transform<Boolean, UnitValue> callback;
    public final Context context;

    public BluetoothConnectCheck(BluetoothDevice device,
                                 CoreApp context,
                                 BooleanFlagSetter callback) {
        super(1);
        this.callback = callback;
        this.device = device;
        this.context = context;
    }

    @Override
    public final Object apply(Object obj) {
        // Unboxing throws NullPointerException if the input is null.
        if (((Boolean) obj).booleanValue()) {
            callback.apply((Boolean) obj);
        } else {
            BluetoothDevice btDevice = device;
            Transform<Boolean, UnitValue> cb = callback;

            if (AppUtils.containsRequiredUuids(btDevice)) {
                final Context ctx = context;
                // The coroutine runs on the main context. Its result reaches the callback, not
                // this method's return value.
                DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.mainNowContext, null,
                        (s, c) -> ConnectAndActivateHeadsetCoroutineKt.connectAndActivateHeadsetCoroutine(ctx,
                                ok -> { cb.apply(ok); return Unit.INSTANCE; }, btDevice, c), 2);
            } else {
                cb.apply(Boolean.FALSE);
            }
        }
        // Returns the unit value in every branch; the real answer only ever goes through the
        // callback.
        return UnitValue.INSTANCE;
    }
}
