/*
 * Task listener that, when its task starts, asks the stored BluetoothScanner to begin scanning
 * with the stored Context.
 */
package unnamed;

import android.content.Context;

public final class ContextActionTask extends TaskRunner.SimpleTaskListener {

    public final BluetoothScanner handler;
    public final Context context;

    public ContextActionTask(final BluetoothScanner handler, final Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public final void onStart() {
        handler.startScanning(context);
    }
}
