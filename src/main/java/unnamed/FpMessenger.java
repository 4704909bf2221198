package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The connection BgSrvc binds BgMessengerSrvc with (through MessengerBinder). The binding itself
 * keeps that service alive; nothing is sent over it.
 */
public final class FpMessenger implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
