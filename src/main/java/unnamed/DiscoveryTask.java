/*
 * Handles one classic-discovery broadcast after the receiver goes async, choosing the work by the
 * intent's action. A found device becomes an id passed to AddToSetAction. Discovery start runs
 * ContextActionTask and discovery end runs LatchReleaser, each through TaskRunner.runImmediately.
 * The scanning flag is the scanner's value when the broadcast arrived.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.IntentCompat;

public final class DiscoveryTask implements Runnable {
    public final Context context;
    public final Intent intent;
    public final BluetoothScanner scanner;
    public final boolean scanning;

    public DiscoveryTask(Context context, Intent intent, BluetoothScanner scanner, boolean scanning) {
        this.context = context;
        this.intent = intent;
        this.scanner = scanner;
        this.scanning = scanning;
    }

    @Override
    public final void run() {
        Context ctx = context;
        Intent intent = this.intent;
        BluetoothScanner scanner = this.scanner;
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Found devices are ignored unless a scan pass was active when the broadcast arrived.
            if (scanning) {
                // Found devices need both permission checks, while discovery start needs only the
                // second. The finished action is handled with no permission check.
                if (!BluetoothUtil.hasBluetoothPermissions(ctx, true, true)) {
                    AppLog.logInfo(ctx, "bt_scan: found, ignored as no permissions!");
                    return;
                }
                BluetoothDevice device = IntentCompat.getParcelableExtra(intent,
                        BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                if (null == device) {
                    return;
                }
                AppLog.logInfo(ctx, "bt_scan: found [" + BluetoothUtil.getDeviceIdentifier(device) + ']');
                String id = BluetoothUtil.getDeviceId(device);
                // The "unknown" id is dropped here, as in the LE callback.
                if (id.equals("unknown")) {
                    return;
                }
                TaskRunner.runImmediately(new AddToSetAction(scanner, id));
            }

        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            if (!BluetoothUtil.hasBluetoothPermissions(ctx, false, true)) {
                AppLog.logInfo(ctx, "bt_scan: discovery started, ignored as no permissions!");
                return;
            }
            AppLog.logInfo(ctx, "bt_scan: discovery started");
            TaskRunner.runImmediately(new ContextActionTask(scanner, ctx));

        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            AppLog.logInfo(ctx, "bt_scan: discovery finished");
            TaskRunner.runImmediately(new LatchReleaser(scanner));
        }
    }
}
