package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;

public final class BluetoothSyncRegistrar {
    /**
     * Posts a fresh instance on the event bus, then schedules the no-active check.
     */
    public static void register() {
        EventBusHolder.BusHolder.INSTANCE.post(new BluetoothSyncRegistrar());
        CoreApp app = (CoreApp) BaseApp.getInstance();
        NotificationHelper2.scheduleNoActiveCheck();
    }
}
