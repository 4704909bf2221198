package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Closes a scan once its results are saved: frees the adapter claim so the next startDiscovery can
 * run, drops the spent latch and releases the wake lock taken for the scan.
 */
public final class ScanResultsTask extends Lambda implements Function2 {
    public final BluetoothScanner scanner;

    public ScanResultsTask(BluetoothScanner scanner) {
        super(2);
        this.scanner = scanner;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        scanner.adapter = null;
        scanner.latch = null;
        scanner.timeoutTimer.release();
        return Unit.INSTANCE;
    }
}
