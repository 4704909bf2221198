package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.lang.reflect.Method;

@fme(c = "com.lorsaza.gphone.base.bluetooth.blBluetoothProfile$_DisconnectA2dpDevice$2", f = "blBluetoothProfile.kt", l = {}, m = "invokeSuspend")
public final class DisconnectA2dpContinuation extends dft implements edn {
    public Object result;
    public final BluetoothProfile profile;
    public final BluetoothDevice device;

    public DisconnectA2dpContinuation(BluetoothDevice bluetoothDevice, BluetoothProfile bluetoothProfile, hlj completion) {
        super(2, completion);
        this.profile = bluetoothProfile;
        this.device = bluetoothDevice;
    }

    @Override
    public final Object ァ(Object obj, Object obj2) {
        return ((DisconnectA2dpContinuation) (Object) 鸀((hou) obj, (hlj) obj2)).譹(czf.蘠);
    }

    @Override
    public final hlj<czf> 鸀(Object obj, hlj<?> completion) {
        DisconnectA2dpContinuation lambda = new DisconnectA2dpContinuation(device, profile, completion);
        lambda.result = obj;
        return (hlj<czf>) (hlj) lambda;
    }

    @Override
    public final Object 譹(Object obj) {
        bit.蘠(obj);
        hou receiver = (hou) this.result;
        boolean z = false;
        if (!BluetoothProfileCache.isConnected(BluetoothProfileCache.INSTANCE, this.profile, this.device)) {
            return true;
        }
        Method method = (Method) BluetoothProfileCache.disconnectMethod.getValue();
        if (method != null) {
            try {
                z = DeviceUtils.isTrue((Boolean) method.invoke(this.profile, this.device));
            } catch (Exception e) {
            }
        }
        return z;
    }
}
