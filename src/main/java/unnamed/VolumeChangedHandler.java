/*
 * On a Boolean value, sets the shared monitor's volumeLevel to 1 for true or -1 for false, then
 * sends the app's local volume-changed broadcast.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.ap.srvc.BgSrvc;


public final class VolumeChangedHandler extends ValueRunnable {
    @Override
    public final void accept(Object value) {
        Boolean enabled = (Boolean) value;
        // A null value, or no monitor yet, leaves the level unchanged and sends no broadcast.
        if (enabled != null && VolumeMonitor.instance != null) {
            VolumeMonitor.instance.volumeLevel = enabled.booleanValue() ? 1 : -1;
            // getClass on the service throws if the monitor has no service, before any broadcast
            // is sent.
            VolumeMonitor.instance.service.getClass();
            BgSrvc.sendLocalBroadcast((CoreApp) BaseApp.getInstance(), "com.lorsaza.gphone.ap.BgSrvc.VolumeChanged", null);
        }
    }
}
