/*
 * Orders Bluetooth devices by the id string BluetoothUtil.getDeviceId gives for each, ignoring
 * letter case; PickBtDeviceDialog sorts its device list with it.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

import unnamed.BluetoothUtil;

public final class BtDeviceNameComparator implements Comparator<BluetoothDevice> {
	@Override
	public int compare(BluetoothDevice device1, BluetoothDevice device2) {
		return BluetoothUtil.getDeviceId(device1).compareToIgnoreCase(
				BluetoothUtil.getDeviceId(device2));
	}
}
