/*
 * When the listened task starts during a scan, releases the BluetoothScanner's latch if one is set
 * and clears its scanning flag.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

public final class LatchReleaser extends TaskRunner.SimpleTaskListener {

    public final BluetoothScanner holder;

    public LatchReleaser(final BluetoothScanner holder) {
        this.holder = holder;
    }

    @Override
    public final void onStart() {
        if (holder.scanning) {
            final CountDownLatch latch = holder.latch;
            if (null != latch) {
                latch.countDown();
            }
            holder.scanning = false;
        }
    }
}
