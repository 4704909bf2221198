/*
 * Passes each batch of Bluetooth scan results to the window adapter's refreshDevices, with false
 * as the last argument. The batch is dropped if the adapter is not yet set.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import androidx.collection.ArraySet;

import unnamed.BluetoothScanner;

public final class PickAvailBtDeviceSelectionListener implements BluetoothScanner.ScanListener {
    public final PickAvailBtDeviceWnd wnd;

    public PickAvailBtDeviceSelectionListener(final PickAvailBtDeviceWnd wnd) {
        this.wnd = wnd;
    }

    @Override
    public void onScanResults(ArraySet devices) {
        if (null != wnd.adapter) {
            wnd.adapter.refreshDevices(wnd, devices, false);
        }
    }
}
