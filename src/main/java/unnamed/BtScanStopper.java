/*
 * Stops the owner's Bluetooth LE scan when this task starts and logs the outcome. It then releases
 * the owner's latch and clears the owner's started flag.
 */
package unnamed;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Random;
import java.util.concurrent.CountDownLatch;

public final class BtScanStopper extends TaskRunner.SimpleTaskListener {
    public final BluetoothScanner owner;

    public BtScanStopper(BluetoothScanner owner) {
        this.owner = owner;
    }

    @Override
    public final void onStart() {
        Random random = CoreApp.random;
        CoreApp app = (CoreApp) BaseApp.getInstance();
        AppLog.log(app, "bt_scan: stop scan, started=" + owner.leStarted);
        // The stop call runs only when a scan was started and both the scanner and the callback
        // exist. Any exception is logged and swallowed, so the latch below is still counted down.
        if (owner.leStarted) {
            BluetoothLeScanner scanner = owner.leScanner;
            if (scanner != null) {
                ScanCallback callback = owner.scanCallback;
                if (callback != null) {
                    try {
                        scanner.stopScan(callback);
                    } catch (Exception e) {
                        AppLog.logError(app, "bt_scan: failed to stop scan", e);
                    }
                }
            }
        }
        // releases whoever waits for the scan to end
        CountDownLatch latch = owner.latch;
        if (latch != null) {
            latch.countDown();
        }
        // The flag is cleared even when stopping failed or was skipped.
        owner.leStarted = false;
    }
}
