package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsaza.gphone.ap.srvc.PhoneStateRecv;

/**
 * One per process, registered by BgSrvc on the application for SIM state and default voice
 * subscription changes. The phone state listening is set up again so it follows the current SIM.
 */
public final class SimStateRecv extends BroadcastReceiver {
    /** sync on this (SimStateRecv.class) */
    public static SimStateRecv instance;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        RunLogHelper.logEvent(context, "sim state chg: " + intent.getAction());
        final PhoneStateRecv recv = PhoneStateRecv.INSTANCE;
        synchronized (recv) {
            final int type = PhoneStateRecv.currentEnableType;
            if (type != 0) {
                recv.setEnableType(0);
                recv.setEnableType(type);
            }
        }
    }
}
