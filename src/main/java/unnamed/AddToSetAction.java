/*
 * When its task starts, adds the name to the scanner's foundDevices while holding that set's own
 * lock, then has the scanner publish its results.
 */
package unnamed;

public final class AddToSetAction extends TaskRunner.SimpleTaskListener {
    public final BluetoothScanner owner;
    public final String name;

    public AddToSetAction(BluetoothScanner scanner, String str) {
        this.owner = scanner;
        this.name = str;
    }

    @Override
    public final void onStart() {
        synchronized (this.owner.foundDevices) {
            this.owner.foundDevices.add(name);
        }
        this.owner.notifyResults();
    }
}
