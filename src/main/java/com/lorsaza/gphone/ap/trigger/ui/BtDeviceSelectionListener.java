/*
 * Receives Bluetooth scan results for the device-picking window, passes the found set to its
 * adapter when one exists, then ends the window's scanning state.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import androidx.collection.ArraySet;

import unnamed.BluetoothScanner;

public final class BtDeviceSelectionListener implements BluetoothScanner.DeviceListener {
	public final PickAvailBtDeviceWnd wnd;

	public BtDeviceSelectionListener(final PickAvailBtDeviceWnd wnd) {
		this.wnd = wnd;
	}

	@Override
	public void onScanResults(final ArraySet btList) {
		if (wnd.adapter != null) {
			wnd.adapter.refreshDevices(wnd, btList, true);
		}
		wnd.setScanning(false);
	}
}
