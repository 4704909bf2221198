/*
 * Holds the device-picking window as an item listener for its device list adapter, and declares
 * nothing beyond its constructor.
 */
package com.lorsaza.gphone.ap.trigger.ui;

public final class PickAvailBtDeviceBinder implements PickAvailBtDeviceWnd.DeviceListAdapter.ItemListener {
	public final PickAvailBtDeviceWnd wnd;

	public PickAvailBtDeviceBinder(final PickAvailBtDeviceWnd wnd) {
		this.wnd = wnd;
	}
}
