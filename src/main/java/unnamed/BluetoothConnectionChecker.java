/*
 * Handles a Boolean connection result for one Bluetooth device and forwards an outcome to a
 * Boolean callback. A true result is passed straight on. A false one either starts a headset
 * disconnect job, which reports through the same callback, or is reported as false at once.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class BluetoothConnectionChecker extends Lambda implements Transform {
    public final Transform<Boolean, UnitValue> onResult;
    public final BluetoothDevice device;
    public final Context context;

    public BluetoothConnectionChecker(BluetoothDevice _device, CoreApp _context, FlagUpdateFunction _onResult) {
        super(1);
        this.onResult = _onResult;
        this.device = _device;
        this.context = _context;
    }

    @Override
    public final Object apply(Object value) {
        Boolean result = (Boolean) value;
        boolean connected = result.booleanValue();
        Transform<Boolean, UnitValue> cb = this.onResult;
        // Connected: the callback gets the original true value and nothing else is done.
        if (connected) {
            cb.apply(result);
        } else if (AppUtils.containsRequiredUuids(this.device)) {
            BluetoothDevice _device = this.device;
            final Context ctx = this.context;

            // The result arrives later through cb from the launched job on the main context;
            // this call returns before then.
            DeviceUtils.launch(AdUnitIds.globalScope, CoroutineContexts.mainNowContext, null,
                    (s, c) -> DisconnectHeadsetDeviceJobKt.disconnectHeadsetDevice(ctx, (Transform) cb, _device, c), 2);
        } else {
            // Devices without the required UUIDs are not disconnected; the callback just gets
            // false.
            cb.apply(Boolean.FALSE);
        }

        return UnitValue.INSTANCE;
    }
}
