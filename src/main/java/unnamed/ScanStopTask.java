/*
 * A scheduled job that asks the shared BluetoothScanner to start discovery and ignores the result.
 */
package unnamed;

public final class ScanStopTask extends ScheduledTask {

    @Override
    public void run() {
        BluetoothScanner scanner = BluetoothScanner.SingletonHolder.INSTANCE;
        scanner.startDiscovery();
    }
}
