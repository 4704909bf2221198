/*
 * Single-argument function that stores the chosen Bluetooth device in a shared holder and sets a
 * flag, so the caller can tell that a selection happened.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

public final class DeviceSelectedCallback extends Lambda implements Transform {
    public final ValueHolder<BluetoothDevice> deviceRef;
    public final BooleanHolder flagRef;

    public DeviceSelectedCallback(ValueHolder<BluetoothDevice> deviceRef, BooleanHolder flagRef) {
        super(1);
        this.deviceRef = deviceRef;
        this.flagRef = flagRef;
    }

    @Override
    public final Object apply(Object obj) {
        BluetoothDevice it = (BluetoothDevice) obj;
        deviceRef.value = it;
        flagRef.value = true;
        return UnitValue.INSTANCE;
    }
}
